/*
 * Walks the shop's order flow under Robolectric against the shared stub store. It covers settling
 * a purchase from goods details or the cart, and adding and choosing addresses through the
 * province, city and area pickers. It also places and pays an order and works the three tabs of my
 * orders. Rows are seeded straight into store tables, and the text, row and finishing helpers come
 * from CartTest. Each started screen is built from nextStarted, and picker results are handed back
 * with receiveResult innermost first.
 */
package com.landario.xiuai;

import static com.landario.xiuai.CartTest.finishing;
import static com.landario.xiuai.CartTest.row;
import static com.landario.xiuai.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.adapter.MallShoppingCarAdapter;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.CityFriendArea;
import com.landario.xiuai.ui.CityFriendCity;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.MallAddAddress;
import com.landario.xiuai.ui.MallAddShopCar;
import com.landario.xiuai.ui.MallAddress;
import com.landario.xiuai.ui.MallCreateOrder;
import com.landario.xiuai.ui.MallSettleActivity;
import com.landario.xiuai.ui.MallShoppingCar;
import com.landario.xiuai.ui.MyOrderActivity;
import com.landario.xiuai.ui.MyOrderDetails;
import com.landario.xiuai.ui.PaySuccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import pay.OnlinePay;
import stubserver.StubServer;

/** Settling with an address, placing and paying an order, my orders. */
public class OrderTest extends AppTestCase {

	/**
	 * Inserts an address row for user 1 with a fresh id from store.nextId; isDefault is kept as a
	 * string, "1" for the default address.
	 */
	private JSONObject address(String name, String isDefault) {
		JSONObject row = new JSONObject();
		row.put("address_id", store.nextId());
		row.put("user_id", "1");
		row.put("link_man", name);
		row.put("telphone", "13900000001");
		row.put("zip_code", "100000");
		row.put("province", "北京市");
		row.put("city", "北京市");
		row.put("area", "朝阳区");
		row.put("address_detail", "建国路1号");
		row.put("is_default", isDefault);
		store.table("addresses").add(row);
		return row;
	}

	/**
	 * Inserts an order of user 1 with one goods row of two items at 59, matching the stored
	 * order_price 118. order_no is a fixed prefix followed by the id. type decides which tab lists
	 * the order, as myOrders shows with tags "0", "1" and "2".
	 */
	private JSONObject order(String id, String type, int payType) {
		JSONObject good = new JSONObject();
		good.put("good_id", "501");
		good.put("good_name", "蕾丝睡衣");
		good.put("good_pic", "");
		good.put("color_name", "红色");
		good.put("size_name", "S");
		good.put("good_num", "2");
		good.put("preferential_price", 59);
		JSONObject order = new JSONObject();
		order.put("user_id", "1");
		order.put("link_man", "小雨");
		order.put("order_id", id);
		order.put("order_no", "2026121500000" + id);
		order.put("order_time", "2026-12-15 10:00:00");
		order.put("order_type", type);
		order.put("pay_type", payType);
		order.put("order_price", "118");
		order.put("telephone", "13900000001");
		order.put("address", "北京市朝阳区建国路1号");
		order.put("privilege", "0");
		order.put("remark", "");
		order.put("goods", new JSONArray().fluentAdd(good));
		store.table("orders").add(order);
		return order;
	}

