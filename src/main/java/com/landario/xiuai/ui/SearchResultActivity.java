/*
 * Shows the users that match a set of search filters. initView reads each filter from the
 * launching intent's string extras and the saved token from preferences, then posts them to the
 * user-search endpoint behind a progress dialog. onAccessComplete takes the reply's data.users
 * array, maps it onto SearchResultBean objects and binds them to the result list through a new
 * adapter.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.SearchResultAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.SearchResultBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;
	private SearchResultAdapter adapter;
	/**
	 * Replaced by a freshly parsed list on each successful reply. It is never appended to.
	 */
	private ArrayList<SearchResultBean> list;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_result);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// The left title button reports to onClick, whose layout_left case closes the screen.
		new TitleController(this).showLImg().setTitle("搜索").hideRText().setLClick(this);
		mq = new MQuery(this);
		HashMap<String, String> map = new HashMap<String, String>();
		// This is the token saved under "token", or an empty string if none was saved.
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// getStringExtra returns null for a key the caller did not put. Any filter left out goes
		// into the map as null. toSearchResult starts this screen with no extras at all.
		map.put("user_sex", getIntent().getStringExtra("user_sex"));
		
		map.put("start_age", getIntent().getStringExtra("start_age"));
		map.put("end_age", getIntent().getStringExtra("end_age"));
		map.put("user_stature", getIntent().getStringExtra("user_stature"));
		map.put("user_interests", getIntent().getStringExtra("user_interests"));
		map.put("user_constellation", getIntent().getStringExtra("user_constellation"));
		map.put("user_city", getIntent().getStringExtra("user_city"));
		map.put("user_native", getIntent().getStringExtra("user_native"));
		map.put("user_isauth", getIntent().getStringExtra("user_isauth"));
		map.put("user_marital", getIntent().getStringExtra("user_marital"));
		
		map.put("user_education", getIntent().getStringExtra("user_education"));
		map.put("user_income", getIntent().getStringExtra("user_income"));
		// No flag is set on this request because onAccessComplete only ever handles this one
		// reply.
		mq.request().showDialog(true).setParams(map).byPost(Urls.SEARCHUSER, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		}
	}

	@Override
	public void onAccessComplete(boolean isSuccess, String object, VolleyError error, String flag) {
		// NetResult.isSuccess decides. When it returns false, the list and adapter are left
		// untouched.
		if (NetResult.isSuccess(this, isSuccess, object, error)) {
			// The reply is expected to look like {"data":{"users":[...]}}.
			JSONArray array = JSONObject.parseObject(object).getJSONObject("data").getJSONArray("users");
			// The array is written back to JSON text so that fastjson can map each element onto a
			// SearchResultBean.
			list = (ArrayList<SearchResultBean>) JSONObject.parseArray(array.toJSONString(), SearchResultBean.class);
			adapter = new SearchResultAdapter(this, list);
			// A new adapter is built over the new list and set on search_result.
			mq.id(R.id.search_result).adapter(adapter);
		}
	}
}
