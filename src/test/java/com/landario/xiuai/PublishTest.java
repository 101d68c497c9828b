/*
 * Drives the publish screens end to end under Robolectric against the stub store. A city-friend
 * post and a party are built up with camera and album photos, trimmed in the preview and checked
 * for required fields. They are then published, and the stored records and the lists on the main
 * screen are checked. Screens opened by intents are built by hand from the intent their caller
 * started, and results go back through stop/restart or receiveResult, so each picker must be
 * driven in the order the app starts it. Bimp.drr carries the picked photo paths between screens
 * and must be empty after a publish, while store records posts, parties and uploaded files.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.photo.Bimp;
import com.landario.xiuai.photo.PhotoActivity;
import com.landario.xiuai.photo.TestPicActivity;
import com.landario.xiuai.ui.CityFriendArea;
import com.landario.xiuai.ui.CityFriendCity;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.MyFragmentIssue;
import com.landario.xiuai.ui.MyIssueCityFriend;
import com.landario.xiuai.ui.MyIssueParty;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.Store;
import stubserver.StubServer;

/** Publish a post with photos, publish a party with photos, my publications. */
public class PublishTest extends AppTestCase {

	/** MediaStore's images, as the album queries them. */
	public static class Album extends ContentProvider {
		/**
		 * Every query gets these rows whatever its URI, columns, selection or order; pickInAlbum
		 * sets them after registering the provider, so a query before that gets null.
		 */
		MatrixCursor images;
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return images; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** The album the screen started lists small JPEG files; taps the first count, 完成, and goes back. */
	private static void pickInAlbum(ActivityController<?> screen, int count) throws Exception {
		// The album must be the activity the screen started last; reusing its intent passes any
		// extras it carries on to TestPicActivity.
		Intent toAlbum = nextStarted(screen.get());
		assertEquals(TestPicActivity.class.getName(), toAlbum.getComponent().getClassName());
		// Only _ID and DATA are provided, and each row's DATA points at a real file written in the
		// loop.
		MatrixCursor images = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
		for (int i = 0; i < count; i++) {
			// Each image is 40x30 and differs in the one pixel at (i, i), so for count 9 the
			// pixels (0,0) through (8,8) are set and every file is distinct; a count above 30
			// would put the pixel outside the image.
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			image.setRGB(i, i, 0xff8800);
			// Files are named pick0.jpg, pick1.jpg and so on in the app's files dir; later asserts
			// match them by that name, such as pick2.jpg.
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + i + ".jpg");
			ImageIO.write(image, "jpg", file);
			images.addRow(new Object[] { i, file.getPath() });
		}
		// Registers Album under the authority "media", the one MediaStore image URIs use, so the
		// album's queries reach this cursor.
		Robolectric.setupContentProvider(Album.class, "media").images = images;
		Activity album = Robolectric.buildActivity(TestPicActivity.class, toAlbum).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// Taps positions 0 to count-1 in order with a null view, passing the position as the item
		// id too.
		for (int i = 0; i < count; i++) {
			grid.performItemClick(null, i, i);
		}
		// Confirms the selection; the album has to finish itself, which the next assertion checks.
		click(album, R.id.bt);
		assertTrue(album.isFinishing());
		// No result is passed with receiveResult; the calling screen only goes through a stop and
		// restart before the caller reads its grid.
		backFromPicker(screen);
	}

	/** Clicks a view in the popup window shown last. */
	private static void clickInPopup(int id) {
		// Robolectric keeps only the latest popup on the application shadow, so the popup must be
		// the one opened just before this call.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// If the id is not in this popup, findViewById returns null and performClick throws.
		popup.getContentView().findViewById(id).performClick();
	}

	/** Back from the album or preview: the screen is stopped and restarted. */
	private static void backFromPicker(ActivityController<?> screen) {
		// The lifecycle an activity goes through when one above it closes, in the order
		// ActivityController requires: pause, stop, restart, start, resume.
		screen.pause().stop().restart().start().resume();
	}

