package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.photo.Bimp;
import com.landario.xiuai.photo.TestPicActivity;
import com.landario.xiuai.ui.MyIssueCityFriend;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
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
}
