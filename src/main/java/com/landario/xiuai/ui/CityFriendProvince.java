/*
 * Lets the user pick a region: it posts for the province list, shows the names and, on a tap,
 * either returns the province at once or opens CityFriendCity for the next level. What that screen
 * returns is copied into its Intent, with the province name added, and passed to this screen's
 * caller with result code 0. selectPlace carries the tapped province from onItemClick to
 * onActivityResult.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.Place;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;

public class CityFriendProvince extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,NetAccess.NetAccessListener {

	private ArrayList<Place> list;
	private Place place;
	/**
	 * Copy of the tapped province's code and name, read in onActivityResult to add the province
	 * name to the returned data.
	 */
	private Place selectPlace;
	private ListView province;
	private MQuery mq;
	private final int FIRST_REQUEST_CODE = 1;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_city_friend_province);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("地域选择").hideRText()
				.setLClick(this);
		mq=new MQuery(this);
		mq.request().byPost(Urls.PROVINCEINFO, this);
		province=(ListView) findViewById(R.id.province);
		province.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Row positions match list indices because the adapter's names are built from list in the
		// same order.
		place = list.get(arg2);
		selectPlace = new Place();
		selectPlace.setCode(place.getCode());
		selectPlace.setName(place.getName());
		// These four names end the pick here: the caller gets result code 4 with only a "city"
		// extra that holds the province name.
		if (place.getName().equals("天津市") || place.getName().equals("香港")
				|| place.getName().equals("台湾省") || place.getName().equals("澳门")) {
			// 不再选择城市，直接返回
			Intent i = new Intent();
			i.putExtra("city", place.getName());
			setResult(4, i);
			finish();
		} else {
			Intent toCity = new Intent(CityFriendProvince.this,
					CityFriendCity.class);
			toCity.putExtra("code", place.getCode());
			startActivityForResult(toCity, FIRST_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FIRST_REQUEST_CODE:
			// Code 1 adds province, city and area (from the cityName and areaName extras); code
			// 110 also stores the city name in preferences under Pkey.CITY and adds no area. Other
			// codes leave this screen open.
			if (resultCode == 1) {
				data.putExtra("province", selectPlace.getName());
				data.putExtra("city", data.getStringExtra("cityName"));
				data.putExtra("area", data.getStringExtra("areaName"));
				setResult(0, data);
				finish();
			}else if(resultCode==110){
				SPUtils.setPrefString(CityFriendProvince.this, Pkey.CITY, data.getStringExtra("cityName"));
				data.putExtra("city", data.getStringExtra("cityName"));
				data.putExtra("province", selectPlace.getName());
				setResult(0, data);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// flag is not checked; this screen makes only this one request.
		if (!NetResult.isSuccess(this, success, object, error)) {
			return;
		}
		JSONObject jsstr = JSONObject.parseObject(object);
		JSONArray jsarr = jsstr.getJSONArray("provinceList");
		list = (ArrayList<Place>) JSON.parseArray(jsarr.toJSONString(),Place.class);
		// Names are copied in list order, so a ListView row index equals the list index used in
		// onItemClick.
		String [] str=new String[list.size()];
		for(int i=0;i<str.length;i++){
			str[i]=list.get(i).getName();
		}
		province.setAdapter(new ArrayAdapter<String>(this, 
				R.layout.place_item,R.id.textview,str));
	}
}
