/*
 * Drives the profile screens under Robolectric against the shared stub server and checks what
 * reaches the stub store. Each test logs in as user 1 through the base class, then opens
 * MyFragmentDataActivity and waits for the nick from the server reply. For editing, it clicks the
 * title's right button and builds MyFragmentDataEditActivity from the intent that click started.
 * Saves are checked in the store's user record rather than in the views. Failure paths are forced
 * with failEndpoint just before the click that sends the request.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.MyFragmentDataBean;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.MyFragmentDataActivity;
import com.landario.xiuai.ui.MyFragmentDataEditActivity;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/** View my data, edit it, change the avatar, change the password. */
public class MyDataTest extends AppTestCase {
	/**
	 * Controller of the latest profile screen opened by openData, kept so editMyData can pause and
	 * resume that screen after the edit screen has saved.
	 */
	private ActivityController<MyFragmentDataActivity> data;

	/**
	 * Reads the current text of a TextView by id; the cast throws if the id names another kind of
	 * view.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The value shown in a row of my data. */
	private static String row(Activity activity, int index) {
		// The value comes from the adapter's MyFragmentDataBean items, not from drawn child views,
		// so a row can be read even if the ListView has not laid it out.
		ListView list = (ListView) activity.findViewById(R.id.setting_info);
		return ((MyFragmentDataBean) list.getAdapter().getItem(index)).info_data;
	}

