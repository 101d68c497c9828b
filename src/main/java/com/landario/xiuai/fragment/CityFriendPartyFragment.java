/*
 * Lists meets from a paged POST to MEETLIST, sending the stored token and a page number that
 * starts at 1. getdata loads page 1 on pull-to-refresh and whenever the fragment becomes visible,
 * and builds a new adapter around the result. adddata posts for the next page, and the "add"
 * branch appends to that same list. The flag "getdata" or "add" set on each request picks the
 * branch in onAccessComplete.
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
import com.landario.xiuai.adapter.CityFriendPartyAdapter;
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

public class CityFriendPartyFragment extends BaseFragment implements
		NetAccess.NetAccessListener, XListView.IXListViewListener {

	private View view;
	private MQuery mq;
	private XListView xlv;
	private CityFriendPartyAdapter adapter;
	private ArrayList<CityFriendPartyBean> list;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.city_friend_party, container, false);

		return view;
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// No request is made here; the first load comes from onHiddenChanged or from a pull to
		// refresh.
		mq = new MQuery(view);
		xlv = (XListView) view.findViewById(R.id.city_friend_party);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible reloads from page 1, which replaces any pages appended before.
		if (!hidden) {
			getdata();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Last page asked for: getdata sets it to 1, adddata raises it, and it is lowered again when
	 * an "add" request fails.
	 */
	int page;

	public void getdata() {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		mq.request().setFlag("getdata").setParams(map)
				.byCachePost(Urls.MEETLIST, this);
	}

	public void adddata() {
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		mq.request().setFlag("add").setParams(map).byPost(Urls.MEETLIST, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("getdata")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject js = JSONObject.parseObject(object);
				JSONArray jsarr = js.getJSONArray("meets");
				list = (ArrayList<CityFriendPartyBean>) JSONArray.parseArray(
						jsarr.toJSONString(), CityFriendPartyBean.class);
				// Every first-page reply builds a new adapter and sets it on the list view, so
				// rows appended to the old list are dropped.
				adapter = new CityFriendPartyAdapter(getActivity(), list);
				xlv.setAdapter(adapter);
			} else {
				T.showMessage(getActivity(), "暂无数据");
			}
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject js = JSONObject.parseObject(object);
				JSONArray jsarr = js.getJSONArray("meets");
				// A later page can arrive before any first page has loaded, for example after a
				// failed first load; an empty list and an adapter are created so its rows can
				// still be appended.
				if (list == null) {
					list = new ArrayList<CityFriendPartyBean>();
					adapter = new CityFriendPartyAdapter(getActivity(), list);
					xlv.setAdapter(adapter);
				}
				list.addAll(JSONObject
						.parseArray(jsarr.toJSONString(),
								CityFriendPartyBean.class));
				adapter.notifyDataSetChanged();
			} else {
				// Any failed "add" response is shown as everything loaded; the page is asked for
				// again next time.
				page--;
				T.showMessage(getActivity(), "已全部加载");
			}
		}

	}

	@Override
	public void onRefresh() {
		getdata();
		// onLoad ends the refresh animation at once and shows the current time; the data arrives
		// later.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		adddata();
		// The footer stops immediately; the appended rows arrive with the later "add" reply.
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
