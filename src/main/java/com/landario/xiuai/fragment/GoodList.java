/*
 * Shows a paged product list for the category id passed in the host activity's intent, loaded from
 * Urls.GOODLIST into a pull-to-refresh list. A header pull calls getdata, which resets page to 1
 * and tags its request "get"; a footer pull calls addDate, which tags its request "add" and asks
 * for the next page. onAccessComplete routes each response by that tag: "get" replaces the shared
 * list, while "add" appends to it, and both hand the whole list to the adapter. The page counter
 * is shared state, advanced before each "add" and stepped back when that request fails.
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
import com.landario.xiuai.adapter.MallGoodListAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.MallGoodListBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.MallGoodsListActivity;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodList extends BaseFragment implements NetAccess.NetAccessListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private MQuery mq;
	private PullToRefreshView pullview;
	private MallGoodListAdapter adapter;
	private ArrayList<MallGoodListBean> list;
	/**
	 * Number of the last requested page; starts at 1 and goes back to 1 on every reload.
	 */
	int page = 1;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_good_list, container, false);
		return view;
	}

	@Override
	public void initData() {
		pullview = (PullToRefreshView) view.findViewById(R.id.pullview);
	}

	/**
	 * Registers listeners on pullview, so initData must already have run; the adapter is attached
	 * before the first request, so responses only have to swap its data.
	 */
	@Override
	public void initView() {
		mq = new MQuery(view);
		adapter = new MallGoodListAdapter(getActivity());
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		mq.id(R.id.goods_list).adapter(adapter);
		getdata();
	}

	/**
	 * Reloads from the first page and also serves the header pull. The category id and sort type
	 * are read from the intent and MallGoodsListActivity.TYPE on every call, not cached.
	 */
	public void getdata() {
		page = 1;
		String category_id = getActivity().getIntent().getExtras()
				.getString("category_id");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		map.put("category_id", category_id);
		map.put("desc_type", MallGoodsListActivity.TYPE+"");
		mq.request().setFlag("get").setParams(map).byCachePost(Urls.GOODLIST, this);
	}

	/**
	 * The page is advanced before the request, so the first footer pull after a load asks for page
	 * 2; a failed pull steps it back.
	 */
	public void addDate() {
		page++;
		String category_id = getActivity().getIntent().getExtras()
				.getString("category_id");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		map.put("category_id", category_id);
		map.put("desc_type", MallGoodsListActivity.TYPE+"");
		mq.request().setFlag("add").setParams(map)
				.byCachePost(Urls.GOODLIST, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// Both indicators are reset whichever pull started the request, because one callback
		// serves header and footer alike.
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
		if (flag.equals("get")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("goods");
				if (jsarr != null) {
					list = (ArrayList<MallGoodListBean>) JSONObject
							.parseArray(jsarr.toJSONString(),
									MallGoodListBean.class);
					adapter.setdata(list);
				}else{
					// A missing "goods" array on a "get" puts the view into its no-data state and
					// leaves whatever the adapter already held.
					pullview.setNodataStat();
				}
			}
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("goods");
				if (jsarr != null) {
					// Appends to the list built by the "get" response, or to a new one if none has.
					if (list == null) {
						list = new ArrayList<MallGoodListBean>();
					}
					list.addAll(JSONObject
							.parseArray(jsarr.toJSONString(),
									MallGoodListBean.class));
					adapter.setdata(list);
				} else {
					// A missing "goods" array on a later page is treated as the end of the data,
					// and page keeps its advanced value. Example: after page 3 comes back empty,
					// page stays 3 and the next footer pull asks for 4.
					T.showMessage(getActivity(), "已加载全部");
				}
			} else {
				// A failed "add" undoes the increment, so if page 3 fails, page returns to 2 and
				// the next footer pull retries 3.
				page--;
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		addDate();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getdata();
	}

}