	/** My data of user 1, loaded. */
	private MyFragmentDataActivity openData() throws Exception {
		// setup runs the activity through create, start and resume, so the profile request is
		// already under way when the wait starts polling.
		data = Robolectric.buildActivity(MyFragmentDataActivity.class).setup();
		final MyFragmentDataActivity activity = data.get();
		// The seeded nick of user 1 appearing is the sign that the server reply has been bound;
		// callers must log in first or this wait cannot succeed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨".equals(text(activity, R.id.user_name));
			}
		});
		return activity;
	}

	/** My data, then 编辑, with the profile loaded into the edit screen. */
	private MyFragmentDataEditActivity openEdit() throws Exception {
		MyFragmentDataActivity activity = openData();
		Thread.sleep(550);
		click(activity, R.id.layout_right);
		// The edit screen is built from the intent the profile screen started, so whatever extras
		// that intent carries reach it; settle runs before returning so the fields are filled when
		// tests read them, as the height check in editMyData relies on.
		MyFragmentDataEditActivity edit = Robolectric
				.buildActivity(MyFragmentDataEditActivity.class, nextStarted(activity)).setup().get();
		settle();
		return edit;
	}

	private static void typeIn(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Condition for waitFor that turns true once finish has been called, used as the sign that a
	 * save or login reply was handled.
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Opens a row's picker dialog and takes the item it shows first. */
	private static void pick(Activity activity, int row) {
		// The row click must open its dialog at once, since the latest dialog is taken right away;
		// ok confirms the item the picker shows first.
		click(activity, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void viewMyData() throws Exception {
		// loginAs returns user 1's record, and fields put on it before openData show up in the
		// reply, so the screen is checked against these values.
		JSONObject user = loginAs("1");
		user.put("user_resume", "喜欢旅行");
		user.put("user_income", "3000~4000");
		user.put("user_interests", "跑步");
		MyFragmentDataActivity activity = openData();
		assertEquals("24岁/165cm", text(activity, R.id.user_west));
		assertEquals("1", text(activity, R.id.user_id));
		assertEquals("喜欢旅行", text(activity, R.id.user_resum));
		ListView list = (ListView) activity.findViewById(R.id.setting_info);
		// Eight rows: index 0 holds the height, 1 the marital text, 2 the income, 6 the region and
		// 7 the interests; the rows in between are not checked here.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("165", row(activity, 0));
		assertEquals("未婚", row(activity, 1));
		assertEquals("3000~4000", row(activity, 2));
		assertEquals("北京市", row(activity, 6));
		assertEquals("跑步", row(activity, 7));
	}

	@Test
	public void editMyData() throws Exception {
		loginAs("1");
		final MyFragmentDataEditActivity edit = openEdit();
		assertEquals("165cm", text(edit, R.id.user_stature));
		// An empty nick is refused on the client with a toast before any request is sent, so the
		// screen stays open for the valid edit that follows.
		type(edit, R.id.user_nick, "");
		click(edit, R.id.layout_right);
		assertEquals("请输入昵称", lastToast());

		type(edit, R.id.user_nick, "小雨点");
		type(edit, R.id.user_resume, "爱看电影");
		click(edit, R.id.edit_birthday);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(1995, 4, 20);
		dialog.findViewById(R.id.ok).performClick();
		// Each picker is confirmed on its first item, so the asserts below expect first entries:
		// sex 0, height 140, blood A, marital code 1, income 保密 and so on.
		int[] rows = { R.id.edit_sex, R.id.edit_stature, R.id.edit_blood, R.id.edit_marital, R.id.edit_income,
				R.id.edit_constellation, R.id.edit_education, R.id.edit_interests };
		for (int row : rows) {
			pick(edit, row);
		}
		click(edit, R.id.layout_right);
		waitFor(finishing(edit));

		// Read after the edit screen finished, so these are the values the update request wrote
		// into the store.
		JSONObject user = store.userById("1");
		assertEquals("小雨点", user.getString("user_nick"));
		assertEquals("爱看电影", user.getString("user_resume"));
		assertEquals("1995-5-20", user.getString("user_birthday"));
		assertEquals(0, user.getIntValue("user_sex"));
		assertEquals("140", user.getString("user_stature"));
		assertEquals("A", user.getString("user_blood"));
		assertEquals("1", user.getString("user_marital"));
		assertEquals("保密", user.getString("user_income"));
		assertEquals("白羊", user.getString("user_constellation"));
		assertEquals("小学", user.getString("user_education"));
		assertEquals("听歌", user.getString("user_interests"));

		// my data reloads when it comes back
		final MyFragmentDataActivity activity = data.pause().resume().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "小雨点".equals(text(activity, R.id.user_name));
			}
		});
		assertEquals("31岁/140cm", text(activity, R.id.user_west));
		assertEquals("已婚", row(activity, 1));
		assertEquals("听歌", row(activity, 7));

		// the same save while the server fails is not shown as saved
		MyFragmentDataEditActivity again = Robolectric.buildActivity(MyFragmentDataEditActivity.class).setup().get();
		settle();
		failEndpoint(Urls.UPDATA);
		click(again, R.id.layout_right);
		waitForToast("网络连接失败");
		assertFalse(again.isFinishing());
	}

	@Test
	public void changeAvatar() throws Exception {
		loginAs("1");
		MyFragmentDataEditActivity edit = openEdit();
		// Tapping the avatar opens a PopupWindow; its photo item starts an ACTION_PICK intent,
		// whose result is delivered by hand below.
		click(edit, R.id.user_pic);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 300 by 200 JPEG is encoded so that the screen has a decodable photo behind the
		// picked uri.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// opened and closed streams of the picked photo
		final int[] streams = new int[2];
		// Each open of the uri adds to streams[0] and each close to streams[1]; the last assert
		// needs them equal, so every stream the screen opens must be closed, on the failed upload
		// as well.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			streams[0]++;
			return new ByteArrayInputStream(jpeg.toByteArray()) {
				public void close() { streams[1]++; }
			};
		});
		// a failed upload is told
		failEndpoint(Urls.UPLOADPIC);
		// The same pick result is delivered twice: first with the upload endpoint failing, then
		// again after failing has been cleared.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitForToast("网络连接失败");
		StubServer.shared().failing.clear();
		// The file count taken before the second delivery lets the wait detect the newly stored
		// upload.
		final int files = store.files.size();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.files.size() > files;
			}
		});
		settle();
		// Saving after the upload stores the returned url in user_pic; it must differ from the
		// seeded user1.jpg and name a file the store holds.
		click(edit, R.id.layout_right);
		waitFor(finishing(edit));

		String url = store.userById("1").getString("user_pic");
		assertNotEquals(Store.root() + "files/user1.jpg", url);
		assertTrue(url.startsWith(Store.root() + "files/"));
		assertTrue(store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		assertEquals(streams[0], streams[1]);
	}

	@Test
	public void changePasswordThenLogIn() throws Exception {
		loginAs("1");
		MyFragmentDataEditActivity edit = openEdit();
		click(edit, R.id.password_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ld_pw takes the current password, et_new_pw the new one and old_pw its repeat; a new
		// password and repeat that differ are refused on the client.
		typeIn(dialog, R.id.ld_pw, "123456");
		typeIn(dialog, R.id.et_new_pw, "654321");
		typeIn(dialog, R.id.old_pw, "654320");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("两次输入密码不一致", lastToast());

		// The dialog stays open after each refusal, so the same fields are retyped; a wrong
		// current password passes the client check and is refused by the server.
		typeIn(dialog, R.id.ld_pw, "111111");
		typeIn(dialog, R.id.old_pw, "654321");
		dialog.findViewById(R.id.ok).performClick();
		waitForToast("原密码错误");

		typeIn(dialog, R.id.ld_pw, "123456");
		dialog.findViewById(R.id.ok).performClick();
		waitFor(finishing(edit));
		// The store keeps the Md5 of the new password; the login flag and token are read with
		// defaults unlike the stored values, so the asserts prove both were written.
		assertEquals(Md5.MD5("654321"), store.userById("1").getString("pass"));
		assertFalse(SPUtils.getPrefBoolean(edit, "islogin", true));
		assertEquals("", SPUtils.getPrefString(edit, "token", "x"));

		// After the change, the screen starts the login screen, and logging in with the new
		// password must store the token the server now holds for user 1.
		Intent toLogin = nextStarted(edit);
		assertEquals(MyFragmentLogin.class.getName(), toLogin.getComponent().getClassName());
		MyFragmentLogin login = Robolectric.buildActivity(MyFragmentLogin.class, toLogin).setup().get();
		type(login, R.id.user_name, "13900000001");
		type(login, R.id.user_password, "654321");
		click(login, R.id.login);
		waitFor(finishing(login));
		assertEquals(store.userById("1").getString("token"), SPUtils.getPrefString(login, "token", ""));
	}
}
