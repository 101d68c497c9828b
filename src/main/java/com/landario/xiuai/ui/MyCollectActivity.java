/*
 * Shows the user's collected goods in a pull-to-refresh list that loads more pages on demand.
 * Every resume and every pull-down calls getData, which resets page to 1 and replaces the list and
 * adapter when the response arrives. Each pull-up calls addData, which advances page and appends
 * the next page's goods. Both requests carry the stored token and share onAccessComplete, which
 * tells them apart by flag.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyCollectAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MyCollectBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener,XListView.IXListViewListener{
    private MQuery mq;
    private MyCollectAdapter adapter;
    private XListView xlv;
    private ArrayList<MyCollectBean> list;
    /**
     * The last page requested. getData sets it to 1, addData moves it up, and a failed addData
     * response moves it back down.
     */
    int page;


    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.my_collect);
    }

    @Override
    public void initData() {
        // initView uses xlv, so initData has to run before it.
        xlv =(XListView) findViewById(R.id.my_collect);
    }

    @Override
    public void initView() {
        mq = new MQuery(this);
        new TitleController(this).setLImg(R.drawable.back_nor).setTitle("我的收藏").hideRText().setLClick(this);
        xlv.setPullRefreshEnable(true);
        xlv.setPullLoadEnable(true);
        xlv.setXListViewListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 on each resume, so changes made elsewhere appear on return; pages
        // loaded before the resume are dropped.
        getData();
        super.onResume();
    }

    public void getData() {
        page = 1;
        HashMap<String ,String> map= new HashMap<>();
        map.put("accessToken", SPUtils.getPrefString(this,"token",""));
        map.put("page", page + "");
        mq.request().setFlag("getData").setParams(map).byCachePost(Urls.MYCOLLECT, this);
    }

    public void addData() {
        page++;
        HashMap<String ,String> map= new HashMap<>();
        map.put("accessToken", SPUtils.getPrefString(this,"token",""));
        map.put("page", page + "");
        mq.request().setFlag("addData").setParams(map).byCachePost(Urls.MYCOLLECT, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if(flag.equals("getData")){
            if(NetResult.isSuccess(this, success, object, error)){
                // Here goods sits at the top level of the response. The whole list and adapter are
                // replaced, which discards any appended pages.
                JSONArray jsarry = JSONObject.parseObject(object).getJSONArray("goods");
                list = (ArrayList<MyCollectBean>) JSONArray.parseArray(jsarry.toJSONString(), MyCollectBean.class);
                adapter =new MyCollectAdapter(list,this);
                xlv.setAdapter(adapter);
            }else {
                // On failure, an existing list is emptied so stale rows are not shown. With no
                // list yet, nothing happens.
                if(list != null){
                    list.clear();
                    adapter.notifyDataSetChanged();
                    xlv.setAdapter(adapter);
                }
            }
        }else if(flag.equals("addData")){
            if(NetResult.isSuccess(this, success, object, error)){
                JSONArray jsarry = JSONObject.parseObject(object).getJSONArray("goods");
                // Appends the next page, to a new list if the first page failed.
                if (list == null) {
                    list = new ArrayList<MyCollectBean>();
                    adapter = new MyCollectAdapter(list, this);
                    xlv.setAdapter(adapter);
                }
                list.addAll(JSONObject.parseArray(jsarry.toJSONString(), MyCollectBean.class));
                adapter.notifyDataSetChanged();
            }else {
                // Undoes the advance made in addData, so the next load-more asks for the same page
                // again.
                page--;
            }
        }

    }

    @Override
    public void onRefresh() {
        getData();
        // Stops the refresh header right after sending, not when the response arrives.
        onLoad();
    }

    @Override
    public void onLoadMore() {
            addData();
            // The footer is likewise stopped as soon as the request is sent.
            xlv.stopLoadMore();
    }

    public void onLoad() {
        // Formats the current time in the device locale for the refresh stamp, with three spaces
        // between the date and the time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
        String date = sDateFormat.format(new java.util.Date());
        xlv.stopRefresh();
        xlv.stopLoadMore();
        xlv.setRefreshTime(date);
    }
}
