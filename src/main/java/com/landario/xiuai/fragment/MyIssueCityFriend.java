/*
 * Shows the user's own posts of request type 0 in a pull-to-refresh list paged by a counter.
 * getdata restarts at page 1 with flag "init", and its reply replaces the list and adapter.
 * addData asks for the next page with flag "add", and its reply is appended. Both replies are read
 * from the "localdata" array in onAccessComplete.
 */
package com.landario.xiuai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyIssueCityFriendAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.CityFriendCFBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MyIssueCityFriend extends BaseFragment implements XListView.IXListViewListener ,NetAccess.NetAccessListener{
	private XListView xlv;
	private View view;
	private MQuery mq;
	private int page;
	private ArrayList<CityFriendCFBean> list;
	private MyIssueCityFriendAdapter adapter;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.city_friend_cf, container, false);
		return view;
	}

	@Override
	public void initData() {
		xlv=(XListView) view.findViewById(R.id.city_friend_cf);	
	}

	@Override
	public void initView() {
		mq=new MQuery(getActivity());
		xlv.setHeaderDividersEnabled(false);
		xlv.setPullLoadEnable(true);
		xlv.setPullRefreshEnable(true);
		xlv.setXListViewListener(this);
		mq.id(R.id.tran).visibility(View.VISIBLE);
		// The first page is requested as soon as the views are set up.
		getdata();
	}
	public void getdata(){
		// Resetting page to 1 makes a refresh start over, so the next load-more asks for page 2.
		page=1;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		 map.put("req_type", "0");
		 map.put("page", page + "");
		 mq.request().setFlag("init")
		 .setParams(map)
		 .byCachePost(Urls.MYISSUE, this);
	}
	public void addData() {
		 // Page rises before the request; for example, page 1 becomes 2 here and goes back to 1 if
		 // the reply fails.
		 page++;
		 HashMap<String, String> map = new HashMap<String, String>();
		 map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		 map.put("req_type", "0");
		 map.put("page", page + "");
		 mq.request().setFlag("add")
		 .setParams(map)
		 .byPost(Urls.MYISSUE, this);	
	}
	@Override
	public void onRefresh() {
		// The refresh indicator is stopped and stamped right away, before the reply comes back.
		getdata();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		addData();
		// The load-more indicator also stops as soon as the request is sent.
		xlv.stopLoadMore();
	}
	public void onLoad(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime(date);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if(flag.equals("init")){
		    if(NetResult.isSuccess(getActivity(), success, object, error)){
			 JSONObject obj=JSONObject.parseObject(object);
			 JSONArray jsarr=obj.getJSONArray("localdata");
			 // Each successful init reply builds a fresh list and adapter, dropping any pages
			 // appended earlier.
			 list=(ArrayList<CityFriendCFBean>) JSONArray.parseArray(jsarr.toJSONString(),CityFriendCFBean.class );
			 adapter=new MyIssueCityFriendAdapter(getActivity(), list);
			 xlv.setAdapter(adapter);
			 adapter.notifyDataSetChanged();
		}else{
			// A failed first page leaves the current list and adapter as they were.
			T.showMessage(getActivity(), "暂无数据");
		}
		}else if(flag.equals("add")){
			if(NetResult.isSuccess(getActivity(), success, object, error)){
				JSONObject obj=JSONObject.parseObject(object);
				 JSONArray jsarr=obj.getJSONArray("localdata");
				 // Appends in place, to a new list and adapter if no "init" has set them.
				 if(list==null){
					 list=new ArrayList<CityFriendCFBean>();
					 adapter=new MyIssueCityFriendAdapter(getActivity(), list);
					 xlv.setAdapter(adapter);
				 }
				 list.addAll(JSONObject.parseArray(jsarr.toJSONString(),CityFriendCFBean.class));
				adapter.notifyDataSetChanged();
			}else{
				// A failed page is reported as the end of the list and asked for again next time.
				page--;
				T.showMessage(getActivity(), "已加载全部");
			}
		}
	}
}
