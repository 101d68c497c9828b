/*
 * Drives one order from display to payment. initView either shows an existing order from extras,
 * or shows the cart goods and saved address and posts CREATEORDER; the reply fills order_no, which
 * both pay buttons require. Online payment calls OnlinePay.pay with goods price plus postage and,
 * when it returns PAID, posts AFFIRPAY. Only a successful report moves on to PaySuccess. The
 * static SNAP_VELOCITY is reset in initData and set for each outcome, so PaySuccess can read it
 * after this activity has finished.
 */
package com.landario.xiuai.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MallShoppingCarBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import pay.OnlinePay;

/**
 * 提交订单/付款。
 * 从结算页进来(无 order_no): 用 MallSettleActivity.list 的商品和 "address" 偏好里的地址生成订单(CREATEORDER)，
 * 回复给出订单号和时间。从"我的订单"去付款进来: 订单已存在，order_no、order_time、order_price、good_attr 由 extras 带入。
 * 货到付款 -> PaySuccess (由它上报 pay_type 2)；在线支付成功 -> 上报 pay_type 1 后到 PaySuccess。
 */
public class MallCreateOrder extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	// 1 只在在线支付成功之后；PaySuccess 据此显示"成功支付"
	public static int SNAP_VELOCITY = 0;

	private MQuery mq;
	/**
	 * Empty until it comes from the extras or from the create reply. Both pay buttons refuse while
	 * it is empty.
	 */
	private String order_no;
	// 商品总价(不含邮费)
	private double price;
	// 在线支付已付但还没上报成功时为 true，再点只重报
	private boolean paid;
	/**
	 * "0.##" drops trailing zeros: 68.0 shows as "68" and 12.5 as "12.5".
	 */
	private DecimalFormat df = new DecimalFormat("0.##");

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_create_order);
	}

	@Override
	public void initData() {
		// Reset on every entry, so a value left by an earlier order is not read as paid.
		SNAP_VELOCITY = 0;
	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("确认订单").hideRText().setLClick(this);
		mq = new MQuery(this);
		mq.id(R.id.pay).clicked(this);
		mq.id(R.id.alipay).clicked(this);
		order_no = getIntent().getStringExtra("order_no");
		if (!TextUtil.isEmpty(order_no)) {
			// 待付款订单再次付款
			price = toDouble(getIntent().getStringExtra("order_price"));
			mq.id(R.id.creat_order_norms).text(getIntent().getStringExtra("good_attr"));
			mq.id(R.id.order_no).text(order_no);
			mq.id(R.id.order_time).text(getIntent().getStringExtra("order_time"));
			showPrice();
		} else {
			ArrayList<MallShoppingCarBean> goods = MallSettleActivity.list;
			SharedPreferences share = getSharedPreferences("address", MODE_PRIVATE);
			showAddress(share);
			showGoods(goods);
			showPrice();
			// Goods and address are shown before the checks, so the screen shows whatever is saved
			// even when no order is created. In that case order_no stays empty.
			if (goods == null || goods.size() == 0) {
				T.showMessage(this, "您还没有选择商品");
			} else if (TextUtil.isEmpty(share.getString("name", ""))) {
				T.showMessage(this, "请添加收货地址");
			} else {
				createOrder(goods, share);
			}
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static double toDouble(String s) {
		try {
			// Null, empty or non-numeric text gives 0.
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	// 满68包邮，否则8元(同 MyOrderDetails)
	private double postage() {
		// The postage depends only on the goods total. For example, 67.9 gives 8 and 68 gives 0.
		return price >= 68 ? 0 : 8;
	}

	public void showAddress(SharedPreferences share) {
		mq.id(R.id.receiver).text(share.getString("name", ""));
		mq.id(R.id.phoneNumber).text(share.getString("tel", ""));
		mq.id(R.id.detailAddress).text(share.getString("province", "")
				+ share.getString("city", "") + share.getString("area", "")
				+ share.getString("address", ""));
	}

	public void showGoods(ArrayList<MallShoppingCarBean> goods) {
		StringBuilder names = new StringBuilder();
		StringBuilder norms = new StringBuilder();
		price = 0;
		if (goods != null) {
			for (int i = 0; i < goods.size(); i++) {
				MallShoppingCarBean bean = goods.get(i);
				if (i > 0) {
					names.append("\n");
					norms.append("\n");
				}
				// Each good gets one line, for example "name x2", with its 规格 line built the same
				// way in norms.
				names.append(str(bean.getGood_name())).append(" x").append(str(bean.getGood_num()));
				norms.append("规格: ").append(str(bean.getColor_name())).append("/")
						.append(str(bean.getSize_name()));
				// Adds preferential_price times good_num for each good. For example, two of 30
				// plus one of 10 gives 70.
				price += toDouble(bean.getPreferential_price()) * toDouble(bean.getGood_num());
			}
		}
		// ActivityJump.toCreateOrder 带来的总价优先
		String price_sum = getIntent().getStringExtra("price_sum");
		if (!TextUtil.isEmpty(price_sum)) {
			// When price_sum is present it replaces the sum just computed, so the displayed total
			// and the order_price sent are both price_sum.
			price = toDouble(price_sum);
		}
		mq.id(R.id.good_type).text(names.toString());
		mq.id(R.id.creat_order_norms).text(norms.toString());
	}

	public void showPrice() {
		mq.id(R.id.good_price).text("￥" + df.format(price));
		mq.id(R.id.order_post).text(df.format(postage()) + "元");
	}

	// 生成订单
	public void createOrder(ArrayList<MallShoppingCarBean> goods, SharedPreferences share) {
		JSONArray arr = new JSONArray();
		for (MallShoppingCarBean bean : goods) {
			JSONObject good = new JSONObject();
			good.put("good_id", bean.getGood_id() + "");
			good.put("good_num", str(bean.getGood_num()));
			good.put("color_name", str(bean.getColor_name()));
			good.put("size_name", str(bean.getSize_name()));
			// 0 表示直接购买，不是购物车里的
			good.put("car_id", bean.getCar_id() + "");
			arr.add(good);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// The whole goods list is sent JSON-encoded as one form field.
		map.put("goods", arr.toJSONString());
		map.put("link_man", share.getString("name", ""));
		map.put("telphone", share.getString("tel", ""));
		map.put("address", share.getString("province", "") + share.getString("city", "")
				+ share.getString("area", "") + share.getString("address", ""));
		map.put("zip_code", share.getString("zipcode", ""));
		// order_price is the goods total without postage, while the online payment amount adds
		// postage.
		map.put("order_price", df.format(price));
		mq.request().setFlag("create").setParams(map).byPost(Urls.CREATEORDER, this);
	}

	// 在线支付成功后上报支付状态
	public void reportPaid() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// pay_type 1 marks online payment. Cash on delivery reports 2 from PaySuccess.
		map.put("order_no", order_no);
		map.put("pay_type", "1");
		mq.request().setFlag("paystatus").setParams(map).byPost(Urls.AFFIRPAY, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.pay:
			// 货到付款: 支付状态(pay_type 2)由 PaySuccess 上报
			if (TextUtil.isEmpty(order_no)) {
				T.showMessage(this, "订单未生成");
				break;
			}
			// SNAP_VELOCITY is cleared so PaySuccess shows this order as unpaid.
			SNAP_VELOCITY = 0;
			ActivityJump.toPaySuccess(this, order_no);
			finish();
			break;
		case R.id.alipay:
			if (TextUtil.isEmpty(order_no)) {
				T.showMessage(this, "订单未生成");
				break;
			}
			if (paid) {
				// OnlinePay is not called again, so a second tap cannot charge twice.
				reportPaid();
				break;
			}
			// For example, a price of 60 sends "68" (60 + 8 postage), and a price of 70 sends
			// "70".
			String result = OnlinePay.pay(order_no, df.format(price + postage()));
			// Only an exact PAID counts. Any other result, null included, leaves paid false.
			if (OnlinePay.PAID.equals(result)) {
				paid = true;
				SNAP_VELOCITY = 1;
				reportPaid();
			} else {
				SNAP_VELOCITY = 0;
				T.showMessage(this, "支付未完成");
			}
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("create")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject data = JSONObject.parseObject(object).getJSONObject("data");
				if (data != null) {
					// From here on the pay buttons have an order number to use.
					order_no = data.getString("order_no");
					mq.id(R.id.order_no).text(order_no);
					mq.id(R.id.order_time).text(data.getString("order_time"));
				}
			}
		} else if (flag.equals("paystatus")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				// Reached only after the server confirms. A failed report leaves paid true, so the
				// next tap only reports again.
				SNAP_VELOCITY = 1;
				ActivityJump.toPaySuccess(this, order_no);
				finish();
			}
		}
	}
}
