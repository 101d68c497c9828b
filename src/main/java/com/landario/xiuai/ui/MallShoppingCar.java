/*
 * Shows the shopping cart, tracks which items are selected, keeps the totals, and hands those
 * totals to the settle screen. initView posts the page-1 cart request. onAccessComplete then
 * builds the list and adapter and, because the select-all box starts checked, selects every item.
 * The selected rows live in the adapter's static list2, and the totals live in its static sumprice
 * and goodsums. The select-all handler, onAccessComplete and the adapter all change this shared
 * state, and finish resets it.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MallShoppingCarAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MallShoppingCarBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商城的购物车
 */
public class MallShoppingCar extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, MallShoppingCarAdapter.Onprice{
    private MQuery mq;
    /**
     * Static and null until the first successful list response replaces it. The select-all handler
     * indexes it only when the ListView has rows, which happens only after that response.
     */
    public static ArrayList<MallShoppingCarBean> list;
    private ListView listView;
    /**
     * Holds the list object found in the adapter's static list2 when this activity is created.
     * Adding or removing here changes the selection that the adapter and the settle check both
     * see.
     */
    private ArrayList<MallShoppingCarBean> list2 = MallShoppingCarAdapter.list2;
    private MallShoppingCarAdapter adapter;
    private CheckBox all;
    double sumPrice = 0.0;
    double goodprice;
    double goodsum;
    int goodsSum = 0;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_mall_shoppingcar);
    }

    @Override
    public void initData() {
        // Zeroes the adapter's static totals before any row is shown, because they outlive this
        // activity.
        MallShoppingCarAdapter.sumprice = 0.0f;
        MallShoppingCarAdapter.goodsums = 0;

    }

    @Override
    public void initView() {
        mq = new MQuery(this);
        new TitleController(this).showLImg().setTitle("购物车").hideRText().setLClick(this);
        mq.id(R.id.settle).clicked(this);
        HashMap<String ,String> map = new HashMap<>();
        map.put("accessToken",SPUtils.getPrefString(this,"token",""));
        map.put("page","1");
        mq.request().setFlag("list").setParams(map).byPost(Urls.SHOPCARLIST,this);

        listView = (ListView) findViewById(R.id.shop_car);
        all = (CheckBox) findViewById(R.id.select_all);
        // Starts checked, so the first response selects every item and shows the full totals.
        all.setChecked(true);

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击全选按钮，判断listview中条目的数量是否为0
                if (listView.getCount() == 0) {
                    T.showMessage(MallShoppingCar.this, "购物车还没有任何商品");
                } else {//当listview中的条目不为0时，判断按钮的状态
                    // 当全选按钮被选择时，把listview条目选中状态设置为true
                    if (all.isChecked()) {
                        // setPriceSum totals every row. That equals the selected total here only
                        // because every row is about to be selected.
                        setPriceSum();
                        // Indexes list by ListView position, so this assumes the ListView shows
                        // exactly the rows of list, with no header rows.
                        for (int i = 0; i < listView.getCount(); i++) {
                            MallShoppingCarAdapter.getIsSelected().put(
                                    list.get(i).getCar_id(), true);
                            // The contains check stops a row from being added twice when
                            // select-all is toggled repeatedly.
                            if (!list2.contains(list.get(i))) {
                                list2.add(list.get(i));
                            }

                        }
                        mq.id(R.id.tv_pricesum).text(MallShoppingCarAdapter.sumprice+"");
                        mq.id(R.id.goods_sum).text(MallShoppingCarAdapter.goodsums+"");
                        // 当全选按钮被取消后，实现相反的过程
                    } else {
                        for (int i = 0; i < listView.getCount(); i++) {
                            MallShoppingCarAdapter.getIsSelected().put(
                                    list.get(i).getCar_id(), false);
                            list2.remove(list.get(i));
                        }
                        // Unchecking zeroes the totals directly instead of recomputing them, since
                        // no row stays selected.
                        MallShoppingCarAdapter.sumprice=0.0f;
                        MallShoppingCarAdapter.goodsums=0;
                        mq.id(R.id.tv_pricesum).text(MallShoppingCarAdapter.sumprice+"");
                        mq.id(R.id.goods_sum).text(MallShoppingCarAdapter.goodsums+"");
                    }
                    // Redraws the rows after their entries in getIsSelected() have changed.
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Recomputes both totals from zero over every row in list, whether selected or not. Each row's
     * sum_price becomes preferential_price times good_num, which is then added to sumprice; for
     * example, "12.5" and "2" give 25.0, and 2 is added to goodsums. Both strings must be numeric
     * and good_num must be an integer, or valueOf throws NumberFormatException.
     */
    public void setPriceSum(){
        MallShoppingCarAdapter.sumprice = 0.0f;
        MallShoppingCarAdapter.goodsums = 0;
        for (int i=0;i<list.size();i++){
            goodprice = Double.valueOf(list.get(i).getPreferential_price());
            goodsum = Double.valueOf(list.get(i).getGood_num());
            list.get(i).setSum_price(goodprice * goodsum);
            MallShoppingCarAdapter.sumprice +=list.get(i).getSum_price();
            MallShoppingCarAdapter.goodsums +=(Integer.valueOf(list.get(i).getGood_num()));
        }
    }

    @Override
    public void finish() {
        // list2 and the totals are static in the adapter. Without this reset, the next cart would
        // start with this cart's selection and totals.
        if (list2 != null){
            list2.clear();
            MallShoppingCarAdapter.sumprice = 0.0f;
            MallShoppingCarAdapter.goodsums = 0;
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                finish();
                break;
            case R.id.settle:
                if (list2 != null && list2.size() != 0){
                    // Passes the texts currently shown in goods_sum and tv_pricesum, so those
                    // views must hold the latest totals before settling.
                    ActivityJump.toSettle(this,mq.id(R.id.goods_sum).getText(),mq.id(R.id.tv_pricesum).getText());
                }else {
                    T.showMessage(this, "您还没有选择商品");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("list")){
            if (NetResult.isSuccess(this, success, object, error)) {
                // The rows are read from data.goods. A response without goods leaves the previous
                // list and adapter as they were.
                JSONArray jsarr = JSONObject.parseObject(object).getJSONObject("data").getJSONArray("goods");
                if (jsarr != null){
                    list = (ArrayList<MallShoppingCarBean>) JSON.parseArray(jsarr.toJSONString(),MallShoppingCarBean.class);
                    // Passes this as the Onprice listener, so the adapter reports later total
                    // changes through pricechanglistener.
                    adapter = new MallShoppingCarAdapter(this,this,list);
                    listView.setAdapter(adapter);
                    // Repeats the select-all step for the new rows while the box is checked, which
                    // it is on the first load.
                    if (all.isChecked()&&list !=null){
                        setPriceSum();
                        for (int i = 0; i < listView.getCount(); i++) {
                            MallShoppingCarAdapter.getIsSelected().put(
                                    list.get(i).getCar_id(), true);
                            if (!list2.contains(list.get(i))) {
                                list2.add(list.get(i));
                            }

                        }
                        mq.id(R.id.tv_pricesum).text(MallShoppingCarAdapter.sumprice + "");
                        mq.id(R.id.goods_sum).text(MallShoppingCarAdapter.goodsums+"");
                    }
                }
            } else {
                // On failure, only the remote-login server message leads to the login screen;
                // other failures get no action here.
                if (NetResult.getMsg(object).equals("账号异地登录！")) {
                    T.showMessage(MallShoppingCar.this, "请重新登录");
                    ActivityJump.toLogin(this);
                }
            }
        }
    }

    @Override
    public void pricechanglistener(float newsunprice, int goodsums) {
        mq.id(R.id.tv_pricesum).text(newsunprice+"");
        mq.id(R.id.goods_sum).text(goodsums+"");
    }
}
