/*
 * Exercises the data-settings screen against the stub store: setting and clearing a four-digit
 * privacy password, deleting cached and stored files, the update check, the about and help
 * screens, and release of the download receiver on destroy. privacyGate turns the password on and
 * checks that the my tab's attention and order entries open only after the right password. The
 * isprivacy preference is the flag both tests read or write, and the stored password is compared
 * in its Md5 form.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.ui.AboutUsActivity;
import com.landario.xiuai.ui.MyFragmentDataSetting;
import com.landario.xiuai.ui.MyOrderActivity;
import com.landario.xiuai.ui.UseHelpActivity;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The settings screen and the privacy password in front of orders and attention. */
public class SettingsTest extends AppTestCase {

	/**
	 * Reads the isprivacy flag the settings screen writes; false when it was never set.
	 */
	private static boolean privacyOn() {
		return SPUtils.getPrefBoolean(RuntimeEnvironment.getApplication(), "isprivacy", false);
	}

	/** Types into the privacy password dialog that is showing and presses ok. */
	private static void enterPrivacy(String pass) {
		// The latest dialog must be the password one, opened just before.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.ld_pw)).setText(pass);
		dialog.findViewById(R.id.tv_ok).performClick();
	}

	private static File fileIn(File dir) throws Exception {
		// createNewFile returns false when old.tmp already exists, which fails the test.
		File file = new File(dir, "old.tmp");
		assertTrue(file.createNewFile());
		return file;
	}

	@Test
	public void settings() throws Exception {
		loginAs("1");
		ActivityController<MyFragmentDataSetting> screen = Robolectric.buildActivity(MyFragmentDataSetting.class).setup();
		MyFragmentDataSetting setting = screen.get();
		click(setting, R.id.privacy);
		enterPrivacy("123");
		// A three-digit password is refused with a toast.
		assertEquals("请输入四位数字密码", lastToast());
		enterPrivacy("1234");
		waitForToast("设置隐私密码成功");
		// The store keeps the Md5 of the password, not the password itself.
		assertEquals(Md5.MD5("1234"), store.userById("1").getString("privacy_pass"));
		assertTrue(privacyOn());
		// With a password already set, entering it again turns protection off.
		click(setting, R.id.privacy);
		enterPrivacy("1234");
		waitForToast("密码保护已关闭");
		assertFalse(privacyOn());

		// External storage must read as mounted, or getExternalCacheDir can return null and fileIn
		// would fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = fileIn(setting.getCacheDir());
		File files = fileIn(setting.getFilesDir());
		File external = fileIn(setting.getExternalCacheDir());
		click(setting, R.id.clean_cache);
		// The dialog's R.id.cancel button is the one that starts the cleanup; 3 s of looper time
		// lets it finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("清理完成", lastToast());
		assertFalse(cache.exists() || files.exists() || external.exists());

		click(setting, R.id.layout_update);
		// Idling lets the version reply arrive; the latest dialog must no longer be showing
		// afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前为最新版", lastToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(setting, R.id.about);
		final Activity about = Robolectric.buildActivity(AboutUsActivity.class, nextStarted(setting)).setup().get();
		// The about text is filled in only after loading, so it is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) about.findViewById(R.id.about_us)).getText().length() > 0;
			}
		});
		click(setting, R.id.usehelp);
		Activity help = Robolectric.buildActivity(UseHelpActivity.class, nextStarted(setting)).setup().get();
		// The help screen's content root is expected to hold a TextView as its second child.
		ViewGroup content = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) content.getChildAt(1)).getText().toString().contains("隐私密码"));

		// leaving the screen lets go of its download receiver
		screen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
	}

	@Test
	public void privacyGate() throws Exception {
		// loginAs returns the stored user, so putting privacy_pass on it sets the password the
		// gate checks against.
		JSONObject user = loginAs("1");
		user.put("privacy_pass", Md5.MD5("1234"));
		Context context = RuntimeEnvironment.getApplication();
		SPUtils.setPrefBoolean(context, "isprivacy", true);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		// Waits until the my tab has loaded the user's name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString());
			}
		});
		Thread.sleep(350);
		click(main, R.id.my_attention);
		Thread.sleep(350);
		// A wrong password shows an error toast and starts no screen.
		enterPrivacy("9999");
		waitForToast("密码错误");
		assertNull(nextStarted(main));

		Thread.sleep(350);
		click(main, R.id.my_order);
		Thread.sleep(350);
		enterPrivacy("1234");
		// The one-element array lets the Callable hand back the intent it polled.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(main);
				return started[0] != null;
			}
		});
		assertEquals(MyOrderActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
