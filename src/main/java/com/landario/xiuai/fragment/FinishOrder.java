/*
 * Shows orders of type "3" from MYORDER in a paged list. getdata asks for page 1 from initView,
 * onResume and pull-to-refresh, and the "get" reply replaces the adapter's list. addData asks for
 * the next page on pull-up, and the "add" reply appends to the same list. Each reply is read from
 * data.order_list, and the flag on each request picks the branch in onAccessComplete.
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
import com.landario.xiuai.adapter.MyOrderAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.MyOrderBean;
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

public class FinishOrder extends BaseFragment implements NetAccess.NetAccessListener,
		XListView.IXListViewListener {

	private View view;
	private MQuery mq;
	private XListView xlv;
	private MyOrderAdapter adapter;
	private ArrayList<MyOrderBean> list;
	int page;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_obligation, container, false);

		return view;
	}

	@Override
	public void initData() {
		// initView configures xlv at once, so this lookup must already have run by then.
		xlv = (XListView) view.findViewById(R.id.order);
	}

	@Override
	public void initView() {
		mq = new MQuery(view);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
		adapter = new MyOrderAdapter(getActivity());
		mq.id(R.id.order).adapter(adapter);
		getdata();
	}

	@Override
	public void onResume() {
		// Reloads page 1 on each resume, so returning to this screen shows current orders;
		// together with the call in initView, page 1 can be requested twice when the screen first
		// shows.
		getdata();
		super.onResume();
	}

	public void getdata() {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		// The same order type goes with every page, so appended pages come from the same listing.
		map.put("order_type", "3");
		map.put("page", page + "");
		mq.request().setFlag("get").setParams(map)
				.byPost(Urls.MYORDER, this);
	}
	
	/**
	 * 加载更多
	 */
	public void addData(){
		page ++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("order_type", "3");
		map.put("page", page + "");
		mq.request().setFlag("add").setParams(map)
		.byPost(Urls.MYORDER, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if(flag.equals("get")){
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object).getJSONObject("data")
						.getJSONArray("order_list");
				// When order_list is present, the parsed list replaces the adapter's data. When it
				// is missing, any old rows are cleared and 暂无数据 is shown.
				if (jsarr != null) {
					list = (ArrayList<MyOrderBean>) JSONObject.parseArray(
							jsarr.toJSONString(), MyOrderBean.class);
					adapter.setdata(list);
				} else {
					if(list!=null){
					list.clear();
					adapter.setdata(list);
					}
					T.showMessage(getActivity(), "暂无数据");
				}
			}else{
				// A failed first page also clears the list, so orders from an earlier load are not
				// left on screen.
				if(list!=null){
				list.clear();
				adapter.setdata(list);
				}
			}
		}else if(flag.equals("add")){
			if(NetResult.isSuccess(getActivity(), success, object, error)){
				JSONArray jsarr = JSONObject.parseObject(object).getJSONObject("data")
						.getJSONArray("order_list");
				if (jsarr != null) {
					// list is null when no first page has loaded yet; a new empty list goes to the
					// adapter first, so the appended rows land in the list the adapter holds.
					if (list == null) {
						list = new ArrayList<MyOrderBean>();
						adapter.setdata(list);
					}
					list.addAll(JSONObject.parseArray(
							jsarr.toJSONString(), MyOrderBean.class));
					adapter.notifyDataSetChanged();
				} 
			}else{
				// Step back so the next pull-up retries the same page; a successful reply without
				// order_list leaves page advanced.
				page--;
			}
		}

	}

	@Override
	public void onRefresh() {
		getdata();
		onLoad();
	}

	@Override
	public void onLoadMore() {
		 addData();
		 // The footer stops at once; appended rows arrive with the later "add" reply.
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
