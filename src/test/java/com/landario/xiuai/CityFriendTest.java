/*
 * Tests the city-friend tab of MainActivity: nearby posts loaded around a located position, the
 * parties list and its paging, picking a city through the province and city pickers, and locating
 * again. locateAt fakes both the LocationManager's last GPS position and the geocoder's answer, so
 * the app's location path runs without a device. addRows seeds rows straight into the store, and
 * lists are read back through their wrapped adapter. Paging is driven by tapping the footer or by
 * touch drags on the list, and failEndpoint makes a request fail so the tests can check that the
 * same page is requested again.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.landario.xiuai.entitys.CityFriendCFBean;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.CityFriendArea;
import com.landario.xiuai.ui.CityFriendCity;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.widget.NOScrollGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Nearby posts, the parties list, choosing a city and locating again. */
public class CityFriendTest extends AppTestCase {
	/** The device's last fix, and what the geocoder answers for it (or for a place name). */
	private static void locateAt(double lat, double lng, String city, String district) {
		Application app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The position is stored as the GPS provider's last known location, stamped with the
		// current time.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// Every geocoder lookup answers this single address until locateAt is called again.
		shadowOf(GeoCoder.geocoder(app)).setFromLocation(Arrays.asList(address));
	}

	private static String pref(String key) {
		return SPUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static MainActivity openTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the tab's first requests return before the test reads anything.
		settle();
		return main;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The list wraps its adapter with the header and footer, so counts and items here exclude
		// those views.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows(list) can be null before any adapter is set, hence the null check.
				return rows(list) != null && rows(list).getCount() == count;
			}
		});
	}

	/** Pulls the list's header down (refresh). */
	private static void pull(View list) {
		// Every event carries the same timestamp. The drag moves 600 px down, from y 400 to y
		// 1000, which is far enough to pull the header open.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Pulls the list's footer up (load more); an empty list takes it too. */
	private static void pullUp(View list) {
		// The same 600 px drag, but upwards, from y 1000 to y 400.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static void tapFooter(ListView list) {
		// Builds the last view of the full adapter, which includes the footer, and clicks it.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/**
	 * Adds n rows owned by user 2, each with a new store id under key, plus the given key and
	 * value pairs read two at a time. For example, ten posts are added with content "more" in 朝阳区.
	 */
	private void addRows(String table, String key, int n, String... keyValues) {
		for (int i = 0; i < n; i++) {
			JSONObject row = new JSONObject();
			row.put(key, store.nextId());
			row.put("user_id", "2");
			for (int k = 0; k < keyValues.length; k += 2) {
				row.put(keyValues[k], keyValues[k + 1]);
			}
			store.table(table).add(row);
		}
	}

	@Test
	public void nearbyPosts() throws Exception {
		loginAs("1");
		// Ten extra posts near the located position fill the first page on their own.
		addRows("posts", "msg_id", 10, "content", "more", "lat", "39.95", "lng", "116.5", "district", "朝阳区");
		locateAt(39.9087, 116.3975, "北京市", "东城区");
		MainActivity main = openTab();
		ListView list = (ListView) main.findViewById(R.id.city_friend_cf);
		// the fix reloads the list near it, with no pull
		waitForRows(list, 10);
		assertEquals("北京市", text(main.getWindow().getDecorView(), R.id.city_location));
		// The position's longitude and district are saved in preferences under Pkey keys.
		assertEquals("116.3975", pref(Pkey.Longitude));
		assertEquals("东城区", pref(Pkey.district));
		View first = rows(list).getView(0, null, list);
		assertEquals("小雨", text(first, R.id.title));
		// The first row is a seeded post, shown with its district and distance band.
		assertEquals("东城区/3公里内", text(first, R.id.location));
		assertEquals("浏览12次", text(first, R.id.glance));
		assertEquals("24岁/165cm", text(first, R.id.BWH));
		// The first seeded post has one picture. The second has none, so its grid is GONE.
		assertEquals(1, ((NOScrollGridView) first.findViewById(R.id.cf_gv)).getAdapter().getCount());
		assertEquals(View.GONE, rows(list).getView(1, null, list).findViewById(R.id.cf_gv).getVisibility());

		// a failed page is asked for again
		failEndpoint(Urls.FRIENDSMSG);
		// While the endpoint fails, the footer tap adds no rows. After clearing it, the next tap
		// loads the page of 3, giving 13 rows, which shows the failed page was requested again
		// rather than skipped.
		tapFooter(list);
		settle();
		StubServer.shared().failing.clear();
		tapFooter(list);
		waitForRows(list, 13);
		// posts in other cities are not near
		assertEquals("颐和园的雪景", ((CityFriendCFBean) rows(list).getItem(12)).getContent());
		// Pulling down to refresh goes back to the first page only, 10 rows.
		pull(list);
		waitForRows(list, 10);
	}

	@Test
	public void parties() throws Exception {
		loginAs("1");
		// The added parties have meet_type "5", which the list shows as KTV.
		addRows("parties", "meet_id", 10, "title", "more", "meet_type", "5");
		MainActivity main = openTab();
		click(main, R.id.rb_meet);
		ListView list = (ListView) main.findViewById(R.id.city_friend_party);
		waitForRows(list, 10);
		View first = rows(list).getView(0, null, list);
		assertEquals("KTV", text(first, R.id.type));

		// The second page adds the 3 seeded parties, giving 13, with each meet type shown as its
		// name.
		tapFooter(list);
		waitForRows(list, 13);
		View last = rows(list).getView(12, null, list);
		assertEquals("周末爬香山", text(last, R.id.title));
		assertEquals("旅游", text(last, R.id.type));
		assertEquals("浏览20次", text(last, R.id.glance));
		assertEquals("2026-12-18", text(last, R.id.date));
		assertEquals("吃饭", text(rows(list).getView(10, null, list), R.id.type));

		tapFooter(list);
		// A third footer tap finds nothing more and toasts 已全部加载.
		waitForToast("已全部加载");
	}

	@Test
	public void partiesPageOnAfterFailedLoads() throws Exception {
		loginAs("1");
		addRows("parties", "meet_id", 10, "title", "more", "meet_type", "5");
		MainActivity main = openTab();
		// The endpoint fails before rb_meet is pressed, so the first page request fails.
		failEndpoint(Urls.MEETLIST);
		click(main, R.id.rb_meet);
		settle();
		// page 1 and the next page fail; with the server back the next page comes as page 2
		ListView list = (ListView) main.findViewById(R.id.city_friend_party);
		pullUp(list);
		settle();
		StubServer.shared().failing.clear();
		pullUp(list);
		// The ten added parties make up page 1, so a page of 3 can only be page 2.
		waitForRows(list, 3);
	}

	@Test
	public void chooseCity() throws Exception {
		loginAs("1");
		// with the server down each picker says so
		failEndpoint(Urls.PROVINCEINFO);
		failEndpoint(Urls.CITY);
		failEndpoint(Urls.DISTRICT);
		// All three pickers are built while their endpoints fail, and they toast the same text.
		// settle lets the remaining requests finish before the endpoints are cleared.
		Robolectric.buildActivity(CityFriendProvince.class).setup();
		Robolectric.buildActivity(CityFriendCity.class, new Intent().putExtra("code", "440000")).setup();
		Robolectric.buildActivity(CityFriendArea.class, new Intent().putExtra("code", "440100")).setup();
		waitForToast("网络连接失败");
		settle();
		StubServer.shared().failing.clear();
		// The tab starts in 北京市. The geocoder is switched to 广州 before picking, so the chosen name
		// resolves there.
		locateAt(39.9087, 116.3975, "北京市", "东城区");
		MainActivity main = openTab();
		locateAt(23.1260, 113.3600, "广州市", "天河区");
		click(main, R.id.city);
		Intent toProvince = nextStarted(main);
		CityFriendProvince province = Robolectric.buildActivity(CityFriendProvince.class, toProvince).setup().get();
		ListView provinces = (ListView) province.findViewById(R.id.province);
		waitForRows(provinces, 4);
		// The province list holds four seeded entries, and 广东省 at index 3 passes its code 440000
		// on.
		assertEquals("广东省", rows(provinces).getItem(3));
		provinces.performItemClick(null, 3, 3);
		Intent toCity = nextStarted(province);
		assertEquals("440000", toCity.getStringExtra("code"));

		CityFriendCity city = Robolectric.buildActivity(CityFriendCity.class, toCity).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.province);
		waitForRows(cities, 2);
		cities.performItemClick(null, 0, 0);
		// Picking a city sets result 110. The province screen takes that result and finishes, and
		// the main screen then receives the province screen's result intent.
		assertEquals(110, shadowOf(city).getResultCode());
		shadowOf(province).receiveResult(toCity, 110, shadowOf(city).getResultIntent());
		assertTrue(province.isFinishing());
		shadowOf(main).receiveResult(toProvince, 0, shadowOf(province).getResultIntent());

		assertEquals("广州市", text(main.getWindow().getDecorView(), R.id.city_location));
		assertEquals("广州市", pref(Pkey.CITY));
		ListView list = (ListView) main.findViewById(R.id.city_friend_cf);
		waitForRows(list, 1);
		// The geocoder's latitude 23.1260 is stored as "23.126", since a double's string form
		// drops the trailing zero.
		assertEquals("23.126", pref(Pkey.Latitude));
		assertEquals("天河区/181米内", text(rows(list).getView(0, null, list), R.id.location));

		// 天津市 has no city list: it is geocoded as it is, and the list follows it
		locateAt(39.0842, 117.2009, "天津市", "和平区");
		// One post near the 天津 position, so the list there has a row in 和平区.
		store.table("posts").add(JSON.parseObject("{msg_id:'106',user_id:'2',content:'五大道骑行',pics:[],lat:39.1166,lng:117.1999,"
				+ "district:'和平区',add_time:'2026-12-14 09:00:00',browsernum:0}"));
		click(main, R.id.city);
		toProvince = nextStarted(main);
		province = Robolectric.buildActivity(CityFriendProvince.class, toProvince).setup().get();
		provinces = (ListView) province.findViewById(R.id.province);
		waitForRows(provinces, 4);
		// Entry 1 has no city list, so the province screen returns code 4 itself and the main
		// screen geocodes the name.
		provinces.performItemClick(null, 1, 1);
		assertEquals(4, shadowOf(province).getResultCode());
		shadowOf(main).receiveResult(toProvince, 4, shadowOf(province).getResultIntent());
		settle();
		assertEquals("天津市", text(main.getWindow().getDecorView(), R.id.city_location));
		assertEquals("39.0842", pref(Pkey.Latitude));
		waitFor(() -> rows(list).getCount() > 0 && text(rows(list).getView(0, null, list), R.id.location).startsWith("和平区/"));
	}

	@Test
	public void relocate() throws Exception {
		loginAs("1");
		locateAt(39.9087, 116.3975, "北京市", "东城区");
		final MainActivity main = openTab();
		final ListView list = (ListView) main.findViewById(R.id.city_friend_cf);
		// Three seeded posts lie near the 北京 position.
		waitForRows(list, 3);
		// 广州市 chosen, then 重新定位 in 成都, where nobody has posted
		click(main, R.id.city);
		locateAt(23.1260, 113.3600, "广州市", "天河区");
		// The result intent is built by hand with just a "city" extra.
		shadowOf(main).receiveResult(nextStarted(main), 0, new Intent().putExtra("city", "广州市"));
		waitForRows(list, 1);
		locateAt(30.6586, 104.0647, "成都市", "锦江区");
		// local starts locating again with a toast. Nobody has posted near 成都, so the list empties
		// and 暂无数据 is shown.
		click(main, R.id.local);
		assertEquals("正在定位...", lastToast());
		waitForToast("暂无数据");
		assertEquals("成都市", text(main.getWindow().getDecorView(), R.id.city_location));
		assertEquals(0, rows(list).getCount());
		assertEquals("30.6586", pref(Pkey.Latitude));
		assertEquals("锦江区", pref(Pkey.district));
		// and again in 北京: the rows are those near the fix
		locateAt(39.9087, 116.3975, "北京市", "东城区");
		click(main, R.id.local);
		// The rows must be those near the new position: three, the first one in 东城区.
		waitFor(() -> rows(list).getCount() == 3 && text(rows(list).getView(0, null, list), R.id.location).startsWith("东城区/"));
	}
}
