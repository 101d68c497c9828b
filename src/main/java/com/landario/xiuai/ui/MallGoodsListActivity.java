/*
 * Hosts two fragments over the same product list, a long list (GoodList) and a square-image grid
 * (GoodListSmall), stacked in one container with only one shown at a time. The title's right icon
 * swaps which one is visible, along with the layout background and the icon itself. The four sort
 * buttons set the static TYPE and make both fragments reload. initView builds the buttons, title
 * and fragments, then sets initdone so that swaps are allowed.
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
import com.landario.xiuai.fragment.GoodList;
import com.landario.xiuai.fragment.GoodListSmall;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.TitleController;

public class MallGoodsListActivity extends BaseFramActivity implements View.OnClickListener{

	/**
	 * radioBtns[i] is the view for rbids[i]; fmclick relies on this index match.
	 */
	private RadioButton [] radioBtns;
	private int[] rbids = {R.id.colligate,R.id.latest,R.id.hot,R.id.sale};
	/**
	 * Set by fmclick to the index of the tapped button in rbids: 0 colligate, 1 latest, 2 hot, 3
	 * sale. initView resets it to 0, the button the layout checks.
	 */
	public static int TYPE = 0;
	
	private boolean initdone;//初始化完成后才允许切换
	private boolean showingList;//当前是否显示长商品列表
	
	private Fragment[] fragments;
	/**
	 * Replaced on every initView.
	 */
	private FragmentManager fmanger;
	
	private MQuery mq;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_goods_list);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		TYPE = 0;
		radioBtns = new RadioButton[rbids.length];
		for(int i=0; i<rbids.length; i++){
			radioBtns[i] = (RadioButton) findViewById(rbids[i]);
		}
		new TitleController(this)
		.showLImg()
		.setTitle("商品列表")
		.setRImg(R.drawable.mall_list_bigpic_option)
		.setRClick(this).setLClick(this);
		
		// Both fragments are added once, with tags "0" and "1"; later swaps only show and hide
		// them, so neither is recreated.
		fmanger = getSupportFragmentManager();
		fragments = new Fragment[2];
		fragments[0] = new GoodList();//长商品列表
		fragments[1] = new GoodListSmall();//方图列表
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.add(R.id.fl_goodlist, fragments[0], "0");
		ft.add(R.id.fl_goodlist, fragments[1], "1");
		ft.show(fragments[0]).hide(fragments[1]).commit();
		if(!fragments[1].isHidden()){
			mq.id(R.id.shop_layout).backgroundColor(getResources().getColor(R.color.appbg));
		}else{
			mq.id(R.id.shop_layout).backgroundColor(getResources().getColor(R.color.white));
		}
		initdone = true;
		showingList = true;
	}


	/**
	 * Checks the tapped button and unchecks the rest. Both fragments reload, so each follows it.
	 */
	public void fmclick(View v){
		int id = v.getId();
		// A view id that is not in rbids unchecks every button and changes neither TYPE nor the
		// fragments. TYPE is set before both getdata calls.
		for(int i=0; i<rbids.length; i++){
			if(id == rbids[i]){
				radioBtns[i].setChecked(true);
				TYPE = i;
				((GoodList)fragments[0]).getdata();
				((GoodListSmall)fragments[1]).getdata();
			}else{
				radioBtns[i].setChecked(false);
			}
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 有意不调用父类实现，不保存状态
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_left:
			finish();
			break;
		case R.id.layout_right:
			// showingList is true while fragments[0] is visible. Each tap flips it, the right icon
			// and the background, but only when initdone is set and ClickLimit.canClick(200)
			// allows the tap; otherwise nothing changes.
			if(showingList){
				if(initdone && ClickLimit.canClick(200)){
					mq.id(R.id.iv_right).image(R.drawable.mall_list_options);
					mq.id(R.id.shop_layout).backgroundColor(getResources().getColor(R.color.white));
					FragmentTransaction ft = fmanger.beginTransaction();
					ft.show(fragments[1]).hide(fragments[0]).commit();
					showingList = false;
				}
			}else{
				if(initdone && ClickLimit.canClick(200)){
					mq.id(R.id.shop_layout).backgroundColor(getResources().getColor(R.color.appbg));
					mq.id(R.id.iv_right).image(R.drawable.mall_list_bigpic_option);
					FragmentTransaction ft = fmanger.beginTransaction();
					ft.show(fragments[0]).hide(fragments[1]).commit();
					showingList = true;
				}
			}
			break;
		}
	}

}
