/*
 * "My posts" screen with two tabs that host MyIssueCityFriend and MyIssueParty in the same
 * container. Both fragments are added once in initView, and the first is shown. After that, a tab
 * click only shows one fragment and hides the other, so each keeps its state, and then it updates
 * both radio buttons' checked state and backgrounds. The initdone flag ignores clicks until the
 * fragments exist, and ClickLimit.canClick(200) throttles how fast the tabs can switch.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseFramActivity;
import com.landario.xiuai.fragment.MyIssueCityFriend;
import com.landario.xiuai.fragment.MyIssueParty;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

public class MyFragmentIssue extends BaseFramActivity implements View.OnClickListener {

	private FragmentManager fmanger;

	private MQuery mq ; 
	/**
	 * Index order must match fragments and radioBtns: 0 is the city-friend tab and 1 is the party
	 * tab.
	 */
	private int[] tabIds=new int[]{R.id.rb_city_friend,R.id.rb_meet};
	private Fragment fragments[];
	private RadioButton[] radioBtns;

	private boolean initdone;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_myissue);
	}

	@Override
	public void initData() {
		SPUtils.setPrefBoolean(this, "isdetail", true);
	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("我的发布").hideRImg()
		.setLClick(this);
		mq =new MQuery(this);
		mq.id(R.id.rb_city_friend).clicked(this);
		mq.id(R.id.rb_meet).clicked(this);
		mq.id(R.id.tran).visibility(View.GONE);
		fmanger  = getSupportFragmentManager();
		fragments = new Fragment[2];
		fragments[0]=new MyIssueCityFriend();
		fragments[1]=new MyIssueParty();
		radioBtns = new RadioButton[tabIds.length];
		radioBtns[0] =(RadioButton) findViewById(tabIds[0]);
		radioBtns[1] =(RadioButton) findViewById(tabIds[1]);
		FragmentTransaction ft = fmanger.beginTransaction();
		// Both fragments go into one container, tagged "0" and "1"; the show and hide below decide
		// which one is visible.
		ft.add(R.id.fragm_city_friend, fragments[0], "0");
		ft.add(R.id.fragm_city_friend, fragments[1], "1");

		ft.show(fragments[0]).hide(fragments[1]).commit();
		initdone=true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

			// 城市交友
		case R.id.rb_city_friend:
			if (initdone) {
				// When ClickLimit.canClick(200) returns false, the tabs stay as they are.
				if (!ClickLimit.canClick(200))
					return;
				FragmentTransaction ft = fmanger.beginTransaction();
				ft.show(fragments[0]).hide(fragments[1]).commit();
				radioBtns[0].setChecked(true);
				radioBtns[1].setChecked(false);
				// Both backgrounds are set on every switch: city2 and party2 mark the first tab as
				// chosen, and city and party mark the second.
				radioBtns[0].setBackgroundResource(R.drawable.users_sexbar_city2);
				radioBtns[1].setBackgroundResource(R.drawable.users_sexbar_party2);
			}
			break;

			// 派对邀请
		case R.id.rb_meet:
			if (initdone) {
				if (!ClickLimit.canClick(200))
					return;
				FragmentTransaction ft1 = fmanger.beginTransaction();
				ft1.show(fragments[1]).hide(fragments[0]).commit();
				radioBtns[1].setChecked(true);
				radioBtns[0].setChecked(false);
				radioBtns[0].setBackgroundResource(R.drawable.users_sexbar_city);
				radioBtns[1].setBackgroundResource(R.drawable.users_sexbar_party);
			}
			break;
		}
	}

}
