/*
 * Hosts the main tab screen. BaseFramActivity's onCreate first sets the layout, then initData may
 * open the login screen, then initView wires up the tab buttons and shows tab 0. select keeps one
 * fragment per tab. Each fragment is created the first time its tab is selected and is only shown
 * or hidden after that. current holds the index of the visible tab.
 */
package com.landario.xiuai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.landario.xiuai.dao.BaseFramActivity;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.fragment.LoveMailboxFragment;
import com.landario.xiuai.fragment.MallFragment;
import com.landario.xiuai.fragment.MyFragment;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.SPUtils;

/**
 * 主界面: four tabs (city friend, love mailbox, mall, my). Each tab's fragment is added once
 * and the tabs are switched with show/hide. Without a kept login the login screen comes first.
 */
public class MainActivity extends BaseFramActivity implements View.OnClickListener {
	/**
	 * The tab button ids. A tab's index here is also the fragment's index in fragments and its
	 * tag.
	 */
	private static final int[] TABS = { R.id.tab_city_friend, R.id.tab_love_mailbox, R.id.tab_mall, R.id.tab_my };
	private final Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab has been shown yet, so the first select has nothing to hide.
	 */
	private int current = -1;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initData() {
		// Login opens only when the stored islogin flag is false and MyFragmentRegister.templogin
		// is set, with request code 0.
		if (!SPUtils.getPrefBoolean(this, "islogin", false) && MyFragmentRegister.templogin) {
			startActivityForResult(new Intent(this, MyFragmentLogin.class), 0);
		}
	}

	@Override
	public void initView() {
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// initView runs after initData, so tab 0 is added even when the login screen has been
		// started.
		select(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				select(i);
			}
		}
	}

	/**
	 * Every index other than 0, 1 or 2 gives MyFragment.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new CityFriendFragment();
		case 1:
			return new LoveMailboxFragment();
		case 2:
			return new MallFragment();
		default:
			return new MyFragment();
		}
	}

	public void select(int index) {
		((RadioButton) findViewById(TABS[index])).setChecked(true);
		// The button is checked before this early return, so a call for the current tab still
		// syncs the button and then skips the transaction.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		// On the first visit the fragment is added under the tag of its index, so tab 2 gets tag
		// "2". Later visits only show it, so its state is kept.
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.layout_fragm, fragments[index], String.valueOf(index));
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// Set after the commit is scheduled; the next select hides this index.
		current = index;
	}
}
