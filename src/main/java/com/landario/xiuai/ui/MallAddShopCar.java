/*
 * Lets the user pick colour, size and quantity for one product, then either adds it to the cart or
 * starts checkout. The colour and size lists come from the static fields of MallGoodListDetails,
 * so that screen must fill them first. When either list is null, no buttons are built and color
 * and size stay null, so "add" only warns. A "flag" extra of "shopcar" posts to Urls.ADDSHORCAR;
 * any other flag puts a one-item list in the static goodinfo and opens MallSettleActivity.
 * Quantity is kept between 1 and the "inventory" extra.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.landario.xiuai.utils.TitleController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MallAddShopCar extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * Mirrors the shop_sum text; every change writes both, so they stay equal.
	 */
	private int number;
	String color;
	String size;
	DecimalFormat decimalFormat;
	private LinearLayout colorBtnRoot;
	// 尺寸
	private LinearLayout sizeBtnRoot;
	MallShoppingCarBean bean = new MallShoppingCarBean();
	/**
	 * Passes the chosen item to MallSettleActivity through a static field rather than the Intent;
	 * each "buy" replaces the list with a new one-item list.
	 */
	public static ArrayList<MallShoppingCarBean> goodinfo;

	private ArrayList<String> sizes, colors;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.fragment_mall_create_order_select);
	}

	@Override
	public void initData() {
		// The pattern has no required integer digit, so 12 formats as "12.00" and 0.5 as ".50".
		decimalFormat = new DecimalFormat(".00");
	}

	@Override
	public void initView() {
		colorBtnRoot = (LinearLayout) findViewById(R.id.color_layout);
		sizeBtnRoot = (LinearLayout) findViewById(R.id.size_layout);
		mq = new MQuery(this);
		// The starting quantity is parsed from the layout's initial text, which must be an
		// integer.
		number = Integer.parseInt(mq.id(R.id.shop_sum).getText());

		new TitleController(this).setLClick(this).setTitle("加入购物车")
				.hideRText();
		// The "flag" extra must be present; it selects the button label here and the action in
		// onClick.
		if (this.getIntent().getStringExtra("flag").equals("shopcar")) {
			mq.id(R.id.add).text("加入购物车").clicked(this);
			mq.id(R.id.tv_title).text("加入购物车");
		} else {
			mq.id(R.id.tv_title).text("立即购买");
			mq.id(R.id.add).text("立即购买").clicked(this);
		}
		mq.id(R.id.jia).clicked(this);
		mq.id(R.id.jian).clicked(this);
		sizes = MallGoodListDetails.sizes;
		colors = MallGoodListDetails.colors;
		mq.id(R.id.tv_goodName).text(this.getIntent().getStringExtra("good_name"));
		mq.id(R.id.order_img).image(this.getIntent().getStringExtra("good_pic"));
		// The "good_price" extra must parse as a double, or valueOf throws.
		mq.id(R.id.tv_goodprice).text(
				decimalFormat
						.format(Double.valueOf(this.getIntent().getStringExtra(
								"good_price"))));
		if (sizes == null || colors == null) {
			return;
		} else {
			initColorBtn();
			initSizeBtn();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.jian:
			// Quantity never drops below 1.
			if (number == 1) {
				T.showMessage(MallAddShopCar.this, "不能再少啦");
			} else {
				number--;
				mq.id(R.id.shop_sum).text(number + "");
			}
			break;
		case R.id.jia:
			// Increments first and rolls back when the stock limit is exceeded. With inventory 3,
			// a tap at 3 gives 4 > 3, so it reverts to 3. A missing extra defaults to 0, so even 1
			// → 2 is refused.
			number++;
			if (number > this.getIntent().getIntExtra("inventory", 0)) {
				number--;
				T.showMessage(MallAddShopCar.this, "亲,库存不足啊");
			} else {
				mq.id(R.id.shop_sum).text(number + "");
			}
			break;
		case R.id.add:
			// Building the buttons preselects the first entry, so these are null only when a list
			// was null or empty.
			if (color == null || size == null) {
				T.showMessage(MallAddShopCar.this, "你还没选择颜色尺寸");
			} else {
				if (this.getIntent().getStringExtra("flag").equals("shopcar")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accessToken",
							SPUtils.getPrefString(MallAddShopCar.this, "token",
									""));
					map.put("good_id", this.getIntent()
							.getStringExtra("good_id"));
					// Quantity is sent as the displayed text, which matches number.
					map.put("good_num", mq.id(R.id.shop_sum).getText());
					map.put("color_name", color);
					map.put("size_name", size);
					mq.request().setParams(map)
							.byPost(Urls.ADDSHORCAR, this);
				} else {
					Intent intent = new Intent(MallAddShopCar.this,
							MallSettleActivity.class);
					intent.putExtra("flag", "buys");
					intent.putExtra("goodnum", mq.id(R.id.shop_sum).getText());
					goodinfo = new ArrayList<MallShoppingCarBean>();
					bean.setColor_name(color);
					// The "good_id" extra must be numeric for Integer.valueOf.
					bean.setGood_id(Integer.valueOf(this.getIntent()
							.getStringExtra("good_id")));
					bean.setGood_name(this.getIntent().getStringExtra(
							"good_name"));
					// bean is the single field instance, so repeated taps overwrite its values in
					// place.
					bean.setGood_num(mq.id(R.id.shop_sum).getText());
					bean.setGood_pic(this.getIntent().getStringExtra(
							"good_pic"));
					bean.setPreferential_price(this.getIntent()
							.getStringExtra("good_price"));
					bean.setSize_name(size);
					goodinfo.add(bean);
					intent.putExtra("good_id",
							this.getIntent().getStringExtra("good_id"));
					startActivity(intent);
				}
			}
			break;
		}
	}

	public void initColorBtn() {
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 10, 0, 10);
		linearLayout.setLayoutParams(lp);
		// Final, so the click listeners can walk every button in the group.
		final Button[] Btn = new Button[colors.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);
		for (int i = 0; i < Btn.length; i++) {
			Btn[i] = new Button(this);
			Btn[i].setId(i + 2000);
			Btn[i].setTextColor(getResources().getColor(R.color.gg));
			Btn[i].setText(colors.get(i));
			Btn[i].setPadding(10, 10, 10, 10);
			Btn[i]
					.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_nor);
			Btn[i].setLayoutParams(layoutParams);

			linearLayout.addView(Btn[i]);
			linearLayout.setPadding(10, 0, 5, 0);

			// The tag holds the button's index; the listener compares tags to find the tapped
			// button.
			Btn[i].setTag(i);
			
			// Runs on every pass and re-marks the first button, so after the loop the first colour
			// is selected and stored in color.
			try {
				Btn[0].setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_down);
				color = Btn[0].getText().toString();
			} catch (Exception e) {
				
			}
			Btn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 获取按钮里面的Tag
					int k = (Integer) v.getTag();
					// Highlights the tapped button and resets the rest, so exactly one colour is
					// marked and color holds its text.
					for (int j = 0; j < Btn.length; j++) {
						// 判断值是否等于点击的值是则选带颜色
						if (k == (Integer) Btn[j].getTag()) {
							Btn[j]
									.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_down);
							color = Btn[j].getText().toString();
						} else {
							Btn[j]
									.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_nor);
						}
					}

				}
			});

		}
		colorBtnRoot.addView(linearLayout);
	}

	/**
	 * Builds the size group the same way as initColorBtn, from sizes, with a bottom margin of 10
	 * on each button and the first size preselected.
	 */
	public void initSizeBtn() {
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 10, 0, 10);
		linearLayout.setLayoutParams(lp);
		final Button[] Btn = new Button[sizes.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 10);
		for (int i = 0; i < Btn.length; i++) {
			Btn[i] = new Button(this);
			Btn[i].setId(i + 2000);
			Btn[i].setTextColor(getResources().getColor(R.color.gg));
			Btn[i].setText(sizes.get(i));
			Btn[i].setPadding(10, 10, 10, 10);
			Btn[i]
					.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_nor);
			Btn[i].setLayoutParams(layoutParams);

			linearLayout.addView(Btn[i]);

			Btn[i].setTag(i);

			
			try {
				Btn[0].setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_down);
				size = Btn[0].getText().toString();
			} catch (Exception e) {
				 
			}
			Btn[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int k = (Integer) v.getTag();
					for (int j = 0; j < Btn.length; j++) {
						if (k == (Integer) Btn[j].getTag()) {
						
							Btn[j]
									.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_down);
							size = Btn[j].getText().toString();
						} else {
							Btn[j]
									.setBackgroundResource(R.drawable.mall_makeorder_colorandsize_btn_nor);
						}
					}

				}
			});
		}
		// Unlike initColorBtn, the row padding is set once after the loop.
		linearLayout.setPadding(10, 0, 5, 0);
		sizeBtnRoot.addView(linearLayout);
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,String flag) {
		// Success toasts and closes the screen. On failure, only the server message "账号异地登录！" is
		// handled: it sends the user to the login screen.
		if (NetResult.isSuccess(MallAddShopCar.this, success, object, error)) {
			T.showMessage(MallAddShopCar.this, "加入购物车成功");
			finish();
		}else {
			if (NetResult.getMsg(object).equals("账号异地登录！")) {
				T.showMessage(MallAddShopCar.this, "请重新登录");
				ActivityJump.toLogin(MallAddShopCar.this);
			}
		}
	}
}