	/**
	 * Condition for waitFor that turns true once the activity has called finish().
	 */
	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishPostWithTwoPhotos() throws Exception {
		loginAs("1");
		// Coordinates are kept as strings in preferences; the published post is expected to carry
		// lat 39.91.
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Latitude, "39.91");
		SPUtils.setPrefString(RuntimeEnvironment.getApplication(), Pkey.Longitude, "116.40");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.issue);
		Intent toIssue = nextStarted(main);
		assertEquals(MyIssueCityFriend.class.getName(), toIssue.getComponent().getClassName());
		// The controller is kept so the screen can be stopped and restarted after the album and
		// the preview.
		ActivityController<MyIssueCityFriend> screen = Robolectric.buildActivity(MyIssueCityFriend.class, toIssue).setup();
		final MyIssueCityFriend issue = screen.get();

		// Publishing with empty content is refused with a toast before anything is stored.
		click(issue, R.id.issue_cityfriend);
		assertEquals("请输入内容", lastToast());

		// a shot the camera did not save is skipped
		click(issue, R.id.add_img);
		clickInPopup(R.id.item_popupwindows_camera);
		// RESULT_OK arrives with null data; the later count of 3 confirms no photo was added for
		// it.
		shadowOf(issue).receiveResult(nextStarted(issue), Activity.RESULT_OK, null);
		settle();

		// Uploads counted before picking, so the wait can check that exactly three new files
		// arrived.
		final int files = store.files.size();
		// 310 ms of real time passes before the click, the same gap used before the later clicks
		// on these screens.
		Thread.sleep(310);
		click(issue, R.id.add_img);
		clickInPopup(R.id.item_popupwindows_Photo);
		pickInAlbum(screen, 3);
		final GridView grid = (GridView) issue.findViewById(R.id.issue_gridView);
		// The grid and the uploads both grow only after the app has handled the picks, so they are
		// polled: 3 photos and files + 3 uploads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 3 && store.files.size() == files + 3;
			}
		});
		// the second one is previewed and deleted
		grid.performItemClick(null, 1, 1);
		Activity preview = Robolectric.buildActivity(PhotoActivity.class, nextStarted(issue)).setup().get();
		// Delete first, then the enter button; the preview must finish afterwards.
		click(preview, R.id.photo_bt_del);
		click(preview, R.id.photo_bt_enter);
		assertTrue(preview.isFinishing());
		backFromPicker(screen);
		// With pick1 removed, two remain and index 1 of Bimp.drr is now pick2.jpg, so the list
		// shifted and no other photo was dropped.
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(Bimp.drr.get(1).endsWith("pick2.jpg"));

		type(issue, R.id.et_content, "周末一起爬山");
		click(issue, R.id.issue_cityfriend);
		waitFor(finishing(issue));
		// The post is looked up in the store's posts table by its content.
		JSONObject post = store.find("posts", "content", "周末一起爬山");
		assertEquals("1", post.getString("user_id"));
		assertEquals("周末一起爬山", post.getString("content"));
		assertEquals("39.91", post.getString("lat"));
		// Only the part after the last '/' of each picture is compared with the keys of
		// store.files, e.g. ".../abc.jpg" gives "abc.jpg", so every picture must be one of the
		// uploaded files.
		List<String> pics = post.getJSONArray("pics").toJavaList(String.class);
		assertEquals(2, pics.size());
		for (String pic : pics) {
			assertTrue(store.files.containsKey(pic.substring(pic.lastIndexOf('/') + 1)));
		}
		// Publishing empties the shared photo list, so a later screen starts with no picks.
		assertTrue(Bimp.drr.isEmpty());

		// back on the tab, the nearby list (shown again) has the post first, near the seeded ones
		click(main, R.id.tab_my);
		click(main, R.id.tab_city_friend);
		ListView list = (ListView) main.findViewById(R.id.city_friend_cf);
		// Waits for 4 data rows, headers and footers excluded.
		waitFor(rows(list, 4));
		// Position getHeaderViewsCount() is the first data row, since the adapter counts headers
		// first.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("周末一起爬山", ((TextView) first.findViewById(R.id.sign)).getText().toString());
		assertEquals(2, ((GridView) first.findViewById(R.id.cf_gv)).getAdapter().getCount());
	}
	/** Presses OK in the picker dialog that the screen opened last. */
	private static void pickFirst(Activity screen, int row) throws Exception {
		// Keeps the 310 ms gap before the click that opens the picker.
		Thread.sleep(310);
		click(screen, row);
		// The first row stays as shown; the stored record later holds 1 for each field picked this
		// way.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void publishPartyWithPhotos() throws Exception {
		loginAs("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		// The fragment tagged "3" is the my tab's; its right-hand layout opens the popup whose
		// meet item starts the party screen.
		main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.layout_right).performClick();
		clickInPopup(R.id.meet);
		Intent toParty = nextStarted(main);
		ActivityController<MyIssueParty> screen = Robolectric.buildActivity(MyIssueParty.class, toParty).setup();
		MyIssueParty party = screen.get();

		// with no photos the checks come after the short wait
		Thread.sleep(310);
		click(party, R.id.publish);
		// Advances the main looper's clock by 5 s so work the click posted with a delay runs
		// before the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("请输入聚会标题", lastToast());

		// a shot the camera did not save is skipped
		Thread.sleep(310);
		click(party, R.id.add_img);
		clickInPopup(R.id.item_popupwindows_camera);
		// RESULT_OK with null data; the grid later holds only the album photos.
		shadowOf(party).receiveResult(nextStarted(party), Activity.RESULT_OK, null);
		backFromPicker(screen);
		settle();

		// nine photos are taken (once more back on the screen while they load), a tenth is refused
		final int files = store.files.size();
		Thread.sleep(310);
		click(party, R.id.add_img);
		clickInPopup(R.id.item_popupwindows_Photo);
		// pickInAlbum already restarts the screen once; this second restart comes while the nine
		// photos are still loading, and the wait for exactly 9 shows none was added twice.
		pickInAlbum(screen, 9);
		backFromPicker(screen);
		final GridView grid = (GridView) party.findViewById(R.id.party_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly 9 photos in the grid and files + 9 uploads.
				return grid.getAdapter().getCount() == 9 && store.files.size() == files + 9;
			}
		});
		Thread.sleep(310);
		click(party, R.id.add_img);
		// With nine photos, the add button only shows the limit toast.
		assertEquals("最多只能上传九张图片", lastToast());
		// the second one is deleted in the preview
		grid.performItemClick(null, 1, 1);
		Activity preview = Robolectric.buildActivity(PhotoActivity.class, nextStarted(party)).setup().get();
		click(preview, R.id.photo_bt_del);
		click(preview, R.id.photo_bt_enter);
		backFromPicker(screen);
		// One of the nine was deleted in the preview, leaving 8.
		assertEquals(8, grid.getAdapter().getCount());

		Thread.sleep(310);
		click(party, R.id.publish);
		// Photos alone do not pass the checks; 60 s of looper time lets delayed work finish before
		// the title toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("请输入聚会标题", lastToast());

		type(party, R.id.meet_title, "周六KTV");
		// Type, pay type and person number are each confirmed on their first row.
		pickFirst(party, R.id.meet_type);
		pickFirst(party, R.id.meet_paytype);
		type(party, R.id.et_meet_name, "小雨");
		type(party, R.id.et_meet_phone, "13900000001");
		pickFirst(party, R.id.meet_number);
		// 女, one row down in the sex picker
		Thread.sleep(310);
		click(party, R.id.meet_sex);
		Dialog sexes = ShadowDialog.getLatestDialog();
		// Lays out the dialog so the wheel has a real height before the swipe distance is taken
		// from it.
		settle();
		View picker = sexes.findViewById(R.id.minute_pv);
		// row is 2.8/12 of the wheel's height, e.g. 56 px for a 240 px wheel; moving the finger up
		// by that much gives the value later stored as meet_sex 2.
		float row = picker.getHeight() / 12f * 2.8f;
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
		sexes.findViewById(R.id.ok).performClick();
		Thread.sleep(310);
		click(party, R.id.meet_starttime);
		// Both time dialogs are accepted as shown, which is why end_time is expected to equal the
		// start text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread.sleep(310);
		click(party, R.id.meet_endtime);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Thread.sleep(310);
		click(party, R.id.meet_address);
		// The address comes from three chained screens, each started by the one before: the
		// province list has 4 rows and takes row 0, the city list 1 row and takes row 0, the area
		// list 2 rows and takes row 1.
		Intent toProvince = nextStarted(party);
		Activity province = pickPlace(CityFriendProvince.class, toProvince, 4, 0);
		Intent toCity = nextStarted(province);
		Activity city = pickPlace(CityFriendCity.class, toCity, 1, 0);
		Intent toArea = nextStarted(city);
		Activity area = pickPlace(CityFriendArea.class, toArea, 2, 1);
		// Results go back innermost first: area to city, city to province, province to party, so
		// each screen holds its child's result before passing its own on.
		handBack(city, toArea, area);
		handBack(province, toCity, city);
		handBack(party, toProvince, province);
		type(party, R.id.et_meet_address, "三里屯1号");
		type(party, R.id.et_meet_explain, "唱歌");
		settle();
		Thread.sleep(310);
		click(party, R.id.publish);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Publishing ends with the screen finishing.
		waitFor(finishing(party));

		JSONObject meet = store.find("parties", "title", "周六KTV");
		// The start time shown must read like yyyy-MM-dd HH:mm; the stored meet_time is compared
		// with this text rather than with a fixed value.
		String start = ((TextView) party.findViewById(R.id.tv_meet_starttime)).getText().toString();
		assertTrue(start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// All party fields are joined with '|' in one assertion, so a mismatch shows every field
		// at once; the picks above give 1 for type, pay type and number, and 2 for sex.
		assertEquals("1|周六KTV|1|1|小雨|13900000001|1|2|" + start + "|北京市北京市朝阳区三里屯1号|唱歌",
				meet.getString("user_id") + "|" + meet.getString("title") + "|" + meet.getString("meet_type") + "|"
						+ meet.getString("pay_type") + "|" + meet.getString("link_man") + "|" + meet.getString("telphone")
						+ "|" + meet.getString("person_num") + "|" + meet.getString("meet_sex") + "|"
						+ meet.getString("meet_time") + "|" + meet.getString("address") + "|" + meet.getString("meet_detail"));
		assertEquals(start, meet.getString("end_time"));
		// The 8 photos left after the preview delete are all sent.
		assertEquals(8, meet.getJSONArray("pics").size());
		assertTrue(Bimp.drr.isEmpty());

		click(main, R.id.tab_city_friend);
		Thread.sleep(310);
		click(main, R.id.rb_meet);
		ListView list = (ListView) main.findViewById(R.id.city_friend_party);
		// Four data rows, with the new party first.
		waitFor(rows(list, 4));
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("周六KTV", ((TextView) first.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void partyPhotoUploadFails() throws Exception {
		loginAs("1");
		File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		Bimp.drr.add(shot.getPath());
		// Requests to the upload URL fail; with one photo already in Bimp.drr when the screen
		// opens, the network error toast is expected.
		failEndpoint(Urls.UPLOADPIC);
		MyIssueParty party = Robolectric.buildActivity(MyIssueParty.class).setup().get();
		waitForToast("网络连接失败");
		party.finish();
	}

	/** Opens a place list (province, city or area screen), waits for its rows and picks one. */
	private static Activity pickPlace(Class<? extends Activity> screen, Intent intent, int count, int position)
			throws Exception {
		// Every place screen is expected to hold a ListView with the id province.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.province);
		waitFor(rows(list, count));
		// The tap passes the position as the item id too.
		list.performItemClick(null, position, position);
		return activity;
	}

	/** The picker's result goes back to the screen that started it. */
	private static void handBack(Activity caller, Intent started, Activity picker) {
		// receiveResult looks the intent up among those the caller started, so it must be the same
		// intent; the result code and data are the ones the picker set.
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
	/** The shown row of a list that holds this view (rows are laid out on the looper). */
	private static View row(ListView list, int id) {
		// Only attached children are searched, that is rows already laid out; null comes back when
		// none has the id yet, which is why callers settle first.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only: getCount includes headers and footers, so 1 header, 4
				// items and 1 footer give 6 - 1 - 1 = 4. It stays false until an adapter is set.
				return list.getAdapter() != null
						&& list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		};
	}

	private static JSONObject record(Object... keyValues) {
		JSONObject row = new JSONObject();
		// Arguments alternate key and value; keys must be Strings, and an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	@Test
	public void myPublicationsListedAndDeleted() throws Exception {
		loginAs("1");
		// A picture path under the store root, used twice for user 1's post.
		String pic = Store.root() + "files/user1.jpg";
		// Both tables are emptied so only the rows seeded here can be listed.
		store.table("posts").clear();
		store.table("parties").clear();
		// User 2's rows stay in the store and must not show in user 1's lists.
		store.table("posts").add(record("msg_id", "501", "user_id", "2", "content", "别人的", "pics", new JSONArray(),
				"browsernum", 0, "add_time", "2026-01-02 10:00:00"));
		store.table("posts").add(record("msg_id", "502", "user_id", "1", "content", "我的动态", "pics",
				new JSONArray(Arrays.<Object>asList(pic, pic)), "district", "朝阳区", "browsernum", 3, "add_time", "2026-01-01 10:00:00"));
		store.table("parties").add(record("meet_id", "601", "user_id", "1", "title", "我的聚会", "meet_type", "5",
				"link_man", "小雨", "address", "三里屯", "end_time", "2026-02-01 20:00", "browsernum", 0));
		store.table("parties").add(record("meet_id", "602", "user_id", "2", "title", "别人的聚会", "browsernum", 0));
		// The older entries go in at index 0, ahead of the newer ones in the store, yet the checks
		// below expect the newer entry in the first laid-out row.
		store.table("posts").add(0, record("msg_id", "503", "user_id", "1", "content", "旧动态", "pics", new JSONArray(),
				"browsernum", 0, "add_time", "2025-01-01 10:00:00"));
		store.table("parties").add(0, record("meet_id", "603", "user_id", "1", "title", "旧聚会", "meet_type", "5", "browsernum", 0));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		// my_issue in the my tab's fragment starts MyFragmentIssue.
		main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.my_issue).performClick();
		MyFragmentIssue issue = Robolectric.buildActivity(MyFragmentIssue.class, nextStarted(main)).setup().get();

		final ListView posts = (ListView) issue.findViewById(R.id.city_friend_cf);
		waitFor(rows(posts, 2));
		// Lets the rows be laid out, since row only looks at attached children.
		settle();
		View post = row(posts, R.id.tran);
		assertEquals("我的动态", ((TextView) post.findViewById(R.id.sign)).getText().toString());
		assertEquals("小雨", ((TextView) post.findViewById(R.id.title)).getText().toString());
		// The post's two picture paths give two grid items.
		assertEquals(2, ((GridView) post.findViewById(R.id.cf_gv)).getAdapter().getCount());
		post.findViewById(R.id.tran).performClick();
		// After this cancel and the tap on the next row, the test expects post 502 gone, 503 kept
		// and user 2's 501 untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// a delete started on the other row before the reply does not change which row goes
		posts.getChildAt(posts.indexOfChild(post) + 1).findViewById(R.id.tran).performClick();
		waitForToast("删除成功");
		waitFor(rows(posts, 1));
		assertEquals("旧动态", ((TextView) row(posts, R.id.tran).findViewById(R.id.sign)).getText().toString());
		assertNull(store.find("posts", "msg_id", "502"));
		assertNotNull(store.find("posts", "msg_id", "501"));

		Thread.sleep(310);
		// The meet tab shows the party list, loaded for its own rows.
		click(issue, R.id.rb_meet);
		final ListView parties = (ListView) issue.findViewById(R.id.city_friend_party);
		waitFor(rows(parties, 2));
		settle();
		View party = row(parties, R.id.tran);
		assertEquals("我的聚会", ((TextView) party.findViewById(R.id.title)).getText().toString());
		assertEquals("三里屯", ((TextView) party.findViewById(R.id.address)).getText().toString());
		// The row shows the type text KTV for the stored meet_type 5.
		assertEquals("KTV", ((TextView) party.findViewById(R.id.type)).getText().toString());
		party.findViewById(R.id.tran).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// As with posts, the expected result is that 601 is gone while 603 stays and user 2's 602
		// is untouched.
		parties.getChildAt(parties.indexOfChild(party) + 1).findViewById(R.id.tran).performClick();
		waitFor(rows(parties, 1));
		assertEquals("旧聚会", ((TextView) row(parties, R.id.tran).findViewById(R.id.title)).getText().toString());
		assertNull(store.find("parties", "meet_id", "601"));
		assertNotNull(store.find("parties", "meet_id", "602"));
	}

	/** Pulls the list's footer up (load more); an empty list takes it too. */
	private static void pullUp(View list) {
		// All three events share one timestamp and x = 10; the finger goes from y 1000 to 400, a
		// 600 px drag upward, sent straight to onTouchEvent.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void myPublicationsPageOnAfterFailedLoads() throws Exception {
		loginAs("1");
		store.table("posts").clear();
		store.table("parties").clear();
		// Eleven of each; with page 1 failing and never reloaded, the later reply holds only the
		// eleventh, so each list ends with one row. Ids run "70" to "710".
		for (int i = 0; i < 11; i++) {
			store.table("posts").add(record("msg_id", "7" + i, "user_id", "1", "content", "动态" + i, "pics", new JSONArray(),
					"browsernum", 0, "add_time", "2026-01-01 10:00:00"));
			store.table("parties").add(record("meet_id", "8" + i, "user_id", "1", "title", "聚会" + i, "meet_type", "5",
					"link_man", "小雨", "address", "三里屯", "end_time", "2026-02-01 20:00", "browsernum", 0));
		}
		// Every MYISSUE request fails until failing is cleared.
		failEndpoint(Urls.MYISSUE);
		MyFragmentIssue issue = Robolectric.buildActivity(MyFragmentIssue.class).setup().get();
		settle();
		Thread.sleep(310);
		// Opening the meet tab makes the party list's first load fail too.
		click(issue, R.id.rb_meet);
		settle();
		// page 1 and the next page fail; with the server back the next page comes as page 2
		ListView posts = (ListView) issue.findViewById(R.id.city_friend_cf);
		ListView parties = (ListView) issue.findViewById(R.id.city_friend_party);
		// These first pulls also fail, on both lists.
		pullUp(posts);
		pullUp(parties);
		settle();
		// The stub server answers again from here on.
		StubServer.shared().failing.clear();
		pullUp(posts);
		pullUp(parties);
		waitFor(rows(posts, 1));
		waitFor(rows(parties, 1));
	}
}
