/*
 * Checks behaviour when the stub server goes away after a successful load. While the server is
 * down, the my tab still shows the nick from the earlier reply, and a login ends in the failure
 * toast. The shared server is restarted in finally on the port taken from Store.root(), so later
 * tests can still reach it.
 */
package com.landario.xiuai;

import android.widget.TextView;

import com.landario.xiuai.ui.MyFragmentLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/** Rules the screens rest on: while the server is down a cached reply stands in, and a plain request says it failed. */
public class NetworkTest extends AppTestCase {

	/**
	 * Polls until user 1's seeded nick shows on the my tab of the given main screen.
	 */
	private static Callable<Boolean> myNick(final MainActivity main) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return "小雨".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString());
			}
		};
	}

	@Test
	public void serverDownUsesCacheOrSaysSo() throws Exception {
		loginAs("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		waitFor(myNick(main));

		StubServer server = StubServer.shared();
		server.stop();
		try {
			// This second main screen can only show the nick from the reply cached by the first
			// one, since the server is stopped.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			click(again, R.id.tab_my);
			waitFor(myNick(again));

			MyFragmentLogin login = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
			type(login, R.id.user_name, "13900000001");
			type(login, R.id.user_password, "123456");
			click(login, R.id.login);
			waitForToast("网络连接失败");
		} finally {
			server.start(URI.create(Store.root()).getPort());
		}
	}
}
