package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.landario.xiuai.ui.MyFragmentDataActivity;
import com.landario.xiuai.ui.MyFragmentDataEditActivity;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Jobs: view my data, edit it, change the avatar, change the password. */
public class MyDataTest extends AppTestCase {
	private ActivityController<MyFragmentDataActivity> data;

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The value shown in a row of my data. */
	private static String row(Activity activity, int index) {
		ListView list = (ListView) activity.findViewById(R.id.setting_info);
		return ((MyFragmentDataBean) list.getAdapter().getItem(index)).info_data;
	}

	private MyFragmentDataActivity openData(final String nick) throws Exception {
		data = Robolectric.buildActivity(MyFragmentDataActivity.class).setup();
		final MyFragmentDataActivity activity = data.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nick.equals(text(activity, R.id.user_name));
			}
		});
		return activity;
	}

	/** My data, then 编辑, with the profile loaded into the edit screen. */
	private MyFragmentDataEditActivity openEdit() throws Exception {
		MyFragmentDataActivity activity = openData("小雨");
		Thread.sleep(550);
		click(activity, R.id.layout_right);
		MyFragmentDataEditActivity edit = Robolectric
				.buildActivity(MyFragmentDataEditActivity.class, nextStarted(activity)).setup().get();
		settle();
		return edit;
	}

	/** Opens a row's picker dialog and takes the item it shows first. */
	private static void pick(Activity activity, int row) {
		click(activity, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void viewMyData() throws Exception {
		JSONObject user = loginAs("1");
		user.put("user_resume", "喜欢旅行");
		user.put("user_income", "3000~4000");
		user.put("user_interests", "跑步");
		MyFragmentDataActivity activity = openData("小雨");
		assertEquals("24岁/165cm", text(activity, R.id.user_west));
		assertEquals("1", text(activity, R.id.user_id));
		assertEquals("喜欢旅行", text(activity, R.id.user_resum));
		ListView list = (ListView) activity.findViewById(R.id.setting_info);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("165", row(activity, 0));
		assertEquals("未婚", row(activity, 1));
		assertEquals("3000~4000", row(activity, 2));
		assertEquals("北京市", row(activity, 6));
		assertEquals("跑步", row(activity, 7));
	}
}
