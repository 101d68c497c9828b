/*
 * Shows orders of type 0 in a pull-to-refresh list with paged load-more. Each resume re-requests
 * page 1 and binds a new MyOrderAdapter to the list. onAccessComplete feeds whichever adapter is
 * current: a "get" reply replaces its data and an "add" reply appends to the shared list. The page
 * counter is kept by getdata, addData and the failure branch of the add reply.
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
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ObligationOrder extends BaseFragment implements NetAccess.NetAccessListener,XListView.IXListViewListener{
	private MQuery mq;
	private ArrayList<MyOrderBean> list;
	private XListView xlv;
	private View view;
	private MyOrderAdapter adapter;
	/**
	 * Last page asked for; getdata resets it to 1.
	 */
	int page;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.order_obligation, container, false);
		return view;
	}

	@Override
	public void initData() {
		xlv=(XListView) view.findViewById(R.id.order);
	}

	@Override
	public void initView() {
		mq=new MQuery(view);
		xlv.setPullRefreshEnable(true);
		xlv.setPullLoadEnable(true);
		xlv.setXListViewListener(this);
	}
	@Override
	public void onResume() {
		// The request goes out before the new adapter is made; the reply handler works on
		// whichever adapter is current when it runs.
		getdata();
		adapter=new MyOrderAdapter(getActivity());
		// R.id.order is the same list view held in xlv, so this replaces the adapter left from the
		// previous resume.
		mq.id(R.id.order).adapter(adapter);
		super.onResume();
	}
	/**获取数据*/
	public void getdata(){
		page=1;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("order_type", "0");
		map.put("page", page + "");
		mq.request().setFlag("get")
		.setParams(map)
		.byPost(Urls.MYORDER, this);
	}

	/**添加数据*/
	public void addData(){
		// Page rises before the request and is lowered again when it fails.
		page++;
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("order_type", "0");
		map.put("page", page + "");
		mq.request().setFlag("add")
		.setParams(map)
		.byPost(Urls.MYORDER, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,VolleyError error, String flag) {
		if(flag.equals("get")){
			if(NetResult.isSuccess(getActivity(), success, object, error)){
				JSONObject obj=JSONObject.parseObject(object);
				JSONObject ob=obj.getJSONObject("data");
				JSONArray jsarr=ob.getJSONArray("order_list");
				// A reply without order_list leaves the current list untouched.
				if(jsarr!=null){
					list=(ArrayList<MyOrderBean>) JSONObject.parseArray(jsarr.toJSONString(), MyOrderBean.class);
					adapter.setdata(list);
				}
			}else if(list!= null){
				list.clear();//清除list中数据
				adapter.setdata(list);
			}
		}else if(flag.equals("add")){
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject obj=JSONObject.parseObject(object);
				JSONObject ob=obj.getJSONObject("data");
				JSONArray jsarr=ob.getJSONArray("order_list");
				// Appends only when order_list is present, to a new list if no "get" has set one.
				if(jsarr!=null){
					if(list==null){
						list=new ArrayList<MyOrderBean>();
						adapter.setdata(list);
					}
					list.addAll(JSONObject.parseArray(jsarr.toJSONString(), MyOrderBean.class));
					adapter.notifyDataSetChanged();
				}
			}else{
				// For example, a failed page 3 drops back to 2, so the next load-more asks for 3
				// again.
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
		// The load-more indicator also stops right after sending, before the reply arrives.
		xlv.stopLoadMore();
	}
	/**
	 * Stops the refresh at once and stamps the time.
	 */
	public void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		xlv.stopRefresh();
		xlv.stopLoadMore();
		xlv.setRefreshTime(date);

	}
}
