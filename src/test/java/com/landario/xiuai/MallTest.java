/*
 * Covers the shopping side of the app under Robolectric: the mall tab with its categories and
 * banner, the goods list and grid with sorting and paging, goods details, favourites and browse
 * history. Lists are read through adapterOf and texts, which bind every row afresh from the
 * adapter, so the results do not depend on which rows are on screen. pull imitates a finger drag
 * to trigger footer loading, and waitFor conditions wait for network-driven changes. The
 * favourites live in the stub store's collects table; the browse history is kept on the device
 * through FinalDb.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.entitys.GoodInfo;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.FragmentMallGoodBanner;
import com.landario.xiuai.ui.MallGoodListDetails;
import com.landario.xiuai.ui.MallGoodsListActivity;
import com.landario.xiuai.ui.MyCollectActivity;
import com.landario.xiuai.ui.MyFragmentBrowseRecord;

import net.tsz.afinal.FinalDb;
import stubserver.Store;
import stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The mall tab, goods lists, goods details, favourites and the browse history. */
public class MallTest extends AppTestCase {

	/**
	 * Footer-wrapped lists are unwrapped, so counts and positions refer to data rows only.
	 */
	private static ListAdapter adapterOf(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of view id in each row the list's adapter binds. */
	private static List<String> texts(AdapterView<?> list, int id) {
		// A missing list or adapter gives an empty list instead of throwing, so waitForTexts keeps
		// waiting.
		List<String> out = new ArrayList<String>();
		ListAdapter a = list == null ? null : adapterOf(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each row is bound with no convertView, so every position gets its own fresh view
			// even if it is off screen.
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static void waitForTexts(final Activity a, final int listId, final int id, final String... expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts((AdapterView<?>) a.findViewById(listId), id).equals(Arrays.asList(expected));
			}
		});
	}

