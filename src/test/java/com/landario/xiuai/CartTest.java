package com.landario.xiuai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.adapter.MallShoppingCarAdapter;
import com.landario.xiuai.ui.MallAddShopCar;
import com.landario.xiuai.ui.MallGoodListDetails;
import com.landario.xiuai.ui.MallSettleActivity;
import com.landario.xiuai.ui.MallShoppingCar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs: add goods to the cart, and the cart with its sum, deleting and settling. */
public class CartTest extends AppTestCase {

	/** A goods row as the mall's seed has it. */
	static JSONObject good(AppTestCase test, String id, String name, double price) {
		JSONObject good = new JSONObject();
		good.put("good_id", id);
		good.put("category_id", "1");
		good.put("good_name", name);
		good.put("good_pic", "");
		good.put("good_price", String.valueOf(price * 2));
		good.put("preferential_price", price);
		good.put("colors", Arrays.asList("红色", "黑色"));
		good.put("sizes", Arrays.asList("S", "M"));
		good.put("inventory", 5);
		test.store.table("goods").add(good);
		return good;
	}

	/** The intent the goods details screen sends to MallAddShopCar. */
	static Intent toAddShopCar(JSONObject good, String flag) {
		MallGoodListDetails.colors = new ArrayList<String>(good.getJSONArray("colors").toJavaList(String.class));
		MallGoodListDetails.sizes = new ArrayList<String>(good.getJSONArray("sizes").toJavaList(String.class));
		Intent intent = new Intent();
		intent.putExtra("good_price", good.getString("preferential_price"));
		intent.putExtra("inventory", good.getIntValue("inventory"));
		intent.putExtra("good_name", good.getString("good_name"));
		intent.putExtra("good_id", good.getString("good_id"));
		intent.putExtra("good_pic", good.getString("good_pic"));
		intent.putExtra("flag", flag);
		return intent.setClassName("com.landario.xiuai", MallAddShopCar.class.getName());
	}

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
		JSONObject good = good(this, "501", "蕾丝睡衣", 59);
		MallAddShopCar add = Robolectric.buildActivity(MallAddShopCar.class, toAddShopCar(good, "shopcar")).setup().get();
		assertEquals("加入购物车", text(add, R.id.tv_title));
		click(add, R.id.jian);
		assertEquals("不能再少啦", lastToast());
		click(add, R.id.jia);
		click(add, R.id.jia);
		ViewGroup colors = (ViewGroup) ((ViewGroup) add.findViewById(R.id.color_layout)).getChildAt(0);
		colors.getChildAt(1).performClick();
		click(add, R.id.add);
		waitFor(finishing(add));
		assertEquals("加入购物车成功", lastToast());
		List<JSONObject> carts = store.table("carts");
		assertEquals(1, carts.size());
		assertEquals(3, carts.get(0).getIntValue("good_num"));
		assertEquals("黑色", carts.get(0).getString("color_name"));
		assertEquals("S", carts.get(0).getString("size_name"));

		// the cart holds no more than the stock (5)
		MallAddShopCar more = Robolectric.buildActivity(MallAddShopCar.class, toAddShopCar(good, "shopcar")).setup().get();
		click(more, R.id.jia);
		click(more, R.id.jia);
		((ViewGroup) ((ViewGroup) more.findViewById(R.id.color_layout)).getChildAt(0)).getChildAt(1).performClick();
		click(more, R.id.add);
		waitForToast("库存不足");
		assertEquals(3, carts.get(0).getIntValue("good_num"));

		// goods without colours and sizes can't be chosen
		good.put("colors", new ArrayList<String>());
		MallAddShopCar none = Robolectric.buildActivity(MallAddShopCar.class, toAddShopCar(good, "shopcar")).setup().get();
		click(none, R.id.add);
		assertEquals("你还没选择颜色尺寸", lastToast());
	}

	@Test
	public void cartSumDeleteAndSettle() throws Exception {
		loginAs("1");
		MallShoppingCarAdapter.list2.clear();
		good(this, "501", "蕾丝睡衣", 59);
		good(this, "502", "香薰蜡烛", 30);
		cartRow(this, 7001, "501", 2);
		cartRow(this, 7002, "502", 1);
		final MallShoppingCar car = Robolectric.buildActivity(MallShoppingCar.class).setup().get();
		final ListView list = (ListView) car.findViewById(R.id.shop_car);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		assertEquals("148.0", text(car, R.id.tv_pricesum));
		assertEquals("3", text(car, R.id.goods_sum));

		// unselect the candle, buy two of them, select it again
		View candle = row(list, 1);
		candle.findViewById(R.id.sel).performClick();
		assertEquals("118.0", text(car, R.id.tv_pricesum));
		row(list, 1).findViewById(R.id.add).performClick();
		assertEquals("60.0", text(row(list, 1), R.id.shop_price_sum));
		row(list, 1).findViewById(R.id.sel).performClick();
		assertEquals("178.0", text(car, R.id.tv_pricesum));
		assertEquals("4", text(car, R.id.goods_sum));

		// delete the candle
		row(list, 1).findViewById(R.id.sel).performClick();
		row(list, 1).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		waitForToast("删除成功");
		assertEquals(1, store.table("carts").size());
		assertEquals(1, list.getCount());

		click(car, R.id.select_all);
		click(car, R.id.select_all);
		click(car, R.id.settle);
		assertEquals("您还没有选择商品", lastToast());
		click(car, R.id.select_all);
		click(car, R.id.settle);
		Intent settle = nextStarted(car);
		assertEquals(MallSettleActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals("2", settle.getStringExtra("goodnum"));
		assertEquals("118.0", settle.getStringExtra("pricesum"));
	}
}
