/*
 * Lets the user pick a city under a parent code, then either returns the city at once or chains
 * into CityFriendArea for a district. Setup posts the "code" extra to the city endpoint, and the
 * callback fills list and the list view with city names. A tap reads the static
 * CityFriendFragment.iscity flag. When it is true, the tap opens CityFriendArea for request code 2
 * and waits for its result. When it is false, the tap returns only the city.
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
import com.landario.xiuai.entitys.CityPlace;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class CityFriendCity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener,NetAccess.NetAccessListener {
	private ListView province;
	private ArrayList<CityPlace> list;
	private MQuery mq;
	/**
	 * Holds the tapped city's code and name after CityFriendArea has been launched, so
	 * onActivityResult can add the city name to the district result.
	 */
	private CityPlace selectPlace;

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
		mq = new MQuery(this);
		province = (ListView) findViewById(R.id.province);
		province.setOnItemClickListener(this);
		HashMap<String, String> map = new HashMap<String, String>();
		// Unlike CityFriendArea, the city endpoint takes the parent code under the key "code".
		map.put("code", getIntent().getStringExtra("code"));
		mq.request().setParams(map).byPost(Urls.CITY, this);

	}

	/**
	 * 判断view_id出发的点击时间
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		CityPlace place=list.get(arg2);
		selectPlace = new CityPlace();
		selectPlace.setCode(place.getCode());
		selectPlace.setName(place.getName());
		System.out.println(CityFriendFragment.iscity);
		// The static flag belongs to the fragment, so its value at tap time decides whether a
		// district step follows.
		if(CityFriendFragment.iscity){
			Intent toCity = new Intent(this, CityFriendArea.class);
			toCity.putExtra("cityName", place.getName());
			toCity.putExtra("code", place.getCode());
			startActivityForResult(toCity, 2);
		}else{
			Intent intent=new Intent();
			intent.putExtra("cityName", selectPlace.getName());
			// Result code 110 marks a city-only answer. The chained path instead answers with code
			// 1 and carries both cityName and areaName.
			setResult(110, intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the CityFriendArea launch. Only result code 2, a chosen district, closes
		// this screen. With any other result, such as backing out of the district list, the city
		// list stays open.
		switch (requestCode) {
		case 2:
			if(resultCode==2){
				data.putExtra("cityName", selectPlace.getName());
				data.putExtra("areaName", data.getStringExtra("areaName"));
				setResult(1, data);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (!NetResult.isSuccess(this, success, object, error)) {
			return;
		}
		JSONObject jsonobj = JSONObject.parseObject(object);
		// The city response holds its entries under "cityList", parsed the same way as the
		// district list.
		JSONArray jsarr = jsonobj.getJSONArray("cityList");
		list = (ArrayList<CityPlace>) JSON.parseArray(jsarr.toJSONString(),
				CityPlace.class);
		String[] str=new String[list.size()];
		for(int i=0;i<str.length;i++){
			str[i]=list.get(i).getName();
		}
		province.setAdapter(new ArrayAdapter(this, R.layout.place_item,
				R.id.textview, str));
	}

}
