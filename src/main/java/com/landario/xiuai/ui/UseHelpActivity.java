/*
 * Shows a fixed help page; initView sets the title bar, whose left button is registered with this
 * activity, and onClick closes the activity when layout_left is clicked.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.utils.TitleController;

/**
 * 使用帮助: 帮助文字写在布局里
 */
public class UseHelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usehelp);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("使用帮助").hideRText().setLClick(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		}
	}
}
