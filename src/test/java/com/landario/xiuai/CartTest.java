/*
 * Tests adding a good to the cart from its details screen, and the cart screen's totals, row
 * edits, deletes and settle step, against the stub store. fromDetails opens a details screen,
 * waits for the good to load, and builds the MallAddShopCar it starts. cartRow puts rows straight
 * into the store's carts table before the cart screen loads them. row lays the list out so its
 * child views exist, and totals are read as the screen's TextView text.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.adapter.MallShoppingCarAdapter;
import com.landario.xiuai.entitys.MallShoppingCarBean;
import com.landario.xiuai.ui.MallAddShopCar;
import com.landario.xiuai.ui.MallGoodListDetails;
import com.landario.xiuai.ui.MallSettleActivity;
import com.landario.xiuai.ui.MallShoppingCar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Add goods to the cart, and the cart with its sum, deleting and settling. */
public class CartTest extends AppTestCase {

	/** Opens a seeded good's details, taps add_shopcar or buy and opens the MallAddShopCar it starts. */
	static MallAddShopCar fromDetails(String goodId, int button) throws Exception {
		final MallGoodListDetails details = Robolectric.buildActivity(MallGoodListDetails.class,
				new Intent().putExtra("good_id", goodId)).setup().get();
		// The button is tapped only after good_name shows text, that is, after the good's reply
		// has been handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(details, R.id.good_name).length() > 0;
			}
		});
		click(details, button);
		Intent intent = nextStarted(details);
		// Both the add_shopcar and buy buttons must start MallAddShopCar.
		assertEquals(MallAddShopCar.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MallAddShopCar.class, intent).setup().get();
	}

	/**
	 * Adds a carts row owned by user 1, in colour 红色 and size S. It returns the row so callers can
	 * change it.
	 */
	static JSONObject cartRow(AppTestCase test, int carId, String goodId, int num) {
		JSONObject car = new JSONObject();
		car.put("car_id", carId);
		car.put("user_id", "1");
		car.put("good_id", goodId);
		car.put("good_num", num);
		car.put("color_name", "红色");
		car.put("size_name", "S");
		test.store.table("carts").add(car);
		return car;
	}

	/** Row i of a list, laid out. */
	static View row(ListView list, int i) {
		// A ListView creates row views only when laid out. At an exact 480x4000 every row here
		// fits, so the child index is the header count plus i minus the first visible position;
		// with no header and the first row visible, i = 1 is child 1.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		};
	}

	static Callable<Boolean> finishing(final android.app.Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void addToCart() throws Exception {
		loginAs("1");
		JSONObject good = store.find("goods", "good_id", "101");
		// A stock of 5 caps the quantity checked below.
		good.put("inventory", 5);
		MallAddShopCar add = fromDetails("101", R.id.add_shopcar);
		assertEquals("加入购物车", text(add, R.id.tv_title));
		assertEquals("129.00", text(add, R.id.tv_goodprice));
		// jian at the starting quantity of 1 is refused with a toast. The two jia taps then raise
		// the quantity to 3.
		click(add, R.id.jian);
		assertEquals("不能再少啦", lastToast());
		click(add, R.id.jia);
		click(add, R.id.jia);
		// The first child of color_layout holds the colour options, and the second option is the
		// one stored as 黑色.
		ViewGroup colors = (ViewGroup) ((ViewGroup) add.findViewById(R.id.color_layout)).getChildAt(0);
		colors.getChildAt(1).performClick();
		click(add, R.id.add);
		waitFor(finishing(add));
		assertEquals("加入购物车成功", lastToast());
		List<JSONObject> carts = store.table("carts");
		assertEquals(1, carts.size());
		assertEquals("101", carts.get(0).getString("good_id"));
		assertEquals(3, carts.get(0).getIntValue("good_num"));
		assertEquals("黑色", carts.get(0).getString("color_name"));
		assertEquals("S", carts.get(0).getString("size_name"));

		// the cart holds no more than the stock (5)
		MallAddShopCar more = fromDetails("101", R.id.add_shopcar);
		// Adding another 3 on top of 3 in the cart would make 6, more than the stock of 5, so the
		// add is refused and the row stays at 3.
		click(more, R.id.jia);
		click(more, R.id.jia);
		((ViewGroup) ((ViewGroup) more.findViewById(R.id.color_layout)).getChildAt(0)).getChildAt(1).performClick();
		click(more, R.id.add);
		waitForToast("库存不足");
		assertEquals(3, carts.get(0).getIntValue("good_num"));

		// goods without colours and sizes can't be chosen
		good.put("colors", new ArrayList<String>());
		// With an empty colours list there is nothing to select, so add refuses.
		MallAddShopCar none = fromDetails("101", R.id.add_shopcar);
		click(none, R.id.add);
		assertEquals("你还没选择颜色尺寸", lastToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cartSumDeleteAndSettle() throws Exception {
		loginAs("1");
		// list2 is static in the adapter and can carry rows from earlier tests, so it is cleared
		// first.
		MallShoppingCarAdapter.list2.clear();
		cartRow(this, 7001, "101", 2);
		cartRow(this, 7002, "104", 1);
		final MallShoppingCar car = Robolectric.buildActivity(MallShoppingCar.class).setup().get();
		final ListView list = (ListView) car.findViewById(R.id.shop_car);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		// Totals: 2 × 129 for good 101 plus 1 × 99 for good 104 gives 357.0, and 2 + 1 gives 3
		// items.
		assertEquals("357.0", text(car, R.id.tv_pricesum));
		assertEquals("3", text(car, R.id.goods_sum));
		// the row total reads on one line on the default screen
		settle();
		// The native graphics mode makes text measured for real, so the line count, read after
		// settle, is meaningful.
		assertEquals(1, ((TextView) list.getChildAt(0).findViewById(R.id.shop_price_sum)).getLineCount());

		// unselect the skirt, buy two of them, select it again
		View skirt = row(list, 1);
		// Unselecting the second row takes 99 off, giving 258.0.
		skirt.findViewById(R.id.sel).performClick();
		assertEquals("258.0", text(car, R.id.tv_pricesum));
		// Adding one on the unselected row makes its own total 2 × 99 = 198.0. Selecting it again
		// gives 258 + 198 = 456.0 and 2 + 2 = 4 items.
		row(list, 1).findViewById(R.id.add).performClick();
		assertEquals("198.0", text(row(list, 1), R.id.shop_price_sum));
		row(list, 1).findViewById(R.id.sel).performClick();
		assertEquals("456.0", text(car, R.id.tv_pricesum));
		assertEquals("4", text(car, R.id.goods_sum));

		// delete the skirt; a delete started on the other row before the reply leaves that row
		row(list, 0).findViewById(R.id.sel).performClick();
		row(list, 1).findViewById(R.id.sel).performClick();
		row(list, 1).findViewById(R.id.delete).performClick();
		// The dialog's cancel id confirms the delete of row 1. A delete on row 0 is then started
		// before the reply arrives, and only 7002 may leave the store and the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		row(list, 0).findViewById(R.id.delete).performClick();
		waitForToast("删除成功");
		assertEquals(1, store.table("carts").size());
		assertEquals(1, list.getCount());
		assertEquals(7001, ((MallShoppingCarBean) list.getItemAtPosition(0)).getCar_id());

		// Two select_all taps leave nothing selected, so settle refuses. A third selects the
		// remaining row 7001, which starts settling with 2 items and 2 × 129 = 258.0.
		click(car, R.id.select_all);
		click(car, R.id.select_all);
		click(car, R.id.settle);
		assertEquals("您还没有选择商品", lastToast());
		click(car, R.id.select_all);
		click(car, R.id.settle);
		Intent settle = nextStarted(car);
		assertEquals(MallSettleActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals("2", settle.getStringExtra("goodnum"));
		assertEquals("258.0", settle.getStringExtra("pricesum"));
	}

	@Test
	public void cartCountsCentsUnderCommaLocale() throws Exception {
		loginAs("1");
		// A price with cents checks how decimals are formatted and parsed.
		store.find("goods", "good_id", "104").put("preferential_price", "99.25");
		cartRow(this, 7002, "104", 1);
		Locale locale = Locale.getDefault();
		// Under the German locale the row shows "99,25". The total must still count it as 99.25
		// and print it with a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			MallShoppingCar car = Robolectric.buildActivity(MallShoppingCar.class).setup().get();
			ListView list = (ListView) car.findViewById(R.id.shop_car);
			waitFor(rows(list, 1));
			assertEquals("99,25", text(row(list, 0), R.id.shop_price_sum));
			row(list, 0).findViewById(R.id.sel).performClick();
			assertEquals("0.0", text(car, R.id.tv_pricesum));
			row(list, 0).findViewById(R.id.sel).performClick();
			assertEquals("99.25", text(car, R.id.tv_pricesum));
		} finally {
			// Restored in finally so later tests in the same JVM keep the original default locale.
			Locale.setDefault(locale);
		}
	}
}
