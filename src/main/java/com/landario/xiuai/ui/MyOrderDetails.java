/*
 * Shows one order, identified by the "order_id" intent extra. It loads the order with a POST and
 * can delete it after confirmation. The detail response fills a goods list adapter and an
 * OrderDetailBean. The postage label and the shown price come from order_price: below 68, postage
 * is 8 and 8.0 is added to the price, otherwise postage is 0. The call button dials the telephone
 * number from the loaded order. A successful delete closes the screen.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.OrderInfoAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.GoodsInfo;
import com.landario.xiuai.entitys.OrderDetailBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.utils.YNDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单详情
 *
 *
 */
public class MyOrderDetails extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

    private MQuery mq;
    private OrderDetailBean orderInfo;
    private OrderInfoAdapter adapter;
    private ArrayList<GoodsInfo> list;
    /**
     * Parsed from the bean's order_price string when the detail response arrives; both the postage
     * label and the shown price depend on it.
     */
    double orderPrice;
    /**
     * Set only when the detail response arrives; the dial intent uses whatever it holds at the
     * moment of the click.
     */
    String telphone;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.my_order_details);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {

        new TitleController(this).setTitle("订单详情").hideRText().setLClick(this);
        mq = new MQuery(this);
        mq.id(R.id.call_service).clicked(this);
        mq.id(R.id.del_order).clicked(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
        // The same extra is read again for the delete request, so both requests always target the
        // same order.
        map.put("order_id", getIntent().getStringExtra("order_id"));
        mq.request().setFlag("detail").setParams(map).byPost(Urls.ORDERDETAIL, this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left:
                finish();
                break;
            case R.id.call_service:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telphone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.del_order:
                final YNDialog dialog = new YNDialog(this);
                // The request is sent only from the confirm listener; the second listener is
                // passed as null.
                dialog.show("确定要删除该订单？", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("accessToken", SPUtils.getPrefString(MyOrderDetails.this, "token", ""));
                        map.put("order_id", getIntent().getStringExtra("order_id"));
                        mq.request().setFlag("del").setParams(map).byPost(Urls.DELORDER, MyOrderDetails.this);

                    }
                }, null);
                break;
        }
    }

    public void updataGoodInfo() {
        // orderInfo is set only by a successful detail response, so a call before then changes
        // nothing.
        if (orderInfo != null) {
            mq.id(R.id.order_number).text(orderInfo.getOrder_no());
            mq.id(R.id.order_time).text(orderInfo.getOrder_time());
            mq.id(R.id.order_link_man).text(orderInfo.getLink_man());
            mq.id(R.id.order_telephone).text(orderInfo.getTelephone());
            mq.id(R.id.order_address).text(orderInfo.getAddress());
            // Only the codes "0", "1" and "2" are mapped; any other value leaves the type label as
            // it was.
            if (orderInfo.getOrder_type().equals("0")) {
                mq.id(R.id.order_type).text("待付款");
            } else if (orderInfo.getOrder_type().equals("1")) {
                mq.id(R.id.order_type).text("已付款");
            } else if (orderInfo.getOrder_type().equals("2")) {
                mq.id(R.id.order_type).text("已完成");
            }
            if (orderInfo.getPay_type() == 1) {
                mq.id(R.id.order_pay_type).text("支付宝");
            } else if (orderInfo.getPay_type() == 2) {
                mq.id(R.id.order_pay_type).text("货到付款");
            }
            mq.id(R.id.order_privilege).text(orderInfo.getPrivilege());
            // Example: an order price of 50 shows postage "8元" and a price of 58.0; a price of 68
            // shows postage "0元" and a price of 68.0.
            if(orderPrice >= 68)
                mq.id(R.id.order_price).text(orderPrice+"");
            else
                mq.id(R.id.order_price).text((orderPrice+8.0)+"");
            mq.id(R.id.order_remark).text(orderInfo.getRemark());
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if (flag.equals("detail")) {
            if (NetResult.isSuccess(this, success, object, error)) {
                // The goods array feeds the list adapter, and the whole data object is parsed a
                // second time into the bean for the header fields.
                JSONObject jsob = JSONObject.parseObject(object).getJSONObject("data");
                JSONArray jsarr = jsob.getJSONArray("goods");
                list = (ArrayList<GoodsInfo>) JSONObject.parseArray(jsarr.toJSONString(), GoodsInfo.class);
                adapter = new OrderInfoAdapter(this, list);
                mq.id(R.id.order_list).adapter(adapter);
                orderInfo = JSONObject.parseObject(jsob.toJSONString(), OrderDetailBean.class);
                telphone = orderInfo.getTelephone();
                orderPrice = Double.parseDouble(orderInfo.getOrder_price());
                // The same 68 threshold decides the amount added to the shown price, so the
                // postage label and the price always agree.
                if(orderPrice >= 68){
                	mq.id(R.id.order_postage).text("0元");
                }else{
                	mq.id(R.id.order_postage).text("8元");
                }
                updataGoodInfo();
            }

        } else if(flag.equals("del")) {
           // Closes only after the server confirms the deletion; on failure the screen stays open.
           if(NetResult.isSuccess(this, success, object, error)) {
               T.showMessage(this,"删除成功");
               finish();
           }
        }
    }
}
