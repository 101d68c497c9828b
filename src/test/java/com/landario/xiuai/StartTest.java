/*
 * Robolectric tests of the app's start. A logged-out start is checked through the class named in
 * the intent that MainActivity starts, and the login screen's back key and result code are checked
 * on a separately built MyFragmentLogin. After loginAs("1"), MainActivity starts nothing and shows
 * its tabs. The last test draws the visible first screen with native graphics into a PNG file.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.landario.xiuai.ui.MyFragmentLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app starts; logged out the login screen comes first, logged in the tabs show. */
public class StartTest extends AppTestCase {

	@Test
	public void loggedOutStartOpensLoginFirst() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the intent's target class is compared, so this passes without the login screen ever
		// running inside MainActivity's controller.
		assertEquals(MyFragmentLogin.class.getName(), nextStarted(main).getComponent().getClassName());

		// The login activity gets its own controller, so its back key and finish result are tested
		// apart from MainActivity.
		ActivityController<MyFragmentLogin> login = Robolectric.buildActivity(MyFragmentLogin.class).setup();
		// A single back press is expected only to show the press-again-to-exit toast; the test
		// then calls finish() itself.
		login.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", lastToast());
		login.get().finish();
		assertEquals(111, shadowOf(login.get()).getResultCode());
	}

	@Test
	public void loggedInStartShowsTabs() throws Exception {
		loginAs("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A null next activity means a logged-in start opens no login screen.
		assertNull(nextStarted(main));
		assertTrue(main.findViewById(R.id.tab_city_friend).isShown());
		click(main, R.id.tab_my);
		settle();
		assertTrue(main.findViewById(R.id.fragment_my).isShown());
		assertFalse(main.isFinishing());
	}

	/** The README's start command: draws MainActivity's first screen to target/main-screen.png. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshot() throws Exception {
		loginAs("1");
		// visible() attaches the window, so the decor view is laid out with a nonzero size;
		// Bitmap.createBitmap throws on a zero width or height.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		settle();
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Only a nonempty file is checked; the picture itself is never compared.
		assertTrue(file.length() > 0);
	}
}
