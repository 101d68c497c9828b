/*
 * Confirms a finished purchase. MallCreateOrder.SNAP_VELOCITY picks between the "paid" texts and
 * the "order placed" texts; in the second case it also posts a pay-type confirmation for the
 * "order_no" extra. Every digit in the tip text is enlarged. Leaving the screen clears the static
 * MallSettleActivity.list.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.MainActivity;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

public class PaySuccess extends BaseActivity implements NetAccess.NetAccessListener,View.OnClickListener{
	private MQuery mq;
	private TextView tv;
	String tip;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_place_order_success);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		// A value of 1 selects the paid texts and sends no request; any other value selects the
		// placed-order texts and sends the confirmation below.
		if(MallCreateOrder.SNAP_VELOCITY==1){
			new TitleController(this).hideLImg().setTitle("成功支付").hideRText();
			tip = "我们将尽快发货，您的宝贝预计3天到！";
			mq.id(R.id.success).text("成功支付");
		}else{
			new TitleController(this).hideLImg().setTitle("下单成功").hideRText();
			mq.id(R.id.success).text("下单成功");
			tip = "请认真验货，评5分返回5元哦！";
			HashMap<String, String> map = new HashMap<String, String>();
	        map.put("order_no", getIntent().getStringExtra("order_no"));
	        map.put("pay_type", "2");
	        map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
        	// No flag is set, and onAccessComplete does not read one.
        	mq.request().setParams(map).byPost(Urls.AFFIRPAY, this);
		}
		tv = (TextView) findViewById(R.id.yanhuo);
		SpannableString builder = new SpannableString(tip);
		// 放大其中的数字
		for (int i = 0; i < tip.length(); i++) {
			if (Character.isDigit(tip.charAt(i))) {
				builder.setSpan(new AbsoluteSizeSpan(30),i,i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(builder);
		mq.id(R.id.backToFirst).clicked(this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// The response goes only through NetResult.isSuccess, and its result is ignored, so this
		// screen looks the same whether the confirmation succeeds or fails.
		NetResult.isSuccess(this, success, object, error);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backToFirst:
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	@Override
	public void finish() {
		// The list is static and shared with MallSettleActivity, so clearing it here empties it
		// for that screen as well.
		if(MallSettleActivity.list!=null){
			MallSettleActivity.list.clear();
		}
		super.finish();
	}
}
