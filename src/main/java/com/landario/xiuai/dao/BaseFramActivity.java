/*
 * Uses the same three-hook template as BaseActivity but is built on FragmentActivity, so
 * subclasses get the support fragment manager.
 */
package com.landario.xiuai.dao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base screen holding support fragments, in the same order as BaseActivity.
 */
public abstract class BaseFramActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragment work in initView comes after createActivity has set the layout, so the
		// container views already exist.
		createActivity(savedInstanceState);
		initData();
		initView();
	}

	public abstract void createActivity(Bundle savedInstanceState);

	public abstract void initData();

	public abstract void initView();
}
