/*
 * Shows one shop item's detail page and lets the user add it to the cart, buy it, or toggle it as
 * collected. Each resume clears the image and name lists and posts a detail request.
 * onAccessComplete dispatches on the request flag. "detail" fills the image carousel, texts, HTML
 * description, collect icon and recommendation carousel, then records the item in the local
 * FinalDb history. "collect" and "del_collect" flip is_collected and the icon. The cart and buy
 * taps both open MallAddShopCar with fields cached from the last detail response, and differ only
 * in the "flag" extra.
 */
package com.landario.xiuai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.GoodInfo;
import com.landario.xiuai.entitys.MallRecommeGood;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.ScreenUtil;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.ImgnagViewPager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

public class MallGoodListDetails extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

	private WebView webView;
	private com.landario.xiuai.utils.ImgnagViewPager viewPager;
	private MQuery mq;
	private ArrayList<Object> list;
	private ArrayList<Object> rec_list;
	/**
	 * Recommended items from the last detail response, in the same order as rec_list and nameList,
	 * so a carousel position indexes it directly. It is static, so whichever detail page loads
	 * last overwrites it.
	 */
	public static ArrayList<MallRecommeGood> list2;
	private ImgnagViewPager pager;
	private FinalDb db;
	private TextView old_price;
	private ArrayList<String> nameList;
	/**
	 * Sizes and colors of the current item, replaced by fresh lists on each detail response and
	 * left empty when the response lacks that array.
	 */
	public static ArrayList<String> sizes;
	public static ArrayList<String> colors;
	String good_id;
	String good_info;
	String preferential_price;
	/**
	 * "1" means collected. Any other value (null, "0") means not collected, and a tap on the
	 * collect icon then sends an add request.
	 */
	String is_collected=null;
	/**
	 * Stock count from the detail response; 0 until it arrives, and also 0 when the field is
	 * missing, since getIntValue returns 0 for an absent key.
	 */
	int inventory=0;
	String good_price;
	String good_name;
	String rec_good_id;
	/**
	 * First image URL of good_pics; passed to MallAddShopCar and stored in the history row.
	 */
	String goodPic;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_good_list_details);
	}

	@Override
	public void initData() {
		// ".00" keeps two decimals with no forced integer digit: 12.5 shows "12.50", and 0.5 shows
		// ".50".
		decimalFormat = new DecimalFormat(".00");
	}

	DecimalFormat decimalFormat;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.add_shopcar).clicked(this);
		mq.id(R.id.buy).clicked(this);
		mq.id(R.id.iv_collect).clicked(this);
		// 动态设置图片轮播图的高度为 屏幕的宽度
		viewPager = (com.landario.xiuai.utils.ImgnagViewPager) findViewById(R.id.imgnagViewPager2);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager
				.getLayoutParams();
		params.height = ScreenUtil.getScreenWidth(this);
		viewPager.setLayoutParams(params);
		pager = (ImgnagViewPager) findViewById(R.id.rec_ivp);
		list = new ArrayList<Object>();
		rec_list = new ArrayList<Object>();
		nameList = new ArrayList<String>();
		new TitleController(this).showLImg().setTitle("商品详情")
				.setRImg(R.drawable.mall_list_skirt_shoppingcart).setRClick(this)
				.setLClick(this);
		old_price = (TextView) findViewById(R.id.good_old_price);
		// setFlags replaces the paint's flags, so anti-aliasing is set again together with the
		// strike-through on the original price.
		old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// good_id comes only from the launching intent and is sent with every request here; the
		// recommendation carousel relaunches this screen with another good_id.
		good_id = getIntent().getStringExtra("good_id");
		webView = (WebView) findViewById(R.id.webview);
		WebSettings set = webView.getSettings();
		// The description HTML from good_info is rendered with JavaScript on; wide viewport plus
		// overview mode scale the page to the screen width.
		set.setJavaScriptEnabled(true);
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		db = FinalDb.create(this);
		pager.setOnclick(new ImgnagViewPager.OnItemClick() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(MallGoodListDetails.this,
						MallGoodListDetails.class);
				// position indexes list2, which is built in the same order as the carousel's
				// rec_list.
				intent.putExtra("good_id", list2.get(position).getGood_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// The detail handler appends to list, rec_list and nameList, so they are emptied before
		// each reload; otherwise every resume would repeat the images and names.
		if (rec_list != null) {
			rec_list.clear();
			nameList.clear();
			list.clear();
		}
		postParams();
		super.onResume();
	}

	public void postParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		map.put("good_id", good_id);
		// The reply comes back in onAccessComplete with flag "detail".
		mq.request().showDialog(false).setFlag("detail").setParams(map)
				.byPost(Urls.GOODDETAIL, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.layout_right:
			// The login prompt shows only when the "islogin" pref is false and
			// MyFragmentRegister.templogin is true; in every other case the action goes ahead. The
			// same test guards add_shopcar, buy and iv_collect.
			if (!SPUtils.getPrefBoolean(this, "islogin", false)&&MyFragmentRegister.templogin) {
				T.showMessage(this, "请先登陆");
			}else{
				// 跳转购物车列表
				ActivityJump.toShopCar(this);
			}
			break;
		case R.id.add_shopcar:
			if (!SPUtils.getPrefBoolean(this, "islogin", false)&&MyFragmentRegister.templogin) {
				T.showMessage(this, "请先登陆");
			}else{
				Intent intent = new Intent(this, MallAddShopCar.class);
				// These extras come from the last detail response, so before it arrives they are
				// null and inventory is 0. Both buttons send preferential_price under the
				// "good_price" key.
				intent.putExtra("good_price", preferential_price);
				intent.putExtra("inventory", inventory);
				intent.putExtra("good_name", good_name);
				intent.putExtra("good_id", good_id);
				intent.putExtra("good_pic", goodPic);
				intent.putExtra("flag", "shopcar");
				startActivity(intent);
			}
			break;
		case R.id.buy:
			if (!SPUtils.getPrefBoolean(this, "islogin", false)&&MyFragmentRegister.templogin) {
				T.showMessage(this, "请先登陆");
			}else{
				Intent intent2 = new Intent(this, MallAddShopCar.class);
				intent2.putExtra("inventory", inventory);
				intent2.putExtra("good_name", good_name);
				intent2.putExtra("good_price", preferential_price);
				intent2.putExtra("good_pic", goodPic);
				intent2.putExtra("good_id", good_id);
				intent2.putExtra("flag", "buy");
				startActivity(intent2);
			}
			break;
		case R.id.iv_collect:// 收藏
			if (!SPUtils.getPrefBoolean(this, "islogin", false)&&MyFragmentRegister.templogin) {
				T.showMessage(this, "请先登陆");
			}else{
				// Toggle: "1" sends a delete and returns at once, any other value sends an add.
				if ("1".equals(is_collected)) {
					// 如果是取消收藏
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
					map.put("good_id", good_id);
					// The reply arrives with flag "del_collect", whose success handler clears
					// is_collected so the next tap adds again.
					mq.request().setFlag("del_collect").setParams(map)
					.byPost(Urls.DELETECOLLECT, this);
					return;
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
					map.put("good_id", good_id);
					// 如果是添加收藏
					mq.request().setFlag("collect").setParams(map)
					.byPost(Urls.COLLECTGOOD, this);
				}
			}
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean s, String obj, VolleyError error,
			String flag) {
		// flag names the request: "detail" comes from postParams, and "collect" and "del_collect"
		// come from the collect icon.
		if (flag.equals("detail")) {
			if (NetResult.isSuccess(this, s, obj, error)) {
				JSONObject json = JSONObject.parseObject(obj);
				JSONObject data = json.getJSONObject("data");
				JSONArray jsarr = data.getJSONArray("good_pics");
				JSONArray size = data.getJSONArray("sizes");
				JSONArray color = data.getJSONArray("colors");
				// New lists on each response, so sizes and colors from an earlier item never mix
				// in.
				sizes=new ArrayList<String>();
				colors=new ArrayList<String>();
				if (size!=null) {
					for (int i = 0; i < size.size(); i++) {
						sizes.add(size.getString(i));
					}
				}
				if (color!=null) {
					for (int i = 0; i < color.size(); i++) {
						colors.add(color.getString(i));
					}
				}
				

				// Images append to list, which onResume empties first; goodPic is always set to
				// the first image.
				if (jsarr != null) {
					for (int i = 0; i < jsarr.size(); i++) {
						list.add(jsarr.getString(i));
						goodPic = jsarr.getString(0);
						viewPager.setimsges(list, 0);
					}
				}
				inventory = data.getIntValue("inventory");
				good_name = data.getString("good_name");
				good_price = data.getString("good_price");
				preferential_price = data.getString("preferential_price");
				good_info = data.getString("good_info");
				is_collected = data.getString("is_collected");

				// 根据是否收藏显示不同的收藏图标
				if (is_collected != null) {
					if (is_collected.equals("1")) {
						mq.id(R.id.iv_collect).image(
								R.drawable.mall_list_skirt_fav_down);
					} else {
						mq.id(R.id.iv_collect).image(R.drawable.mall_list_skirt_fav);
					}
				} else {
					mq.id(R.id.iv_collect).image(R.drawable.mall_list_skirt_fav);
				}
				if (good_info != null) {
					webView.loadDataWithBaseURL(null, good_info, "text/html",
							"utf-8", null);
				}

				String sales_num = data.getString("sales_num");
				mq.id(R.id.good_name).text(good_name);
				mq.id(R.id.preferential_price).text(
						decimalFormat.format(Double.valueOf(preferential_price)));// 设置优惠后的价格
				mq.id(R.id.good_old_price).text(
						"￥" + Double.valueOf(good_price));// 设置原价
				mq.id(R.id.sales_num).text(sales_num + "件");
				JSONArray recom = data.getJSONArray("recommend_good");
				if (recom != null) {
					// list2, rec_list and nameList are filled from the same array, so index i
					// matches across the parsed beans, the picture URLs and the names. rec_good_id
					// ends up holding the last item's id.
					list2 = (ArrayList<MallRecommeGood>) JSONObject.parseArray(
							recom.toJSONString(), MallRecommeGood.class);
					for (int i = 0; i < recom.size(); i++) {
						JSONObject js = recom.getJSONObject(i);
						rec_list.add(js.getString("good_pic"));
						rec_good_id = list2.get(i).getGood_id();
						nameList.add(list2.get(i).getGood_name());
					}
					pager.setimsges(rec_list, nameList, 0);
				} else {
					// Without a recommend_good array, the recommendation carousel is hidden.
					pager.setVisibility(View.GONE);
				}
				// 数据获取完后把商品存入本地数据库，已存在的不重复保存
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
				String date = sDateFormat.format(new Date());
				GoodInfo info = new GoodInfo();
				info.setDate(date);
				info.setGoodName(good_name);
				info.setGoodSum(sales_num);
				info.setGoodPrice(good_price);
				info.setPreferential_price(preferential_price);
				info.setImg(goodPic);
				info.setGoodId(good_id);
				// The loop stops at the first saved row with the same goodId and saves only on
				// reaching the last row without a match. With rows A, B and good_id C, j=0 does
				// not match and j=1 is the last row, so C is saved. With good_id A, the loop stops
				// at j=0.
				List<GoodInfo> savedGoods = db.findAll(GoodInfo.class);
				if (savedGoods.size() != 0) {
					for (int j = 0; j < savedGoods.size(); j++) {
						if (good_id.equals(savedGoods.get(j).getGoodId())) {
							break;
						} else if (j == savedGoods.size() - 1) {
							db.save(info);
						}
					}
				} else {
					db.save(info);
				}
			}
		} else if (flag.equals("collect")) {
			if (NetResult.isSuccess(this, s, obj, error)) {
				T.showMessage(this, "收藏成功");
				mq.id(R.id.iv_collect).image(R.drawable.mall_list_skirt_fav_down);
				is_collected = "1";
			} else {
				// A failed add leaves is_collected and the icon unchanged and shows the server's
				// message.
				T.showMessage(this, NetResult.getMsg(obj));
			}
		} else if (flag.equals("del_collect")) {
			// A failed delete shows nothing and keeps the collected state and icon.
			if (NetResult.isSuccess(this, s, obj, error)) {
				T.showMessage(this, "删除收藏成功");
				mq.id(R.id.iv_collect).image(R.drawable.mall_list_skirt_fav);
				is_collected = null;
			}
		}
	}

}
