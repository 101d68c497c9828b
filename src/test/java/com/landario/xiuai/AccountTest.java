/*
 * Drives the account screens against the stub server that the base class seeds: registering from
 * the login screen, logging in with and without remembered credentials, resetting a password and
 * logging in with it, and the my tab's profile and logout. Each test builds the real activities
 * with Robolectric, fills fields with type, presses with click or tap, and then idles the main
 * looper until a toast, a finishing activity or a view's text shows that the reply was handled.
 * Results are checked both in the store's tables and in the shared preferences the app writes,
 * which pref reads back.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.ui.MyFragmentFindPw;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ACache;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Register, log in, reset the password, the my tab and logging out. */
public class AccountTest extends AppTestCase {
	/**
	 * registerFromLogin looks its new row up by this number after registering, so the store's find
	 * must land on the row just created.
	 */
	private static final String PHONE = "13800000009";

	/**
	 * Reads a string preference from the application context, defaulting to "". Assertions compare
	 * it with the store's token or user id, and with "" after logout.
	 */
	private static String pref(String key) {
		return SPUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}

	/**
	 * A waitFor condition that turns true once the activity has called finish. The tests wait on
	 * it after submitting a form whose reply closes the screen.
	 */
	private static Callable<Boolean> finishing(final android.app.Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/**
	 * Sends a raw down and up pair at (1,1) instead of calling performClick, so the event goes
	 * through the view's own touch handling. Idling the looper afterwards runs the click that the
	 * up event posts.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The code countdown stops with its finished screen. */
	private static void stopsCounting(ActivityController<?> screen) {
		// The label is read before the screen is destroyed so it can be compared afterwards.
		TextView getCode = (TextView) screen.get().findViewById(R.id.get_code);
		String shown = getCode.getText().toString();
		// The controller runs onPause, onStop and onDestroy in order, and the countdown has to
		// stop somewhere along that path.
		screen.pause().stop().destroy();
		// idleFor advances the main looper's clock by two seconds, so any countdown tick still
		// scheduled would run and change the label, for example from 重新获取(59) to a lower number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(shown, getCode.getText().toString());
	}

	@Test
	public void registerFromLogin() throws Exception {
		MyFragmentLogin login = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
		click(login, R.id.register);
		// The intent the login screen started is used to build the register screen, so it gets the
		// same extras, and the same intent later identifies the result.
		Intent toRegister = nextStarted(login);
		ActivityController<MyFragmentRegister> registering = Robolectric.buildActivity(MyFragmentRegister.class, toRegister).setup();
		MyFragmentRegister register = registering.get();

		// A five-digit number is rejected without waiting for any reply: the toast is read at
		// once.
		type(register, R.id.phone_number, "12345");
		click(register, R.id.get_code);
		assertEquals("手机格式错误", lastToast());

		type(register, R.id.phone_number, PHONE);
		click(register, R.id.get_code);
		waitForToast("验证码发送成功");
		// store.codes holds the code the stub issued for each phone, which lets the test enter the
		// right one.
		type(register, R.id.code, store.codes.get(PHONE));
		type(register, R.id.password, "secret1");
		type(register, R.id.con_pw, "secret1");
		click(register, R.id.register);
		waitFor(finishing(register));
		stopsCounting(registering);

		JSONObject user = store.find("users", "phone", PHONE);
		// The store keeps the password as Md5.MD5 of the plain text, so hashes are compared.
		assertEquals(Md5.MD5("secret1"), user.getString("pass"));
		assertEquals(user.getString("token"), pref("token"));
		assertEquals(user.getString("user_id"), pref("userId"));
		// Result code 1 is what the login screen reacts to: passing it back through receiveResult
		// makes login finish as well.
		assertEquals(1, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(toRegister, 1, null);
		assertTrue(login.isFinishing());

		// the new user's my tab shows what isn't set as blank
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		// The profile arrives asynchronously, so this waits for user_id to show the new row's id.
		// Unset age and height then render as "0岁/cm".
		waitFor(() -> ((TextView) main.findViewById(R.id.user_id)).getText().toString().equals(user.getString("user_id")));
		assertEquals("0岁/cm", ((TextView) main.findViewById(R.id.user_west)).getText().toString());
	}

	@Test
	public void logIn() throws Exception {
		MyFragmentLogin login = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
		click(login, R.id.login);
		// With no account typed, the toast appears synchronously.
		assertEquals("请输入账号", lastToast());

		type(login, R.id.user_name, "13900000001");
		type(login, R.id.user_password, "wrong1");
		click(login, R.id.login);
		// A wrong password must leave the login screen open.
		waitForToast("账号或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.user_password, "123456");
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
		// Logging in with auto_login checked must also write islogin true.
		click(login, R.id.login);
		waitFor(finishing(login));
		assertEquals(store.userById("1").getString("token"), pref("token"));
		assertTrue(SPUtils.getPrefBoolean(login, "islogin", false));

		// remember password fills the fields next time
		MyFragmentLogin again = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
		// A fresh login screen reads the user name back. ACache keeps the password as its MD5 hash
		// rather than the plain text.
		assertEquals("13900000001", ((TextView) again.findViewById(R.id.user_name)).getText().toString());
		assertEquals(Md5.MD5("123456"), ACache.get(again).getAsString("password"));
		// Clearing the stored token shows that the remembered login fetches the token from the
		// server again.
		SPUtils.setPrefString(again, "token", "");
		click(again, R.id.login);
		waitFor(finishing(again));
		assertEquals(store.userById("1").getString("token"), pref("token"));

		// forgetting the password keeps the push ids
		ACache.get(again).put("bd_userId", "u1");
		((CheckBox) again.findViewById(R.id.re_password)).setChecked(false);
		// Unchecking re_password must not remove bd_userId from the cache, and the next login
		// screen starts with the box unchecked.
		assertEquals("u1", ACache.get(again).getAsString("bd_userId"));
		MyFragmentLogin third = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
		assertFalse(((CheckBox) third.findViewById(R.id.re_password)).isChecked());
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		ActivityController<MyFragmentFindPw> finding = Robolectric.buildActivity(MyFragmentFindPw.class).setup();
		MyFragmentFindPw find = finding.get();
		type(find, R.id.user_name, "13900000002");
		// a second tap before the countdown shows sends no second code
		tap(find.findViewById(R.id.get_code));
		tap(find.findViewById(R.id.get_code));
		waitForToast("验证码发送成功");
		// settle lets any second request return before the clock moves. After one simulated second
		// the label must read exactly 重新获取(59).
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取(59)", ((TextView) find.findViewById(R.id.get_code)).getText().toString());
		type(find, R.id.code, store.codes.get("13900000002"));
		type(find, R.id.new_password, "newpass1");
		type(find, R.id.re_password, "newpass1");
		click(find, R.id.btn_ok);
		waitFor(finishing(find));
		// The reset screen's countdown must stop on destroy too.
		stopsCounting(finding);

		MyFragmentLogin login = Robolectric.buildActivity(MyFragmentLogin.class).setup().get();
		type(login, R.id.user_name, "13900000002");
		type(login, R.id.user_password, "newpass1");
		click(login, R.id.login);
		waitFor(finishing(login));
		// Logging in with the new password yields user 2's token, which shows that the reset
		// reached the store.
		assertEquals(store.userById("2").getString("token"), pref("token"));
	}

	@Test
	public void myTabShowsProfileAndLogsOut() throws Exception {
		// loginAs returns the store row, so put sets user_isauth to 0 before MainActivity loads
		// the profile.
		loginAs("1").put("user_isauth", 0);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		click(main, R.id.tab_my);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString());
			}
		});
		assertEquals("1", ((TextView) main.findViewById(R.id.user_id)).getText().toString());
		// The seeded age 24 and height 165 render as "24岁/165cm".
		assertEquals("24岁/165cm", ((TextView) main.findViewById(R.id.user_west)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.iv_user_auth).getVisibility());
		// verified meanwhile: the badge shows when the tab is back
		store.userById("1").put("user_isauth", 1);
		screen.pause().resume();
		waitFor(() -> main.findViewById(R.id.iv_user_auth).getVisibility() == View.VISIBLE);

		// exit_layout opens a dialog, and its cancel id is the button that logs out here.
		click(main, R.id.exit_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(R.id.cancel).performClick();
		// The default of true makes this fail unless logout explicitly wrote false.
		assertFalse(SPUtils.getPrefBoolean(main, "islogin", true));
		assertEquals("", pref("token"));
		// Logout starts the login screen.
		assertEquals(MyFragmentLogin.class.getName(), nextStarted(main).getComponent().getClassName());
		// back without logging in: the profile is no longer shown
		screen.pause().resume();
		// With no login, resuming leaves the profile block l1 INVISIBLE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.l1).getVisibility());
	}
}