	private static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	private static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// The bound row carries the adapter's own listeners, so clicks on it behave like taps on
		// the real row.
		return adapterOf(list).getView(position, null, list);
	}

	/** Drags a finger over the view by dy pixels in steps, then lifts it. */
	private static void pull(View v, int dy) {
		// Ten moves of dy/10 each, 10 ms apart; with dy -300 the finger goes from y 400 through
		// 370 and 340 up to 100 and is lifted at 120 ms.
		long t = SystemClock.uptimeMillis();
		float y = 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	private MallGoodListDetails openDetails(String goodId, String name) throws Exception {
		MallGoodListDetails d = Robolectric.buildActivity(MallGoodListDetails.class, new Intent().putExtra("good_id", goodId)).setup().get();
		// Waiting for the name means the details request has returned before the caller goes on.
		waitForText(d, R.id.good_name, name);
		return d;
	}

	private boolean collected(String userId, String goodId) {
		// Scans the collects table for a row that links this user and this good.
		for (JSONObject c : store.table("collects")) {
			if (c.getString("user_id").equals(userId) && c.getString("good_id").equals(goodId)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mallTabShowsCategoriesAndBanner() throws Exception {
		loginAs("1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_mall);
		// The first category tab lists three categories; tab2 replaces them with two.
		waitForTexts(main, R.id.gv_item, R.id.category_name, "连衣裙", "T恤", "半身裙");
		click(main, R.id.tab2);
		waitForTexts(main, R.id.gv_item, R.id.category_name, "衬衫", "夹克");

		row(main, R.id.gv_item, 0).performClick();
		Intent toList = nextStarted(main);
		assertEquals(MallGoodsListActivity.class.getName(), toList.getComponent().getClassName());
		// The first category of tab2 carries id "21" to the goods list.
		assertEquals("21", toList.getStringExtra("category_id"));

		// the banner's pages: a category id opens its goods list, any other id a web page
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_activity);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the attached children must be 2, since the loop
				// clicks the attached page views.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2;
			}
		});
		List<String> opened = new ArrayList<String>();
		Intent toPage = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.ivp_image).performClick();
			Intent started = nextStarted(main);
			opened.add(started.getComponent().getClassName() + " " + started.getStringExtra("category_id"));
			// Only the page that opens a web page carries good_url; it is kept to build
			// FragmentMallGoodBanner.
			if (started.hasExtra("good_url")) {
				toPage = started;
			}
		}
		assertTrue(opened.contains(MallGoodsListActivity.class.getName() + " 11"));
		assertNotNull(toPage);
		FragmentMallGoodBanner page = Robolectric.buildActivity(FragmentMallGoodBanner.class, toPage).setup().get();
		// The web page loads the banner's file from the stub store's root.
		assertEquals(Store.root() + "files/banner_b.jpg",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void goodsListSortsSwitchesAndPages() throws Exception {
		Intent in = new Intent().putExtra("category_id", "11");
		MallGoodsListActivity a = Robolectric.buildActivity(MallGoodsListActivity.class, in).setup().get();
		waitForTexts(a, R.id.goods_list, R.id.type, "碎花连衣裙", "蕾丝连衣裙", "针织长裙", "雪纺短裙");
		// The default 综合 order: prices are strings as stored, 129.00 to 99.00.
		assertEquals(Arrays.asList("129.00", "189.00", "219.00", "99.00"), texts((AdapterView<?>) a.findViewById(R.id.goods_list), R.id.price));

		// scrolled to the end, footer pulls load the second page, then nothing more
		ListView list = (ListView) a.findViewById(R.id.goods_list);
		// Selecting the last row first puts the list at its end, so the upward drag counts as a
		// load-more pull.
		list.setSelection(3);
		settle();
		pull((View) list.getParent(), -300);
		waitForTexts(a, R.id.goods_list, R.id.type, "碎花连衣裙", "蕾丝连衣裙", "针织长裙", "雪纺短裙", "丝绒礼服裙", "牛仔背带裙");
		list.setSelection(5);
		settle();
		pull((View) list.getParent(), -300);
		// A pull after the sixth item finds no third page and only shows this toast.
		waitForToast("已加载全部");

		click(a, R.id.latest);
		waitForTexts(a, R.id.goods_list, R.id.type, "蕾丝连衣裙", "丝绒礼服裙", "针织长裙", "碎花连衣裙");
		// 最热: most favourites first (seeded: 106 and 103 once each), then sales
		click(a, R.id.hot);
		// 106 and 103 come first with one favourite each, and the rest follow by sales.
		waitForTexts(a, R.id.goods_list, R.id.type, "牛仔背带裙", "针织长裙", "雪纺短裙", "碎花连衣裙");
		click(a, R.id.sale);
		waitForTexts(a, R.id.goods_list, R.id.type, "雪纺短裙", "碎花连衣裙", "牛仔背带裙", "针织长裙");

		// Waits past the click limit left by the previous click, so the first layout_right tap is
		// handled.
		Thread.sleep(350);
		click(a, R.id.layout_right);
		// a second tap within the click limit changes nothing
		click(a, R.id.layout_right);
		settle();
		assertTrue(a.findViewById(R.id.goods_list_small).isShown());
		assertFalse(a.findViewById(R.id.goods_list).isShown());
		// The grid layout turns the shop background white.
		assertEquals(a.getResources().getColor(R.color.white), ((ColorDrawable) a.findViewById(R.id.shop_layout).getBackground()).getColor());
		// the grid follows the checked 销量
		waitForTexts(a, R.id.goods_list_small, R.id.good_type, "雪纺短裙", "碎花连衣裙", "牛仔背带裙", "针织长裙");
		click(a, R.id.colligate);
		waitForTexts(a, R.id.goods_list_small, R.id.good_type, "碎花连衣裙", "蕾丝连衣裙", "针织长裙", "雪纺短裙");
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.goods_list_small);
		// The grid shows the old price as "￥199", while the details screen shows "￥199.0".
		assertEquals("￥199", texts(grid, R.id.old_price).get(0));
		// the grid's next page is added to the rows shown, not shown from the top again
		Object shown = grid.getAdapter();
		grid.setSelection(3);
		settle();
		pull((View) grid.getParent(), -300);
		waitForTexts(a, R.id.goods_list_small, R.id.good_type, "碎花连衣裙", "蕾丝连衣裙", "针织长裙", "雪纺短裙", "丝绒礼服裙", "牛仔背带裙");
		// The grid keeps its adapter, so page 2 is appended to the rows shown.
		assertSame(shown, grid.getAdapter());

		// a list opened after 销量 comes in the order it checks: 综合
		click(a, R.id.sale);
		a.finish();
		a = Robolectric.buildActivity(MallGoodsListActivity.class, in).setup().get();
		// A new screen starts with 综合 checked whatever sort the previous one left.
		assertTrue(((RadioButton) a.findViewById(R.id.colligate)).isChecked());
		waitForTexts(a, R.id.goods_list, R.id.type, "碎花连衣裙", "蕾丝连衣裙", "针织长裙", "雪纺短裙");
	}

	@Test
	public void goodsListsPageOnAfterFailedLoads() throws Exception {
		// Every goods-list request fails, including both first pages, so neither list shows rows.
		failEndpoint(Urls.GOODLIST);
		MallGoodsListActivity a = Robolectric.buildActivity(MallGoodsListActivity.class, new Intent().putExtra("category_id", "11")).setup().get();
		settle();
		// The drag goes to the list's parent, the view that reacts to pulls.
		View list = (View) a.findViewById(R.id.goods_list).getParent();
		pull(list, -300);
		settle();
		Thread.sleep(250);
		click(a, R.id.layout_right);
		View grid = (View) a.findViewById(R.id.goods_list_small).getParent();
		pull(grid, -300);
		settle();
		// the server is back: each list's next pull asks for page 2 again and shows it
		StubServer.shared().failing.clear();
		pull(grid, -300);
		// Only page 2's two goods show: page 1 never loaded, and the grid's page was not advanced
		// by the failed pull.
		waitForTexts(a, R.id.goods_list_small, R.id.good_type, "丝绒礼服裙", "牛仔背带裙");
		Thread.sleep(250);
		click(a, R.id.layout_right);
		pull(list, -300);
		// The list keeps its own page count apart from the grid, so it also asks for page 2 and
		// shows its two goods.
		waitForTexts(a, R.id.goods_list, R.id.type, "丝绒礼服裙", "牛仔背带裙");
	}

	@Test
	public void goodsDetailsCollectAndHistory() throws Exception {
		// not collected, said as "0"
		store.find("goods", "good_id", "101").put("is_collected", "0");
		MallGoodListDetails d = openDetails("101", "碎花连衣裙");
		click(d, R.id.iv_collect);
		assertEquals("请先登陆", lastToast());
		// The login happens after the screen is open; the later clicks see the new login without
		// reopening it.
		loginAs("1");
		assertEquals("129.00", ((TextView) d.findViewById(R.id.preferential_price)).getText().toString());
		assertEquals("￥199.0", ((TextView) d.findViewById(R.id.good_old_price)).getText().toString());
		assertEquals("320件", ((TextView) d.findViewById(R.id.sales_num)).getText().toString());
		// The description is rendered as HTML data, not loaded from a URL.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("纯棉面料"));
		ViewGroup pictures = (ViewGroup) d.findViewById(R.id.imgnagViewPager2);
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.vp_activity)).getAdapter().getCount());
		// recommended: the other goods of the category, two a page
		ViewGroup rec = (ViewGroup) d.findViewById(R.id.rec_ivp);
		ViewPager recPager = (ViewPager) rec.findViewById(R.id.vPager);
		// The four other goods of the category, two a page, make two recommendation pages.
		assertEquals(2, recPager.getAdapter().getCount());
		// The recommendation strip fills the window width.
		assertEquals(d.getWindow().getDecorView().getWidth(), rec.getChildAt(0).getWidth());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < recPager.getChildCount(); i++) {
			names.add(((TextView) recPager.getChildAt(i).findViewById(R.id.name)).getText().toString());
			names.add(((TextView) recPager.getChildAt(i).findViewById(R.id.name2)).getText().toString());
		}
		// Both names on each attached page are gathered, so all four other goods must appear.
		assertTrue(names.containsAll(Arrays.asList("蕾丝连衣裙", "针织长裙", "雪纺短裙", "丝绒礼服裙")));

		click(d, R.id.iv_collect);
		waitForToast("收藏成功");
		assertTrue(collected("1", "101"));
		click(d, R.id.iv_collect);
		// A second tap removes the favourite again.
		waitForToast("删除收藏成功");
		assertFalse(collected("1", "101"));

		// The visit was saved in the local FinalDb as one GoodInfo record with the good's id and
		// name.
		List<GoodInfo> seen = FinalDb.create(d).findAll(GoodInfo.class);
		assertEquals(1, seen.size());
		assertEquals("101", seen.get(0).getGoodId());
		assertEquals("碎花连衣裙", seen.get(0).getGoodName());
	}

	@Test
	public void favouritesListDeleteAndOpen() throws Exception {
		loginAs("1");
		for (String id : new String[] { "101", "104" }) {
			JSONObject c = new JSONObject();
			c.put("user_id", "1");
			c.put("good_id", id);
			c.put("add_time", "2026-12-01 10:00:00");
			store.table("collects").add(c);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		click(main, R.id.my_collect);
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class, nextStarted(main)).setup().get();
		// The two favourites of user 1 are listed as 104 then 101.
		waitForTexts(a, R.id.my_collect, R.id.collect_present, "雪纺短裙", "碎花连衣裙");

		row(a, R.id.my_collect, 1).performClick();
		// Row 1 opens the details of 101.
		assertEquals("101", nextStarted(a).getStringExtra("good_id"));

		row(a, R.id.my_collect, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		row(a, R.id.my_collect, 1).findViewById(R.id.delete).performClick();
		waitForToast("已取消收藏");
		assertEquals(Arrays.asList("碎花连衣裙"), texts((AdapterView<?>) a.findViewById(R.id.my_collect), R.id.collect_present));
		assertFalse(collected("1", "104"));
		assertTrue(collected("1", "101"));
	}

	@Test
	public void favouritesLoadMoreAfterFailures() throws Exception {
		for (int i = 0; i < 22; i++) {
			// i % 2 gives users 1 and 2 eleven rows each, and good ids cycle from 101 to 106; for
			// example, i = 7 gives user 2 and good 102.
			store.table("collects").add(JSON.parseObject("{user_id:'" + (1 + i % 2) + "',good_id:'10" + (1 + i % 6) + "'}"));
		}
		// the first page failed: a pull still shows the next one
		loginAs("1");
		failEndpoint(Urls.MYCOLLECT);
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.my_collect);
		waitForToast("网络连接失败");
		StubServer.shared().failing.clear();
		a.onLoadMore();
		// User 1 has eleven favourites, so page 2 holds one; that single row shows this pull asked
		// for page 2 after the failed first page.
		waitFor(() -> texts(list, R.id.collect_present).size() == 1);
		// a failed pull asks for the same page again (user 2 has 13)
		loginAs("2");
		a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final AdapterView<?> list2 = (AdapterView<?>) a.findViewById(R.id.my_collect);
		// The first page shows ten of user 2's favourites.
		waitFor(() -> texts(list2, R.id.collect_present).size() == 10);
		failEndpoint(Urls.MYCOLLECT);
		a.onLoadMore();
		settle();
		StubServer.shared().failing.clear();
		a.onLoadMore();
		// 13 rows, ten plus three, mean the retry after the failed pull fetched page 2 again.
		waitFor(() -> texts(list2, R.id.collect_present).size() == 13);
	}

	@Test
	public void browseHistoryNewestFirstDeleteAndKept() throws Exception {
		loginAs("1");
		Robolectric.buildActivity(MyFragmentBrowseRecord.class).setup();
		// An empty history is announced with a toast on opening.
		assertEquals("你还没有浏览记录哦", lastToast());
		openDetails("101", "碎花连衣裙");
		// The second visit comes later, so the history can place 104 before 101.
		Thread.sleep(1100);
		openDetails("104", "雪纺短裙");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		click(main, R.id.my_glance);
		Intent toRecord = nextStarted(main);
		ActivityController<MyFragmentBrowseRecord> c = Robolectric.buildActivity(MyFragmentBrowseRecord.class, toRecord).setup();
		MyFragmentBrowseRecord a = c.get();
		// Newest visit first: 104, then 101.
		assertEquals(Arrays.asList("雪纺短裙", "碎花连衣裙"), texts((AdapterView<?>) a.findViewById(R.id.my_browse), R.id.collect_present));

		row(a, R.id.my_browse, 0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("删除成功", lastToast());
		// The screen is destroyed and built again from the same Intent, so the list below is read
		// back from storage.
		c.pause().stop().destroy();

		a = Robolectric.buildActivity(MyFragmentBrowseRecord.class, toRecord).setup().get();
		// Only 101 is left in the stored history.
		assertEquals(Arrays.asList("碎花连衣裙"), texts((AdapterView<?>) a.findViewById(R.id.my_browse), R.id.collect_present));
		row(a, R.id.my_browse, 0).performClick();
		// Tapping a history row opens that good's details with its id.
		assertEquals("101", nextStarted(a).getStringExtra("good_id"));
	}
}
