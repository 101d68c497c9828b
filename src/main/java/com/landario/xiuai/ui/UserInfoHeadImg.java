/*
 * Shows a single image passed in the "img" extra, sized to half the screen height. Tapping the
 * surrounding layout closes the screen. initView uses the mq that initData creates, so initData
 * must have been called first.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ScreenUtil;

public class UserInfoHeadImg extends BaseActivity implements View.OnClickListener{

	private MQuery mq;
	private ImageView iv;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.userinfo_headimg);
	}

	@Override
	public void initData() {
		mq = new MQuery(this);
	}

	@Override
	public void initView() {
		mq.id(R.id.img_layout).clicked(this);
		iv = (ImageView) findViewById(R.id.iv);
		
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		// Integer division is used. For example, a 1920 px tall screen gives a 960 px image
		// height.
		params.height = ScreenUtil.getScreenHeight(this)/2;
		iv.setLayoutParams(params);
		
		// getStringExtra returns null if the caller put no "img" extra.
		String img = getIntent().getStringExtra("img");
		mq.id(R.id.iv).image(img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_layout:
			finish();
			break;
		}
	}
}
