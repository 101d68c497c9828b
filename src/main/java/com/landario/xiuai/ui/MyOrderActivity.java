/*
 * Shows the orders as three tabs, each backed by one fragment. initView creates the fragments,
 * adds all three to the fragm container in one transaction, then calls showTab(0). Each tab click
 * calls showTab with its index. showTab attaches the chosen fragment, detaches the others in a
 * single transaction, and checks only its tab.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseFramActivity;
import com.landario.xiuai.fragment.FinishOrder;
import com.landario.xiuai.fragment.ObligationOrder;
import com.landario.xiuai.fragment.PaidOrder;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.TitleController;

/**
 * 我的订单: 待付款、已付款、已完成三个标签，三个 fragment 一次加入，切换时 attach/detach，换上的标签在 onResume 里重新加载。
 */
public class MyOrderActivity extends BaseFramActivity implements View.OnClickListener {

	private FragmentManager fmanger;
	private MQuery mq;
	/**
	 * Same order as fragments, so index i pairs a tab with its fragment.
	 */
	private int[] tabIds = new int[] { R.id.obligation, R.id.account_paid, R.id.finish_paid };
	private Fragment[] fragments;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_order);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("我的订单").hideRText().setLClick(this);
		mq = new MQuery(this);
		for (int i = 0; i < tabIds.length; i++) {
			mq.id(tabIds[i]).clicked(this);
		}
		fmanger = getSupportFragmentManager();
		fragments = new Fragment[3];
		fragments[0] = new ObligationOrder();
		fragments[1] = new PaidOrder();
		fragments[2] = new FinishOrder();
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.add(R.id.fragm, fragments[0], "0");
		ft.add(R.id.fragm, fragments[1], "1");
		ft.add(R.id.fragm, fragments[2], "2");
		// Committed before showTab's transaction, so the detaches apply to fragments that are
		// already added.
		ft.commit();
		showTab(0);
	}

	// 显示第 index 个标签，卸下其余
	public void showTab(int index) {
		FragmentTransaction ft = fmanger.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.attach(fragments[i]);
			} else {
				// Detaching keeps the fragment instance but tears down its view.
				ft.detach(fragments[i]);
			}
			mq.id(tabIds[i]).checked(i == index);
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.obligation:
			showTab(0);
			break;
		case R.id.account_paid:
			showTab(1);
			break;
		case R.id.finish_paid:
			showTab(2);
			break;
		}
	}
}
