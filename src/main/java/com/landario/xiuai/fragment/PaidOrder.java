/*
 * Shows the user's orders for order_type 1 from the MYORDER endpoint in a pull-to-refresh list.
 * getdata asks for page 1 and addData for the next page. Both post through MQuery with this
 * fragment as listener and a flag, "get" or "add". onAccessComplete uses that flag to replace the
 * adapter's list or append to it. The list, adapter and page counter are shared by these calls.
 * createView must run before initData and initView, since both read the inflated view.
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

public class PaidOrder extends BaseFragment implements NetAccess.NetAccessListener,
		XListView.IXListViewListener {

	private XListView xlv;
	private MQuery mq;
	private MyOrderAdapter adapter;
	private ArrayList<MyOrderBean> list;
	/**
	 * Number of the last page requested, starting at 1: after getdata and two successful
	 * load-mores it is 3, and if a fourth request fails it goes from 4 back to 3.
	 */
	int page;
	private View view;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.order_obligation, container, false);
		return view;
	}

	@Override
	public void initData() {
		xlv = (XListView) view.findViewById(R.id.order);

	}

	@Override
	public void initView() {
		mq = new MQuery(view);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);

		xlv.setXListViewListener(this);
		getdata();

		adapter = new MyOrderAdapter(getActivity());

		mq.id(R.id.order).adapter(adapter);

	}

	@Override
	public void onResume() {
		getdata();
		super.onResume();
	}

	public void getdata() {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("order_type", "1");
		map.put("page", page + "");
		mq.request().setFlag("get").setParams(map)
				.byPost(Urls.MYORDER, this);
	}

	public void addData() {

		// The page number advances before the request is sent, goes back if it fails, and the next
		// getdata resets it to 1.
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("order_type", "1");
		map.put("page", page + "");
		mq.request().setFlag("add").setParams(map)
				.byPost(Urls.MYORDER, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,
			String flag) {
		// The flag set on the request tells a first-page reply from a next-page reply; any other
		// flag is ignored.
		if (flag.equals("get")) {

			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("order_list");

				if (jsarr != null) {
					list = (ArrayList<MyOrderBean>) JSONObject
							.parseArray(jsarr.toJSONString(), MyOrderBean.class);

					adapter.setdata(list);
				} else {
					// With no order_list the old list is emptied in place and handed to the
					// adapter again, which gets null if nothing was loaded before.
					if (list != null) {
						list.clear();
					}
					adapter.setdata(list);
					T.showMessage(getActivity(), "暂无数据");
				}
			} else {
				// When a first-page request fails the shown orders are cleared; if none were ever
				// loaded, the adapter is left untouched.
				if (list != null) {
					list.clear();
					adapter.setdata(list);
				}
			}
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("order_list");
				// A successful reply without order_list leaves page advanced, so the next load
				// asks for the page after it.
				if (jsarr != null) {
					// Appends to the list set by the last successful "get", or to a new one.
					if (list == null) {
						list = new ArrayList<MyOrderBean>();
						adapter.setdata(list);
					}
					list.addAll(JSONObject
							.parseArray(jsarr.toJSONString(), MyOrderBean.class));
					adapter.notifyDataSetChanged();
				}

			} else {
				// Undo the increment from addData so the same page is asked for again.
				page--;
			}
		}
	}

	@Override
	public void onRefresh() {
		getdata();
		// The refresh indicator is stopped as soon as the request is sent, not in
		// onAccessComplete.
		onLoad();

	}

	@Override
	public void onLoadMore() {

		addData();
		// Likewise, the load-more footer stops once the request is sent.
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