	private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}

	/**
	 * Counts only adapter rows, leaving out header and footer views, so the count equals the
	 * number of items listed.
	 */
	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
			}
		};
	}

	/** Taps row i of a picker once its rows are in; the screen it starts, if any. */
	private static Intent pick(Activity picker, int rows, int i) throws Exception {
		// Province, city and area screens all use the list id R.id.province; the rows are waited
		// for before the tap so the click hits loaded data, and i is passed as both position and
		// id.
		ListView list = (ListView) picker.findViewById(R.id.province);
		waitFor(rows(list, rows));
		list.performItemClick(null, i, i);
		return nextStarted(picker);
	}

	/** Adds an address through MallAddAddress, its region picked as 北京市 北京市 朝阳区, or as 天津市 alone. */
	private void addAddress(MallAddress list, String name, int saveButton, boolean tianjin) throws Exception {
		click(list, R.id.addres);
		MallAddAddress add = Robolectric.buildActivity(MallAddAddress.class, nextStarted(list)).setup().get();
		type(add, R.id.eceiver, name);
		type(add, R.id.phonenumber, "13900000001");
		type(add, R.id.postcode, "100000");
		type(add, R.id.address, "建国路1号");
		click(add, R.id.select_province);
		Intent toProvince = nextStarted(add);
		CityFriendProvince province = Robolectric.buildActivity(CityFriendProvince.class, toProvince).setup().get();
		// Row 0 of the four provinces gives 北京市 and row 1 gives 天津市; for 天津市 the province screen's
		// own result goes straight back to the add screen.
		Intent toCity = pick(province, 4, tianjin ? 1 : 0);
		if (!tianjin) {
			CityFriendCity city = Robolectric.buildActivity(CityFriendCity.class, toCity).setup().get();
			Intent toArea = pick(city, 1, 0);
			CityFriendArea area = Robolectric.buildActivity(CityFriendArea.class, toArea).setup().get();
			pick(area, 2, 1);
			// Results travel back innermost first: the area's result goes to the city screen,
			// whose result then goes to the province screen, which builds the full region text
			// asserted below.
			shadowOf(city).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
			shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		}
		shadowOf(add).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
		assertEquals(tianjin ? "天津市" : "北京市北京市朝阳区", text(add, R.id.area));
		click(add, saveButton);
		waitFor(finishing(add));
	}

	@Test
	public void settleWithChosenAddress() throws Exception {
		loginAs("1");
		store.find("goods", "good_id", "101").put("preferential_price", 12.3);
		MallAddShopCar buy = CartTest.fromDetails("101", R.id.buy);
		assertEquals("立即购买", text(buy, R.id.tv_title));
		// The count starts at one and each jia adds one, giving the three that the price sum below
		// relies on.
		click(buy, R.id.jia);
		click(buy, R.id.jia);
		click(buy, R.id.add);
		ActivityController<MallSettleActivity> settling = Robolectric.buildActivity(MallSettleActivity.class, nextStarted(buy)).setup();
		MallSettleActivity settle = settling.get();
		// User 1 has no address yet, so the settle screen reports it while still listing the
		// single goods row.
		waitForToast("请添加收货地址");
		assertEquals(1, ((ListView) settle.findViewById(R.id.goods_details)).getCount());
		// three at 12.3, in money
		assertEquals("￥36.90", text(settle, R.id.price_sum));

		click(settle, R.id.more_address);
		Intent toAddress = nextStarted(settle);
		// The settle screen is paused and stopped while the address list is in front, and later
		// restarted before it receives the result, in the order the platform uses.
		settling.pause().stop();
		ActivityController<MallAddress> choosing = Robolectric.buildActivity(MallAddress.class, toAddress).setup();
		MallAddress address = choosing.get();
		ListView list = (ListView) address.findViewById(R.id.dl);
		addAddress(address, "小雨", R.id.addtoaddress, false);
		// Resuming the address list makes it reload from the store, which is how each new address
		// appears in the list.
		choosing.pause().resume();
		waitFor(rows(list, 1));
		addAddress(address, "阿杰", R.id.addtoaddress, true);
		choosing.pause().resume();
		waitFor(rows(list, 2));
		assertEquals("小雨", text(row(list, 0), R.id.receiver));
		assertEquals("设为默认", text(row(list, 1), R.id.setDefault));

		// make the second default: it comes first; then choose the other one
		row(list, 1).findViewById(R.id.setDefault).performClick();
		waitForToast("设置成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "阿杰".equals(text(row(list, 0), R.id.receiver));
			}
		});
		// The 天津市 address is stored with an empty area and is now the default in the store.
		assertEquals("1", store.find("addresses", "link_man", "阿杰").getString("is_default"));
		assertEquals("天津市", store.find("addresses", "link_man", "阿杰").getString("province"));
		assertEquals("", store.find("addresses", "link_man", "阿杰").getString("area"));
		// Tapping the second row, now the non-default address, sets result code 101 with the
		// chosen address for the settle screen.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(101, shadowOf(address).getResultCode());

		settling.restart();
		shadowOf(settle).receiveResult(toAddress, 101, shadowOf(address).getResultIntent());
		settling.resume();
		settle();
		// The chosen address replaces the default on the settle screen and carries on into the
		// create-order screen.
		assertEquals("小雨", text(settle, R.id.link_man));
		click(settle, R.id.settle);
		MallCreateOrder create = Robolectric.buildActivity(MallCreateOrder.class, nextStarted(settle)).setup().get();
		assertEquals("小雨", text(create, R.id.receiver));
	}

	@Test
	public void placeAndPayFromCart() throws Exception {
		loginAs("1");
		// list2 is a static list in MallShoppingCarAdapter that outlives earlier tests in the same
		// JVM, so it is cleared before the cart is seeded.
		MallShoppingCarAdapter.list2.clear();
		CartTest.cartRow(this, 7001, "101", 2);
		// A default address lets the settle screen fill in the receiver without a visit to the
		// address list.
		address("小雨", "1");
		MallShoppingCar car = Robolectric.buildActivity(MallShoppingCar.class).setup().get();
		waitFor(rows((ListView) car.findViewById(R.id.shop_car), 1));
		click(car, R.id.settle);
		MallSettleActivity settle = Robolectric.buildActivity(MallSettleActivity.class, nextStarted(car)).setup().get();
		waitFor(shows(settle, R.id.link_man, "小雨"));
		click(settle, R.id.settle);

		MallCreateOrder create = Robolectric.buildActivity(MallCreateOrder.class, nextStarted(settle)).setup().get();
		// Creating the screen places the order, so the test first waits on the store table and
		// then on the order number shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.table("orders").size() == 1;
			}
		});
		JSONObject order = store.table("orders").get(0);
		waitFor(shows(create, R.id.order_no, order.getString("order_no")));
		assertEquals("258", order.getString("order_price"));
		assertEquals("0", order.getString("order_type"));
		// Placing the order empties the carts table and leaves the order at order_type 0.
		assertEquals(0, store.table("carts").size());

		// With OnlinePay not set to paid, the online path reports the payment unfinished and the
		// order stays at type 0.
		click(create, R.id.alipay);
		assertEquals("支付未完成", lastToast());
		assertEquals("0", order.getString("order_type"));

		click(create, R.id.pay);
		// PaySuccess is started before the store changes, so pay_type 2 is waited for after the
		// success screen is checked.
		PaySuccess success = Robolectric.buildActivity(PaySuccess.class, nextStarted(create)).setup().get();
		assertEquals("下单成功", text(success, R.id.success));
		assertEquals("55", enlarged(success));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.getIntValue("pay_type") == 2;
			}
		});
		assertEquals("1", order.getString("order_type"));
		click(success, R.id.backToFirst);
		assertEquals(MainActivity.class.getName(), nextStarted(success).getComponent().getClassName());
	}

	/** The characters of the success message shown enlarged. */
	private static String enlarged(Activity activity) {
		// Joins the text under every AbsoluteSizeSpan in the order getSpans returns them; a
		// message without such spans gives an empty string.
		Spanned shown = (Spanned) ((TextView) activity.findViewById(R.id.yanhuo)).getText();
		String chars = "";
		for (AbsoluteSizeSpan span : shown.getSpans(0, shown.length(), AbsoluteSizeSpan.class)) {
			chars += shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span));
		}
		return chars;
	}

	/** The list of an order tab; null while the tab is not shown. */
	private static ListView tab(FragmentActivity activity, String tag) {
		// Fragments are looked up by the tags "0", "1" and "2" of the three tabs; the tab must
		// already have been added, or findFragmentByTag gives null and this throws.
		View view = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
		return view == null ? null : (ListView) view.findViewById(R.id.order);
	}

	/** Shows an order tab and waits until it lists this many orders, without a pull. */
	private static ListView showTab(FragmentActivity activity, int tabId, String tag, int count) throws Exception {
		click(activity, tabId);
		// Both the view and the count are read again on every poll, since a tab's view may not
		// exist until the tab has been shown.
		waitFor(() -> tab(activity, tag) != null && rows(tab(activity, tag), count).call());
		return tab(activity, tag);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myOrders() throws Exception {
		loginAs("1");
		// Four orders, one of each type 0 and 2 and two of type 1 with pay types 1 and 2, so the
		// paid tab starts with two rows.
		JSONObject unpaid = order("9001", "0", 0);
		JSONObject other = order("9004", "1", 1);
		JSONObject paid = order("9002", "1", 2);
		order("9003", "2", 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		settle();
		Thread.sleep(350);
		click(main, R.id.my_order);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, nextStarted(main)).setup().get();
		ListView unpaidList = showTab(orders, R.id.obligation, "0", 1);
		assertEquals(unpaid.getString("order_no"), text(row(unpaidList, 0), R.id.order_number));
		assertEquals("去付款", text(row(unpaidList, 0), R.id.btn));
		showTab(orders, R.id.finish_paid, "2", 1);

		// confirm receipt: the finished tab lists it at once; a tap on the other row before the reply keeps that row
		ListView paidList = showTab(orders, R.id.account_paid, "1", 2);
		assertEquals("货到付款", text(row(paidList, 0), R.id.pay_way));
		// The first row's dialog is answered through its R.id.cancel view; once the reply arrives,
		// the order seeded with pay type 2 has moved to type 2 and only the other order remains.
		row(paidList, 0).findViewById(R.id.btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		row(paidList, 1).findViewById(R.id.btn).performClick();
		waitForToast("确认成功");
		waitFor(rows(paidList, 1));
		assertEquals(other.getString("order_no"), text(row(paidList, 0), R.id.order_number));
		assertEquals("2", paid.getString("order_type"));
		ListView finishedList = showTab(orders, R.id.finish_paid, "2", 2);

		// details of a finished order, every goods row shown, then delete it
		assertEquals("删除", text(row(finishedList, 0), R.id.btn));
		// Tapping the finished row starts MyOrderDetails with an order_id extra, which is used
		// below to check the deletion.
		row(finishedList, 0).performClick();
		Intent toDetails = nextStarted(orders);
		MyOrderDetails details = Robolectric.buildActivity(MyOrderDetails.class, toDetails).setup().get();
		waitFor(shows(details, R.id.order_type, "已完成"));
		settle();
		AdapterView<?> goods = (AdapterView<?>) details.findViewById(R.id.order_list);
		assertEquals(1, goods.getChildCount());
		// The goods row must be laid out with a positive height, and x2 comes from the seeded
		// good_num.
		assertTrue(goods.getChildAt(0).getHeight() > 0);
		assertEquals("x2", text(goods.getChildAt(0), R.id.goods_amount));
		click(details, R.id.del_order);
		// Here too the dialog's R.id.cancel view is the one that leads to the deletion and the
		// screen finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		waitFor(finishing(details));
		assertNull(store.find("orders", "order_id", toDetails.getStringExtra("order_id")));

		// pay the unpaid one again, online
		unpaidList = showTab(orders, R.id.obligation, "0", 1);
		row(unpaidList, 0).findViewById(R.id.btn).performClick();
		MallCreateOrder create = Robolectric.buildActivity(MallCreateOrder.class, nextStarted(orders)).setup().get();
		assertEquals(unpaid.getString("order_no"), text(create, R.id.order_no));
		// setPaid(true) makes the online payment succeed; it is reset in finally so that later
		// tests see the unpaid default.
		OnlinePay.setPaid(true);
		try {
			click(create, R.id.alipay);
			waitFor(finishing(create));
		} finally {
			OnlinePay.setPaid(false);
		}
		// A successful online payment updates the seeded record in place, setting order_type 1 and
		// pay_type 1.
		assertEquals("1", unpaid.getString("order_type"));
		assertEquals(1, unpaid.getIntValue("pay_type"));
		PaySuccess success = Robolectric.buildActivity(PaySuccess.class, nextStarted(create)).setup().get();
		assertEquals("成功支付", text(success, R.id.success));
		assertEquals("3", enlarged(success));
	}

	@Test
	public void orderTabsPageOnAfterFailedLoads() throws Exception {
		loginAs("1");
		// Ids 810 to 842 give 33 orders, and i % 3 spreads them 11 to each of types 0, 1 and 2.
		for (int i = 10; i < 43; i++) {
			order("8" + i, "" + (i % 3), 2);
		}
		int[] tabIds = { R.id.obligation, R.id.account_paid, R.id.finish_paid };
		// Failing before the activity is created makes the load started by setup fail as well.
		failEndpoint(Urls.MYORDER);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		for (int t = 0; t < 3; t++) {
			// page 1 and the next page fail; with the server back the next page comes as page 2
			failEndpoint(Urls.MYORDER);
			click(orders, tabIds[t]);
			settle();
			// Tab t has tag "t"; the last view of its adapter is clicked to ask for the next page,
			// once while failing and once after failing is cleared.
			ListView list = tab(orders, "" + t);
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			settle();
			StubServer.shared().failing.clear();
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			waitFor(rows(list, 1));
		}
	}
}
