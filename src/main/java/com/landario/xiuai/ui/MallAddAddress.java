/*
 * Collects a shipping address, validates it field by field, and posts it to Urls.ADD_ADDRESS. The
 * region comes from CityFriendProvince, started for result with request code 1. Before the launch,
 * the static CityFriendFragment.iscity is set true; initData sets it back to false. Two buttons
 * submit the form: addtoaddress sends is_default 0 and the title's right button sends 1. On
 * success the server's message is shown and the screen closes.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

public class MallAddAddress extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;
	private String province;
	/**
	 * Set by the tapped button just before addAddress runs; holds only 0 or 1.
	 */
	int is_default = 0;
	/**
	 * Filled only by onActivityResult; both are empty strings after a result code 4.
	 */
	private String city, area;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_address);
		
	}

	@Override
	public void initData() {
		CityFriendFragment.iscity = false;
	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("收货地址").setRText("保存")
				.setRClick(this).setLClick(this);
		mq = new MQuery(this);
		
		mq.id(R.id.addtoaddress).clicked(this);
		mq.id(R.id.select_province).clicked(this);
	}
	public void addAddress(){
		// Checks run in order and stop at the first failure with a toast. Of the region, only
		// province is checked, so city and area may be empty or null when sent.
		if (TextUtil.isEmpty(mq.id(R.id.eceiver).getText())) {
			T.showMessage(MallAddAddress.this, "请输入收货人");
		}else if (TextUtil.isEmpty(mq.id(R.id.phonenumber).getText())) {
			T.showMessage(MallAddAddress.this, "请输入手机号码");
		}
		else if (!TextUtil.isPhoneNumber(mq.id(R.id.phonenumber).getText())) {
			T.showMessage(MallAddAddress.this, "手机号码格式错误");
		}else if (TextUtil.isEmpty(mq.id(R.id.postcode).getText())) {
			T.showMessage(MallAddAddress.this, "请输入邮政编码");
		}else if (TextUtil.isEmpty(province)) {
			T.showMessage(MallAddAddress.this, "请选择所在区域");
		}else if (TextUtil.isEmpty(mq.id(R.id.address).getText())) {
			T.showMessage(MallAddAddress.this, "请输入详细地址，方便收货");
		}else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken",
					SPUtils.getPrefString(MallAddAddress.this, "token", ""));
			map.put("link_man", mq.id(R.id.eceiver).getText());
			map.put("telphone", mq.id(R.id.phonenumber).getText());
			map.put("zip_code", mq.id(R.id.postcode).getText());
			map.put("province", province);
			// Key names are sent exactly as written here, including the capitalised "City".
			map.put("City", city);
			map.put("district", area);
			map.put("address_detail", mq.id(R.id.address).getText());
			// String concatenation turns the int into the form value, e.g. 1 becomes "1".
			map.put("is_default", is_default+"");
			mq.request().setParams(map).byPost(Urls.ADD_ADDRESS, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_province:
			// Set before launching the picker, to match the reset to false in initData.
			CityFriendFragment.iscity = true;
			Intent intent = new Intent(MallAddAddress.this,CityFriendProvince.class);
			startActivityForResult(intent,1);
			break;
		case R.id.addtoaddress:
			is_default = 0;
			addAddress();
			break;
		case R.id.layout_left:
			finish();
			break;
		case R.id.layout_right:
			is_default =1;
			addAddress();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		// On failure nothing here runs and the form stays open for another try.
		if(NetResult.isSuccess(MallAddAddress.this, success,
				object, error)){
			JSONObject data = JSONObject.parseObject(object);
			String msg = data.getString("message");
			T.showMessage(MallAddAddress.this, msg);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Result code 0 carries province, city and area, and stores all three. Code 4 (天津市,
			// 香港, 台湾省, 澳门) carries only "city": that place is the province, city and area blank.
			if (resultCode == 0) {
				// Backing out of the picker may return no Intent, so each branch checks for null
				// before reading extras.
				if (data!=null) {
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					area = data.getStringExtra("area");
					mq.id(R.id.area).text(province+city+area);
				}
			}else if (resultCode == 4) {
				if (data!=null) {
					province = data.getStringExtra("city");
					city = "";
					area = "";
					mq.id(R.id.area).text(province);
				}
			}
		}
		// Runs for every request and result code, after the fields are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
