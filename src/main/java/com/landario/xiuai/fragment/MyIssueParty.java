/*
 * Lists the user's own posts of request type 1, read from the "meets" array, with pull-to-refresh
 * and paged load-more. initView does not fetch: page 1 is requested each time the fragment stops
 * being hidden, and on each refresh. The reply to getdata (flag "getdata") replaces the list and
 * adapter. The reply to adddata (flag "add") is appended to them.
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
import com.landario.xiuai.adapter.MyIssuePartyAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.CityFriendPartyBean;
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

public class MyIssueParty extends BaseFragment implements XListView.IXListViewListener,NetAccess.NetAccessListener {
	private XListView xlv;
	private View view;
	private MQuery mq;
	private MyIssuePartyAdapter adapter;
	private ArrayList<CityFriendPartyBean> list;
	private int page;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.city_friend_party, container, false);
		return view;
	}
	@Override
	public void initData() {
		xlv=(XListView) view.findViewById(R.id.city_friend_party);
		
	}
	public void getdata(){
		// Every reload starts over at page 1.
		page=1;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		 map.put("req_type", "1");
		 map.put("page", page + "");
		 mq.request().setFlag("getdata")
		 .setParams(map)
		 .byCachePost(Urls.MYISSUE, this);
	}
	public void adddata(){
		// Page is raised before sending, and the failure branch of the add reply lowers it, so
		// page 1 plus a failed load-more returns to 1.
		page++;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		 map.put("req_type", "1");
		 map.put("page", page + "");
		 mq.request().setFlag("add")
		 .setParams(map)
		 .byPost(Urls.MYISSUE, this);
	}
	@Override
	public void initView() {
		// getdata and adddata both use mq, so they need initView to have run first.
		mq=new MQuery(getActivity());
		xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
	}
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// Only a change to shown triggers a reload; becoming hidden fetches nothing.
		if(!hidden){
			getdata();
		}
	}
	@Override
	public void onRefresh() {
		getdata();
		onLoad();
	}
	@Override
	public void onLoadMore() {
		adddata();
		// The load-more indicator stops as soon as the request is sent, not when the reply
		// arrives.
		xlv.stopLoadMore();
	}
	/**
	 * Stops the refresh and stamps the time right away.
	 */
	public void onLoad(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime(date);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onAccessComplete(boolean success, String object,VolleyError error, String flag) {
		if(flag.equals("getdata")){
		    if(NetResult.isSuccess(getActivity(), success, object, error)){
		    	JSONObject obj=JSONObject.parseObject(object);
		    	JSONArray jsarr=obj.getJSONArray("meets");
	            // The new adapter is set straight on the list, so no separate notify is needed for
	            // this replacement.
	            list=(ArrayList<CityFriendPartyBean>) JSONArray.parseArray(jsarr.toJSONString(), CityFriendPartyBean.class);
	            adapter=new MyIssuePartyAdapter(getActivity(), list);
	            xlv.setAdapter(adapter);
	    }else{
		    	// A failed reload keeps whatever is already on screen.
		    	T.showMessage(getActivity(), "暂无数据");
		    }
		}else if(flag.equals("add")){
			if(NetResult.isSuccess(getActivity(), success, object, error)){
				JSONObject obj=JSONObject.parseObject(object);
				JSONArray jsarr=obj.getJSONArray("meets");
				// Appends in place and notifies, to a new list and adapter if no "getdata" has set
				// them.
				if(list==null){
					list=new ArrayList<CityFriendPartyBean>();
					adapter=new MyIssuePartyAdapter(getActivity(), list);
					xlv.setAdapter(adapter);
				}
				list.addAll(JSONObject.parseArray(jsarr.toJSONString(), CityFriendPartyBean.class));
						adapter.notifyDataSetChanged();
			}else{
				// A failed page is taken as the end of the list and asked for again next time.
				page--;
				T.showMessage(getActivity(), "已加载全部");
			}
		}
	}
}
