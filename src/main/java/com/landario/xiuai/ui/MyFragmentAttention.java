/*
 * Shows the users this account follows in a paged pull-to-refresh list. initView sends page 1
 * once, a pull-down repeats that through getData, and a pull-up calls addData for the next page.
 * Both responses reach onAccessComplete. It reads the users array and either replaces the list and
 * adapter or appends to them.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyFragmentAttentionAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MyFragmentAttentionBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MyFragmentAttention extends BaseActivity implements View.OnClickListener,NetAccess.NetAccessListener,XListView.IXListViewListener{
	private MQuery mq;
	private ArrayList<MyFragmentAttentionBean> list;
	private MyFragmentAttentionAdapter adapter;
	private ListView listView;
	private XListView xlv;
    /**
     * The page last requested; getData resets it to 1.
     */
    int page;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_attention);
	}

	@Override
	public void initData() {
		xlv =(XListView) findViewById(R.id.my_attention);
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		new TitleController(this).showLImg().setTitle("关注").hideRText().setLClick(this);
		// Uses the same view id as xlv, so listView and xlv are one object. The adapter is set
		// through listView, and the pull callbacks through xlv.
		listView = (ListView) findViewById(R.id.my_attention);
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
		// The list loads only here and on pull-down, not on resume, so changes made elsewhere
		// appear only after a refresh.
		getData();
	}
	public void getData(){
        page = 1;
		HashMap<String ,String> map = new HashMap<String,String>();
		map.put("accessToken",SPUtils.getPrefString(this,"token",""));
		map.put("page", page+"");
		mq.request().setFlag("getdata").setParams(map).byCachePost(Urls.ATTENTIONLIST, this);
	}
    public void addData(){
        // The page number advances before sending and is rolled back on failure.
        page++;
        HashMap<String ,String> map= new HashMap<>();
        map.put("accessToken", SPUtils.getPrefString(this,"token",""));
        map.put("page", page + "");
        mq.request().setFlag("add").setParams(map).byCachePost(Urls.ATTENTIONLIST, this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,VolleyError error, String flag) {
		if(flag.equals("getdata")){
			if(NetResult.isSuccess(this, success, object, error)){
				JSONArray jsarr = JSONObject.parseObject(object).getJSONArray("users");
				// A successful first page replaces the list and creates a new adapter, discarding
				// any appended pages.
				list = (ArrayList<MyFragmentAttentionBean>) JSONArray.parseArray(jsarr.toJSONString(), MyFragmentAttentionBean.class);
			    adapter = new MyFragmentAttentionAdapter(this,list);
			    listView.setAdapter(adapter);
			}else {
				// A failed first page keeps any rows already shown.
				T.showMessage(this, "暂无关注");
			}
		}else if(flag.equals("add")){
            if(NetResult.isSuccess(this, success, object, error)){
                JSONArray jsarr = JSONObject.parseObject(object).getJSONArray("users");
                // Appends to a new list if the first load failed.
                if (list == null) {
                    list = new ArrayList<MyFragmentAttentionBean>();
                    adapter = new MyFragmentAttentionAdapter(this,list);
                    listView.setAdapter(adapter);
                }
                list.addAll(JSONArray.parseArray(jsarr.toJSONString(), MyFragmentAttentionBean.class));
                adapter.notifyDataSetChanged();
            }else {
                // A failed later page is reported as no more data; the next pull asks for it again.
                page--;
                T.showMessage(this, "已无数据");
            }
        }

	}

    @Override
    public void onRefresh() {
        getData();
        // The refresh header is stopped right after sending, before any response.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        addData();
        // The footer is stopped right after sending; a failed page is handled later in
        // onAccessComplete.
        xlv.stopLoadMore();
    }

    public void onLoad() {
        // Stamps the refresh time in the device locale, with three spaces between the date and the
        // time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
        String date = sDateFormat.format(new java.util.Date());
        xlv.stopRefresh();
        xlv.stopLoadMore();
        xlv.setRefreshTime(date);
    }
}
