/*
 * Shows the same category product list with a different layout and adapter, reading the category
 * id from the host activity's intent and requesting Urls.GOODLIST. A header pull runs getdata for
 * page 1 tagged "get", and a footer pull runs addDate for the next page tagged "add".
 * onAccessComplete rebuilds the shared list and a new adapter on each "get". On "add" it appends
 * in place and calls notifyDataSetChanged. Once set, list and adapter refer to the same ArrayList,
 * which is what makes the in-place append show up.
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
import com.landario.xiuai.adapter.MallGoodsListSmallAdapter;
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

public class GoodListSmall extends BaseFragment implements NetAccess.NetAccessListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private View view;
	private MQuery mq;
	private ArrayList<MallGoodListBean> list;
	private MallGoodsListSmallAdapter adapter;
	private PullToRefreshView pullview;
	/**
	 * Number of the last requested page; getdata resets it to 1, and a failed "add" steps it back.
	 */
	int page = 1;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_good_list_small, container, false);
		return view;
	}

	@Override
	public void initData() {
		pullview = (PullToRefreshView) view.findViewById(R.id.pullview);
	}

	@Override
	public void initView() {
		mq = new MQuery(getActivity());
		pullview.setOnHeaderRefreshListener(this);
		pullview.setOnFooterRefreshListener(this);
		getdata();
	}

	/**
	 * Reloads from page 1 and also serves the header pull. The category id is read with
	 * getStringExtra on every call.
	 */
	public void getdata() {
		page = 1;
		String category_id = getActivity().getIntent().getStringExtra(
				"category_id");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		map.put("category_id", category_id);
		map.put("desc_type", MallGoodsListActivity.TYPE+"");
		mq.request().setFlag("get").setParams(map)
				.byCachePost(Urls.GOODLIST, this);
	}

	public void addDate() {
		// Incremented before the request, so the first footer pull asks for page 2; a failed pull
		// steps it back.
		page++;
		String category_id = getActivity().getIntent().getStringExtra(
				"category_id");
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
		// Both pull indicators are cleared on every response, because the header and footer share
		// this callback.
		pullview.onHeaderRefreshComplete();
		pullview.onFooterRefreshComplete();
		if (flag.equals("get")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("goods");
				// A missing "goods" array on a "get" changes nothing here: the old list and
				// adapter stay, and no empty state is shown.
				if (jsarr != null) {
					list = (ArrayList<MallGoodListBean>) JSONObject
							.parseArray(jsarr.toJSONString(),
									MallGoodListBean.class);
					// A new adapter is built and attached for each "get", so the list view shows
					// nothing until the first successful one.
					adapter = new MallGoodsListSmallAdapter(getActivity(), list);
					mq.id(R.id.goods_list_small).adapter(adapter);
				}
			}
		} else {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("goods");
				if (jsarr != null) {
					// Appends to the list set by an earlier successful "get", or to a new one.
					if (list == null) {
						list = new ArrayList<MallGoodListBean>();
						// The adapter is built over the new empty list, so it watches the same
						// ArrayList that addAll fills next.
						adapter = new MallGoodsListSmallAdapter(getActivity(), list);
						mq.id(R.id.goods_list_small).adapter(adapter);
					}
					list.addAll(JSONObject
							.parseArray(jsarr.toJSONString(),
									MallGoodListBean.class));
					// notifyDataSetChanged is enough here because the adapter holds the very list
					// object that addAll just grew.
					adapter.notifyDataSetChanged();
				} else {
					// The "all loaded" message marks the end of the data, and page is not stepped
					// back, so the next footer pull asks for the following page.
					T.showMessage(getActivity(), "已加载全部");
				}
			} else {
				// Undoes the increment from addDate so a retry asks for the same page. Example: if
				// page 4 fails, page returns to 3, and the next pull requests 4 again.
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
