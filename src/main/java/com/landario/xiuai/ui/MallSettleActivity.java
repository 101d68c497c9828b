/*
 * Settlement screen: lists the goods being paid for, shows the item count and total, and shows a
 * delivery address before opening MallCreateOrder. The goods come from one of two static lists,
 * chosen by the "flag" extra: MallAddShopCar.goodinfo for a direct purchase or
 * MallShoppingCarAdapter.list2 for the cart. The address is either the first one from the
 * address-list request or the one picked in MallAddress. Both paths write it to the "address"
 * shared preferences.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MallSettleAdapter;
import com.landario.xiuai.adapter.MallShoppingCarAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MallAddAddressBean;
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

public class MallSettleActivity extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;
	private ListView listView;
	double price_sum;
	/**
	 * Static reference to whichever goods list this screen shows, set in initView.
	 */
	public static ArrayList<MallShoppingCarBean> list;
	/**
	 * name stays null until an address is picked in MallAddress, and onResume uses that to decide
	 * on a reload; the fields below hold the rest of that pick.
	 */
	String name;
	String telphone;
	String detail_address;
	String zipcode;
	String province;
	String city;
	String area;
	private ArrayList<MallAddAddressBean> addresses;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_settle);
	}
	@Override
	public void initData() {
		
	}
	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("结算").hideRText().setLClick(this);
		mq = new MQuery(this);
		mq.id(R.id.more_address).clicked(this);
		mq.id(R.id.settle).clicked(this);
		listView = (ListView) findViewById(R.id.goods_details);
		// The "flag" extra must be present. Only "buys" takes the direct-purchase path; any other
		// value takes the cart path.
		if(getIntent().getStringExtra("flag").equals("buys")){//直接去购买
			list = MallAddShopCar.goodinfo;
			listView.setAdapter(new MallSettleAdapter(this, MallAddShopCar.goodinfo));
			// "goodnum" must be an integer string. Total is the first item's preferential price
			// times the count, e.g. 12.50 × 3 shows "￥37.50".
			double d = Integer.valueOf(getIntent().getStringExtra("goodnum"));
			price_sum = Double.valueOf(list.get(0).getPreferential_price())*d;
			mq.id(R.id.good_num).text(getIntent().getStringExtra("goodnum"));
			mq.id(R.id.price_sum).text("￥"+new DecimalFormat("0.00").format(price_sum));
		}else{
			// Cart path: the count and total arrive precomputed in the "goodnum" and "pricesum"
			// extras and are shown as given.
			list = MallShoppingCarAdapter.list2;
			listView.setAdapter(new MallSettleAdapter(this, MallShoppingCarAdapter.list2));
			mq.id(R.id.good_num).text(getIntent().getStringExtra("goodnum"));
			mq.id(R.id.price_sum).text("￥"+getIntent().getStringExtra("pricesum"));
		}
		mq.id(R.id.settle).clicked(this);
	}
	
	@Override
	protected void onResume() {
		// Addresses are fetched again on every resume, unless one was picked in MallAddress:
		// the reload would show the first address in its place.
		if (name == null) {
			getAddress();
		}
		super.onResume();
	}
	
	/**
	 * Shows only the first address of the last list response; a null or empty list leaves the
	 * fields as they are.
	 */
	public void updateAddress(){
		if (addresses!=null&&addresses.size()!=0) {
			mq.id(R.id.link_man).text(addresses.get(0).getLink_man());
			mq.id(R.id.telphone).text(addresses.get(0).getTelphone());
			mq.id(R.id.detailaddress).text(addresses.get(0).getAddress_detail());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.more_address:
			Intent intent = new Intent(this,MallAddress.class);
			// Request code 101 is matched in onActivityResult, which also requires result code
			// 101.
			startActivityForResult(intent, 101);
			break;
		case R.id.settle:
			Intent i = new Intent(this,MallCreateOrder.class);
			startActivity(i);
			break;
		}
	}

	public void getAddress(){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// Only page 1 of the address list is requested; onAccessComplete uses its first entry.
		param.put("page", "1");
		mq.request().setFlag("getdata").setParams(param).byPost(Urls.ADDRESSLIST, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other code pair, such as leaving MallAddress with the back key, changes nothing
		// here.
		if (requestCode==101&&resultCode==101) {
			mq.id(R.id.link_man).text(data.getStringExtra("name"));
			mq.id(R.id.telphone).text(data.getStringExtra("tel"));
			mq.id(R.id.detailaddress).text(data.getStringExtra("address"));
			name = data.getStringExtra("name");
			telphone = data.getStringExtra("tel");
			detail_address = data.getStringExtra("address");
			zipcode = data.getStringExtra("zipcode");
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			area = data.getStringExtra("area");
			// The pick is the order's address too (MallCreateOrder reads these prefs)
			SharedPreferences.Editor editor = getSharedPreferences("address", MODE_PRIVATE).edit();
			for (String key : new String[] { "name", "tel", "address", "province", "city", "area", "zipcode" }) {
				editor.putString(key, data.getStringExtra(key));
			}
			editor.commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAccessComplete(boolean s, String obj, VolleyError error,
			String flag) {
		// Only one request is sent from this screen, so every response takes this path and the
		// flag is not checked.
		if (NetResult.isSuccess(this, s, obj, error)) {
			JSONObject total = JSONObject.parseObject(obj);
			JSONArray jsarry = total.getJSONArray("addresses");
			// On success the "addresses" array must be present; the parsed list replaces the
			// previous addresses.
			addresses = (ArrayList<MallAddAddressBean>) JSONObject.parseArray(jsarry.toJSONString(), MallAddAddressBean.class);
			// An empty list is met like no address at all.
			if (addresses.isEmpty()) {
				T.showMessage(this, "请添加收货地址");
				return;
			}
			SharedPreferences share = this.getSharedPreferences("address", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			// The first address becomes the stored one, overwriting any address saved earlier
			// under the same keys.
			editor.putString("name", addresses.get(0).getLink_man());
			editor.putString("tel", addresses.get(0).getTelphone());
			editor.putString("address", addresses.get(0).getAddress_detail());
			editor.putString("province", addresses.get(0).getProvince());
			editor.putString("city", addresses.get(0).getCity());
			editor.putString("area", addresses.get(0).getArea());
			editor.putString("zipcode", addresses.get(0).getZip_code());
			editor.commit();
			updateAddress();
		}else if(NetResult.getMsg(obj).equals("账号在其他终端登陆过,重新登录")){
			T.showMessage(this, "请重新登录");
			ActivityJump.toLogin(this);
		}else{
			T.showMessage(this, "请添加收货地址");
		}
	}
}
