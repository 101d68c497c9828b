package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.photo.Bimp;
import com.landario.xiuai.photo.TestPicActivity;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.MyIssueCityFriend;
import com.landario.xiuai.ui.MyIssueParty;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Jobs: publish a post with photos, publish a party with photos, my publications. */
public class PublishTest extends AppTestCase {

	/** Small JPEG files in the app's files dir, their paths added to Bimp.drr as the picker does. */
	private static void pickPhotos(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(i, i, 0xff8800);
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + i + ".jpg");
			ImageIO.write(image, "jpg", file);
			Bimp.drr.add(file.getPath());
		}
	}

	/** Clicks a button of the photo menu that the screen popped up. */
	private static void clickInPopup(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	/** Back from the album: the screen is stopped and restarted. */
	private static void backFromPicker(ActivityController<?> screen) {
		screen.pause().stop().restart().start().resume();
	}

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void publishPostWithTwoPhotos() throws Exception {
		loginAs("1");
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Latitude, "39.91");
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Longitude, "116.40");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.issue);
		Intent toIssue = nextStarted(main);
		assertEquals(MyIssueCityFriend.class.getName(), toIssue.getComponent().getClassName());
		ActivityController<MyIssueCityFriend> screen = Robolectric.buildActivity(MyIssueCityFriend.class, toIssue).setup();
		final MyIssueCityFriend issue = screen.get();

		click(issue, R.id.issue_cityfriend);
		assertEquals("请输入内容", lastToast());

		final int files = store.files.size();
		click(issue, R.id.add_img);
		clickInPopup(R.id.item_popupwindows_Photo);
		assertEquals(TestPicActivity.class.getName(), nextStarted(issue).getComponent().getClassName());
		pickPhotos(2);
		backFromPicker(screen);
		final GridView grid = (GridView) issue.findViewById(R.id.issue_gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2 && store.files.size() == files + 2;
			}
		});

		type(issue, R.id.et_content, "周末一起爬山");
		click(issue, R.id.issue_cityfriend);
		waitFor(finishing(issue));
		JSONObject post = store.table("posts").get(0);
		assertEquals("1", post.getString("user_id"));
		assertEquals("周末一起爬山", post.getString("content"));
		assertEquals("39.91", post.getString("lat"));
		List<String> pics = post.getJSONArray("pics").toJavaList(String.class);
		assertEquals(2, pics.size());
		for (String pic : pics) {
			assertTrue(store.files.containsKey(pic.substring(pic.lastIndexOf('/') + 1)));
		}
		assertTrue(Bimp.drr.isEmpty());
	}
	/** Presses OK in the picker dialog that the screen opened last. */
	private static void pickFirst(Activity screen, int row) throws Exception {
		Thread.sleep(310);
		click(screen, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void publishPartyWithPhotos() throws Exception {
		loginAs("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.layout_right).performClick();
		clickInPopup(R.id.meet);
		Intent toParty = nextStarted(main);
		ActivityController<MyIssueParty> screen = Robolectric.buildActivity(MyIssueParty.class, toParty).setup();
		MyIssueParty party = screen.get();

		// nine photos are taken, a tenth is refused
		final int files = store.files.size();
		pickPhotos(9);
		backFromPicker(screen);
		final GridView grid = (GridView) party.findViewById(R.id.party_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 9 && store.files.size() == files + 9;
			}
		});
		Thread.sleep(310);
		click(party, R.id.add_img);
		assertEquals("最多只能上传九张图片", lastToast());

		Thread.sleep(310);
		click(party, R.id.publish);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("请输入聚会标题", lastToast());

		type(party, R.id.meet_title, "周六KTV");
		pickFirst(party, R.id.meet_type);
		pickFirst(party, R.id.meet_paytype);
		type(party, R.id.et_meet_name, "小雨");
		type(party, R.id.et_meet_phone, "13900000001");
		pickFirst(party, R.id.meet_number);
		pickFirst(party, R.id.meet_sex);
		Thread.sleep(310);
		click(party, R.id.meet_starttime);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread.sleep(310);
		click(party, R.id.meet_endtime);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread.sleep(310);
		click(party, R.id.meet_address);
		Intent toProvince = nextStarted(party);
		assertEquals(CityFriendProvince.class.getName(), toProvince.getComponent().getClassName());
		shadowOf(party).receiveResult(toProvince, 0, new Intent().putExtra("province", "北京市")
				.putExtra("city", "北京市").putExtra("area", "朝阳区"));
		type(party, R.id.et_meet_address, "三里屯1号");
		type(party, R.id.et_meet_explain, "唱歌");
		settle();
		Thread.sleep(310);
		click(party, R.id.publish);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(finishing(party));

		JSONObject meet = store.table("parties").get(0);
		String start = ((TextView) party.findViewById(R.id.tv_meet_starttime)).getText().toString();
		assertTrue(start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("1|周六KTV|1|1|小雨|13900000001|1|0|" + start + "|北京市北京市朝阳区三里屯1号|唱歌",
				meet.getString("user_id") + "|" + meet.getString("title") + "|" + meet.getString("meet_type") + "|"
						+ meet.getString("pay_type") + "|" + meet.getString("link_man") + "|" + meet.getString("telphone")
						+ "|" + meet.getString("person_num") + "|" + meet.getString("meet_sex") + "|"
						+ meet.getString("meet_time") + "|" + meet.getString("address") + "|" + meet.getString("meet_detail"));
		assertEquals(start, meet.getString("end_time"));
		assertEquals(9, meet.getJSONArray("pics").size());
	}
}
