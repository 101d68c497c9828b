/*
 * Lets the user pick a district inside a city passed in by code, and returns the chosen district's
 * name to the caller. Setup posts the incoming "code" extra to the district endpoint. The response
 * callback keeps the parsed areas in list and shows their names in the list view. A tap on a row
 * looks up the same index in list, so the names array and list must stay in the same order.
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
import com.landario.xiuai.entitys.AreaPlace;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class CityFriendArea extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,NetAccess.NetAccessListener {
	private ListView province;
	private ArrayList<AreaPlace> list;
	private MQuery mq;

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
		// The server expects the parent city code under "ccode", while the caller passes it as the
		// "code" extra.
		map.put("ccode", getIntent().getStringExtra("code"));
		mq.request().setParams(map).byPost(Urls.DISTRICT, this);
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
		// arg2 is the tapped row. It indexes list directly because the adapter's string array was
		// built from list in the same order.
		AreaPlace place=list.get(arg2);
		Intent intent=new Intent();
		intent.putExtra("areaName", place.getName());
		// Result code 2 is the value CityFriendCity checks for before it forwards the district
		// along with its own city name.
		setResult(2, intent);
		finish();
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (!NetResult.isSuccess(this, success, object, error)) {
			return;
		}
		JSONObject jsonobj = JSONObject.parseObject(object);
		JSONArray jsarr = jsonobj.getJSONArray("areaList");
		// The areaList array is re-serialised and parsed into AreaPlace objects. The cast assumes
		// fastjson hands back an ArrayList.
		list = (ArrayList<AreaPlace>) JSON.parseArray(jsarr.toJSONString(),
				AreaPlace.class);
		// Builds one display string per area. For three areas, str has length 3 and str[i] is the
		// name of list.get(i).
		String[] str=new String[list.size()];
		for(int i=0;i<str.length;i++){
			str[i]=list.get(i).getName();
		}
		province.setAdapter(new ArrayAdapter(this, R.layout.place_item,
				R.id.textview, str));
	}

}
