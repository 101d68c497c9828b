/*
 * Covers the social screens against the stub store. These are the followed-users list with its
 * report, letter and unfollow actions and its paging after failed loads, the condition search with
 * its wheel pickers and result list, and the shake search with its like and dislike results. Wheel
 * pickers are moved by touch events, and child screens are built from the intent their caller
 * started. The follows, reports and users tables are seeded or read directly to check what the
 * screens sent.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.SearchResultBean;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.CityFriendUserInfo;
import com.landario.xiuai.ui.MyFragmentAttention;
import com.landario.xiuai.ui.SearchActivity;
import com.landario.xiuai.ui.SearchResultActivity;
import com.landario.xiuai.ui.SearchShake;
import com.landario.xiuai.ui.SearchShakeResult;
import com.landario.xiuai.utils.PickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The users I follow, searching for users, shaking for one. */
public class SocialTest extends AppTestCase {

	/**
	 * Counts rows of the wrapped adapter, so headers and footers are left out; the cast assumes a
	 * HeaderViewListAdapter, which ListView uses once a header or footer is added.
	 */
	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Adapter adapter = list.getAdapter();
				return adapter != null && ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() == n;
			}
		};
	}

	/**
	 * The view with this id in the latest popup, which must be the one opened just before.
	 */
	private static View popup(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.getContentView().findViewById(id);
	}

	@Test
	public void followedUsersUnfollowAndReport() throws Exception {
		loginAs("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.my_attention);
		Intent toAttention = nextStarted(main);
		assertEquals(MyFragmentAttention.class.getName(), toAttention.getComponent().getClassName());
		Robolectric.buildActivity(MyFragmentAttention.class, toAttention).setup();
		// With no follows seeded, the screen shows the empty toast.
		waitForToast("暂无关注");

		// User 1 follows 3 and then 2, yet row 0 is expected to show user 2, so the list does not
		// follow insertion order.
		store.table("follows").add(JSON.parseObject("{user_id:'1',attention_id:'3'}"));
		store.table("follows").add(JSON.parseObject("{user_id:'1',attention_id:'2'}"));
		MyFragmentAttention attention = Robolectric.buildActivity(MyFragmentAttention.class).setup().get();
		ListView list = (ListView) attention.findViewById(R.id.my_attention);
		waitFor(rows(list, 2));
		Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = adapter.getView(0, null, list);
		assertEquals("阿杰", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

		row.findViewById(R.id.attention_more).performClick();
		popup(R.id.report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.ok).performClick();
		// Pressing ok with no report type chosen is refused by a toast.
		assertEquals("请选择举报类型", lastToast());
		// Shill is expected to be sent as inform_type 1 against the user in row 0, id 2.
		report.findViewById(R.id.Shill).performClick();
		report.findViewById(R.id.ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.table("reports").size() == 1;
			}
		});
		JSONObject stored = store.table("reports").get(0);
		assertEquals("2", stored.getString("report_id"));
		assertEquals("1", stored.getString("inform_type"));
		// the next report starts with no type picked
		row.findViewById(R.id.attention_more).performClick();
		popup(R.id.report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Letting pending work run; the count staying at 1 shows no report was sent.
		settle();
		assertEquals(1, store.table("reports").size());

		row.findViewById(R.id.attention_more).performClick();
		popup(R.id.letter).performClick();
		// The letter item starts a screen carrying user 2's id.
		assertEquals("2", nextStarted(attention).getStringExtra("user_id"));
		row.findViewById(R.id.attention_more).performClick();
		popup(R.id.attention_delete).performClick();
		// After the delete is confirmed and before the reply, row 1's more button is tapped; the
		// test expects a single unfollow, leaving one row, one follow and user 3 on screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.del).performClick();
		adapter.getView(1, null, list).findViewById(R.id.attention_more).performClick();
		waitForToast("已取消关注");
		assertEquals(1, adapter.getCount());
		assertEquals(1, store.table("follows").size());
		assertEquals("小美", ((TextView) adapter.getView(0, null, list).findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void followedUsersLoadMoreAfterFailures() throws Exception {
		// Eleven follows each way between users 1 and 2, so either user has 11 rows: a full page
		// of 10 plus one.
		for (int i = 0; i < 11; i++) {
			store.table("follows").add(JSON.parseObject("{user_id:'1',attention_id:'2'}"));
			store.table("follows").add(JSON.parseObject("{user_id:'2',attention_id:'1'}"));
		}
		// the first page failed: a pull still shows the next one
		loginAs("1");
		failEndpoint(Urls.ATTENTIONLIST);
		MyFragmentAttention a = Robolectric.buildActivity(MyFragmentAttention.class).setup().get();
		waitForToast("暂无关注");
		StubServer.shared().failing.clear();
		// With the first page failed and the server back, one load-more gives only 1 row, so page
		// 1 is not fetched again.
		a.onLoadMore();
		waitFor(rows((ListView) a.findViewById(R.id.my_attention), 1));
		// a failed pull asks for the same page again
		loginAs("2");
		a = Robolectric.buildActivity(MyFragmentAttention.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.my_attention);
		// User 2's first page brings the full 10 rows.
		waitFor(rows(list, 10));
		failEndpoint(Urls.ATTENTIONLIST);
		// The failed load-more shows 已无数据, and the retry brings the eleventh row, so the page
		// number did not move on failure.
		a.onLoadMore();
		waitForToast("已无数据");
		StubServer.shared().failing.clear();
		a.onLoadMore();
		waitFor(rows(list, 11));
	}

	/** Opens a condition's picker, moves each wheel down by the steps given and confirms. */
	private static void choose(SearchActivity search, int row, int... steps) throws Exception {
		Thread.sleep(310);
		click(search, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// At most two wheels: the first step count moves minute_pv and the second moves second_pv;
		// a third would run past this array.
		int[] wheels = { R.id.minute_pv, R.id.second_pv };
		for (int i = 0; i < steps.length; i++) {
			PickerView wheel = (PickerView) dialog.findViewById(wheels[i]);
			// One step is 2.8/12 of the wheel's height, e.g. 56 px for a 240 px wheel; a zero
			// height means the dialog is not laid out and the moves would do nothing.
			float space = 2.8f * wheel.getHeight() / 12f;
			assertTrue(space > 0);
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// DOWN at y 0, MOVE to -steps * space, then UP: for 5 steps at 56 px the finger goes
			// up 280 px.
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -steps[i] * space, 0));
			wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void searchListsMatchingUsers() throws Exception {
		loginAs("1");
		JSONObject jie = store.userById("2");
		// User 2 gets interests, star sign, marital status and education.
		jie.putAll(JSON.parseObject("{user_interests:'看电影,跑步',user_constellation:'白羊座',user_marital:'0',user_education:'本科'}"));
		// like 阿杰 in everything but the city
		JSONObject twin = (JSONObject) jie.clone();
		twin.putAll(JSON.parseObject("{user_id:'4',user_nick:'阿强',phone:'13900000004'}"));
		store.table("users").add(twin);
		JSONObject other = (JSONObject) jie.clone();
		other.putAll(JSON.parseObject("{user_id:'3',user_nick:'小明',user_city:'北京市',phone:'13900000003'}"));
		store.table("users").add(other);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.layout_right);
		Intent toSearch = nextStarted(main);
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, toSearch).setup();
		SearchActivity search = controller.get();
		choose(search, R.id.choose_sex, 0);
		// Age moves 5 and 15 steps to give 20~30, and height 26 and 0 steps to give 175~不限制, as
		// the asserts below show.
		choose(search, R.id.age, 5, 15);
		choose(search, R.id.height, 26, 0);
		choose(search, R.id.search_hobby, 1);
		choose(search, R.id.search_constellation, 0);
		choose(search, R.id.search_certification, 2);
		choose(search, R.id.search_marriage, 1);
		choose(search, R.id.search_education, 4);
		choose(search, R.id.search_income, 7);
		assertEquals("20~30", DetailsTest.text(search, R.id.search_age));
		assertEquals("175~不限制", DetailsTest.text(search, R.id.hei));
		Thread.sleep(310);
		click(search, R.id.search_city);
		Intent toCity = nextStarted(search);
		assertEquals(CityFriendProvince.class.getName(), toCity.getComponent().getClassName());
		// back from the city picker, as the framework does it: the result comes before onResume
		controller.pause();
		shadowOf(search).receiveResult(toCity, 0, new Intent().putExtra("province", "上海市").putExtra("city", "上海市"));
		controller.resume();
		assertEquals("上海市", DetailsTest.text(search, R.id.city));
		// the other picks still show, as they are sent
		assertEquals("20~30", DetailsTest.text(search, R.id.search_age));

		Thread.sleep(310);
		click(search, R.id.btn_search);
		Intent toResult = nextStarted(search);
		// The picks travel as extras; 不限制 is sent as -1 in the stature range.
		assertEquals("0", toResult.getStringExtra("user_sex"));
		assertEquals("175~-1", toResult.getStringExtra("user_stature"));
		assertEquals("1", toResult.getStringExtra("user_constellation"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, toResult).setup().get();
		final AdapterView<?> list = (AdapterView<?>) result.findViewById(R.id.search_result);
		// Results are polled until the adapter is set, then two rows are expected.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("阿杰", ((SearchResultBean) list.getAdapter().getItem(0)).getUser_nick());
		assertEquals("70/178cm", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_bwh)).getText().toString());
		// Tapping the first result's photo opens that user's info screen with id 2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_img).performClick();
		Intent toUser = nextStarted(result);
		assertEquals(CityFriendUserInfo.class.getName(), toUser.getComponent().getClassName());
		assertEquals("2", toUser.getStringExtra("user_id"));

		// following both before the first reply marks both
		list.getAdapter().getView(0, null, list).findViewById(R.id.attention).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.attention).performClick();
		// Both rows must end up marked as followed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((SearchResultBean) list.getAdapter().getItem(0)).getIs_attention() == 1
						&& ((SearchResultBean) list.getAdapter().getItem(1)).getIs_attention() == 1;
			}
		});
	}

	@Test
	public void shakeFindsAnotherUserToLike() throws Exception {
		loginAs("1");
		// With user 3 removed, the shake result expected below is user 2.
		store.table("users").remove(store.userById("3"));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must be added before SearchShake is set up, so the screen finds a
		// sensor to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		Thread.sleep(310);
		click(search, R.id.user_head);
		Intent toShake = nextStarted(search);
		assertEquals(SearchShake.class.getName(), toShake.getComponent().getClassName());
		SearchShake shake = Robolectric.buildActivity(SearchShake.class, toShake).setup().get();
		// the phone at rest, then shaken within the second
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		// A reading at rest, then one with a large jump in x and y; the result screen must be
		// started at once, as nextStarted is read without waiting.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 3, 20, 9.8f }).build());
		Intent toResult = nextStarted(shake);
		assertEquals(SearchShakeResult.class.getName(), toResult.getComponent().getClassName());

		final SearchShakeResult result = Robolectric.buildActivity(SearchShakeResult.class, toResult).setup().get();
		waitFor(DetailsTest.shows(result, R.id.shake_userNick, "阿杰"));
		assertEquals("上海市", DetailsTest.text(result, R.id.shake_userAddress));
		click(result, R.id.user_info);
		assertEquals("2", nextStarted(result).getStringExtra("user_id"));

		// Liking stores a follow from user 1 to 2 and shows a dialog with the liked user's name,
		// which is polled for.
		click(result, R.id.shake_like);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.user_name) != null;
			}
		});
		Dialog liked = ShadowDialog.getLatestDialog();
		assertEquals("阿杰", ((TextView) liked.findViewById(R.id.user_name)).getText().toString());
		assertEquals("2", store.find("follows", "user_id", "1").getString("attention_id"));
		liked.findViewById(R.id.ok).performClick();
		// Pressing ok in that dialog finishes the result screen.
		assertTrue(result.isFinishing());

		// A fresh result screen from the same intent; dislike only finishes it and starts nothing.
		SearchShakeResult next = Robolectric.buildActivity(SearchShakeResult.class, toResult).setup().get();
		click(next, R.id.shake_dislike);
		assertTrue(next.isFinishing());
		assertNull(nextStarted(next));
	}
}
