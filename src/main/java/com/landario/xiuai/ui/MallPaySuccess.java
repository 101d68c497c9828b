/*
 * Shows the payment-success screen: sets its layout and a title bar with the left image and right
 * text hidden, and does nothing else.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.utils.TitleController;

public class MallPaySuccess extends BaseActivity {

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_paysuccess);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		new TitleController(this)
		.hideLImg()
		.setTitle("成功支付")
		.hideRText();
	}

}
