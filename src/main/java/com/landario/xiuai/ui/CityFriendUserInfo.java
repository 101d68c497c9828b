/*
 * Shows another user's profile, loaded by the user_id intent extra, and offers follow, private
 * message and a full-size head picture. The "userinfo" response is parsed into userInfo and drawn
 * by showUserInfo; the "attention" response only updates the follow button. Head picture and
 * message taps do nothing until userInfo is set. The follow request uses the intent's user_id and
 * can be sent before the profile loads.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyFragmentDataAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MyFragmentDataBean;
import com.landario.xiuai.entitys.UserInfo;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class CityFriendUserInfo extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener{

	// 网络获取
	private MQuery mq;
	/**
	 * Null until the "userinfo" request succeeds; the head and message handlers check it before
	 * use.
	 */
	private UserInfo userInfo;
	private ArrayList<MyFragmentDataBean> list;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.city_friend_userinfo);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mq = new MQuery(this);

		// 加关注按钮
		mq.id(R.id.btn_addattention).clicked(this);
		// 私信按钮
		mq.id(R.id.btn_send).clicked(this);
		mq.id(R.id.user_head).clicked(this);
		list = new ArrayList<MyFragmentDataBean>();
		new TitleController(this).hideRText().setTitle("详情").setLClick(this);
		System.out.println(getIntent().getStringExtra("user_id"));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		map.put("user_id", getIntent().getStringExtra("user_id"));
		mq.request().showDialog(false).setFlag("userinfo").setParams(map)
				.byPost(Urls.USERINFO, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_head:
			// 资料未加载时不处理
			if (userInfo == null) {
				break;
			}
			Intent intent = new Intent(this, UserInfoHeadImg.class);
			intent.putExtra("img", userInfo.getUser_pic());
			startActivity(intent);
			break;
		case R.id.btn_send:
			// Blocked only when not logged in and MyFragmentRegister.templogin is true; in every
			// other case the message screen opens once userInfo exists.
			if (!SPUtils.getPrefBoolean(this, "islogin", false) && MyFragmentRegister.templogin) {
				T.showMessage(CityFriendUserInfo.this, "请先登陆");
				return;
			}
			if (userInfo == null) {
				break;
			}
			ActivityJump.toLoveMailboxDetails(CityFriendUserInfo.this, "0", 0, userInfo.getUser_id());
			break;
		case R.id.layout_left:
			finish();
			break;
		case R.id.btn_addattention:
			if (!SPUtils.getPrefBoolean(this, "islogin", false) && MyFragmentRegister.templogin) {
				T.showMessage(CityFriendUserInfo.this, "请先登陆");
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken",
					SPUtils.getPrefString(CityFriendUserInfo.this, "token", ""));
			// The target comes from the intent, not from userInfo, so following works even if the
			// profile has not loaded.
			map.put("user_id", getIntent().getStringExtra("user_id"));
			mq.request().setFlag("attention").setParams(map)
					.byPost(Urls.ATTENTIONUSER, this);
			break;
		default:
			break;
		}
	}

	public void showUserInfo() {
		if (userInfo != null) {
			// is_attention 0 shows 加关注 and 1 shows 已关注; any other value leaves the button text as
			// it was.
			if (userInfo.getIs_attention() == 0) {
				mq.id(R.id.btn_addattention).text("加关注");
			} else if (userInfo.getIs_attention() == 1) {
				mq.id(R.id.btn_addattention).text("已关注");
			}
			mq.id(R.id.user_head).image(userInfo.getUser_pic());
			mq.id(R.id.user_nick).text(userInfo.getUser_nick());
			mq.id(R.id.user_resume).text(userInfo.getUser_resume());
			// user_sex 1 uses users_sex; every other value uses sex_man.
			if (userInfo.getUser_sex() == 1) {
				mq.id(R.id.iv_user_sex).image(R.drawable.users_sex);
			} else {
				mq.id(R.id.iv_user_sex).image(R.drawable.sex_man);
			}
			// A user who is not verified gets the badge view removed (GONE), not just left without
			// an image.
			if (userInfo.getUser_isauth() == 1) {
				mq.id(R.id.iv_user_auth).image(R.drawable.shake_user_ided);
			} else {
				mq.id(R.id.iv_user_auth).visibility(View.GONE);
			}
			mq.id(R.id.user_weight).text(userInfo.getUser_age() + "岁");
			mq.id(R.id.user_stature).text(userInfo.getUser_stature() + "cm");
			mq.id(R.id.user_number).text(userInfo.getUser_number());
			// Rows are appended to list, so the page relies on showUserInfo running once per loaded
			// profile.
			list.add(new MyFragmentDataBean("身高:", userInfo.getUser_stature()));
			// Only "0" counts as unmarried; any other string shows 已婚.
			if (userInfo.getUser_marital().equals("0")) {
				list.add(new MyFragmentDataBean("婚姻状况:", "未婚"));
			} else {
				list.add(new MyFragmentDataBean("婚姻状况:", "已婚"));
			}
			list.add(new MyFragmentDataBean("收入:", userInfo.getUser_income()));
			list.add(new MyFragmentDataBean("籍贯:", userInfo.getUser_native()));
			list.add(new MyFragmentDataBean("星座:", userInfo
					.getUser_constellation()));
			list.add(new MyFragmentDataBean("学历:", userInfo.getUser_education()));
			list.add(new MyFragmentDataBean("城市:", userInfo.getUser_city()));
			list.add(new MyFragmentDataBean("爱好:", userInfo.getUser_interests()));
			// A new adapter is built over the filled list each time this runs.
			mq.id(R.id.user_info).adapter(new MyFragmentDataAdapter(this, list));

		}

	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("userinfo")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject temp = JSONObject.parseObject(object);
				JSONObject data = temp.getJSONObject("data");
				// JSONArray inherits fastjson's static parseObject from JSON, so this maps the
				// data object straight onto UserInfo.
				userInfo = JSONArray.parseObject(data.toJSONString(),
						UserInfo.class);
				showUserInfo();
			} else {
				T.showMessage(CityFriendUserInfo.this, "无信息");
			}
		} else if (flag.equals("attention")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				T.showMessage(CityFriendUserInfo.this,
						NetResult.getMsg(object));
				// The button changes only after a successful request, and the server's message is
				// shown as it arrives.
				mq.id(R.id.btn_addattention).text("已关注");
			}
		}
	}
	
}
