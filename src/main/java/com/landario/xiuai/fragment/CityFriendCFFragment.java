/*
 * Lists nearby users from a paged POST to FRIENDSMSG. Each request sends the stored access token,
 * the saved latitude and longitude, and a page number that starts at 1. getData starts over at
 * page 1 and addData asks for the next page. Both replies come back through onAccessComplete,
 * which tells them apart by the flag "Friend" or "add". The first page replaces the adapter's list
 * and uses totalpage to decide whether pull-to-load is offered, while later pages are appended to
 * that same list.
 */
package com.landario.xiuai.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.CityFriendCFAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.CityFriendCFBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 同城交友
 * 
 */

public class CityFriendCFFragment extends BaseFragment implements
		NetAccess.NetAccessListener, XListView.IXListViewListener {

	private View view;
	private MQuery mq;
	private XListView xlv;
	/**
	 * Shared by both response branches: the first-page branch replaces it and passes it to
	 * adapter.setData, while the "add" branch appends to it and only calls notifyDataSetChanged.
	 */
	private ArrayList<CityFriendCFBean> list;
	private CityFriendCFAdapter adapter;
	private String lat;
	private String lng;
	/**
	 * Last page asked for: getData sets it to 1 and addData raises it by one.
	 */
	private int page;
	public ArrayList<String> list1;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.city_friend_cf, container, false);

		return view;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(getActivity());
		xlv = (XListView) view.findViewById(R.id.city_friend_cf);
		xlv.setHeaderDividersEnabled(false);
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		xlv.setXListViewListener(this);
		// Coordinates come from preferences and default to empty strings when no location has been
		// saved yet.
		lat = SPUtils.getPrefString(getActivity(), Pkey.Latitude, "");
		lng = SPUtils.getPrefString(getActivity(), Pkey.Longitude, "");
		adapter = new CityFriendCFAdapter(getActivity());
		xlv.setAdapter(adapter);
		getData();

	}

	public void getData() {
		page = 1;
		// Read again on every reload, so a position saved since initView, such as a new location
		// fix or a picked city, applies from page 1 on.
		lat = SPUtils.getPrefString(getActivity(), Pkey.Latitude, "");
		lng = SPUtils.getPrefString(getActivity(), Pkey.Longitude, "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("lng", lng + "");
		map.put("lat", lat + "");
		map.put("page", page + "");
		// The "Friend" flag sends the reply to the first-page branch of onAccessComplete.
		mq.request().setFlag("Friend").setParams(map)
				.byCachePost(Urls.FRIENDSMSG, this);

	}
	
	/**
	 * Reuses the lat/lng captured by the last getData so later pages match page 1's position. page
	 * is advanced before the request is sent and stepped back if it fails.
	 */
	public void addData() {
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("lng", lng + "");
		map.put("lat", lat + "");
		map.put("page", page + "");
		mq.request().setFlag("add").setParams(map)
				.byCachePost(Urls.FRIENDSMSG, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("Friend")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject json = JSONObject.parseObject(object);
				JSONArray jsarr = json.getJSONArray("localdata");
				// totalpage decides whether pull-to-load is offered: with totalpage 3 the footer
				// is enabled, and with 1, or 0 when the key is absent (getIntValue then gives 0),
				// it is disabled.
				int totalpage = json.getIntValue("totalpage");
				if(jsarr!=null){
				 list = (ArrayList<CityFriendCFBean>) JSONArray.parseArray(jsarr.toJSONString(), CityFriendCFBean.class);
				if(totalpage>1){
					xlv.setPullLoadEnable(true);
				}else{
					xlv.setPullLoadEnable(false);
				}
				adapter.setData(list);
				}else{
					// With no "localdata" array, the adapter gets an empty list so old rows
					// disappear, and loading more is turned off.
					list = new ArrayList<CityFriendCFBean>();
					adapter.setData(list);
					xlv.setPullLoadEnable(false);
					T.showMessage(getActivity(), "暂无数据");
				}
			}else{
				// After a failed first page the rows already shown stay, and only pull-to-load is
				// switched off.
				xlv.setPullLoadEnable(false);
			}
			
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject json = JSONObject.parseObject(object);
				JSONArray jsarr = json.getJSONArray("localdata");
				// A missing or empty array on a later page means nothing more is left; page stays
				// at the advanced value.
				if(jsarr!=null&&jsarr.size()!=0){
					list.addAll(JSON.parseArray(jsarr.toJSONString(), CityFriendCFBean.class));
					adapter.notifyDataSetChanged();
				}else{
					T.showMessage(getActivity(), "已加载全部");
				}
			} else {
				// Step back so the next pull-up asks for the same page again.
				page--;
			}
		}

	}

	@Override
	public void onRefresh() {
		getData();
		// onLoad stops the refresh header and stamps the time right away, without waiting for the
		// reply.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		addData();
		// The footer is stopped at once; new rows arrive later through onAccessComplete.
		xlv.stopLoadMore();
	}

	public void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime(date);
	}

}
