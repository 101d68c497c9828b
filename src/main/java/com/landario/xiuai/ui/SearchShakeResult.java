/*
 * Shows the one user that the shake endpoint returns and lets the viewer follow them. initView
 * posts the token with the flag "shake". onAccessComplete fills in the picture, nickname, age,
 * address and sex icon, and records userID and userName. Tapping like posts userID with the flag
 * "attention". A successful reply opens a dialog that names the user, and either of its buttons
 * closes the screen. userID and userName are shared between the reply handler and the later
 * clicks. They stay null until the shake reply has arrived.
 */
package com.landario.xiuai.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

public class SearchShakeResult extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * Read by the like and user_info clicks. If either is tapped before the shake reply, it sends
	 * null.
	 */
	String userID;
	String userName;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.city_friend_search_shake_result);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		// All three views report to onClick.
		mq.id(R.id.shake_like).clicked(this);
		mq.id(R.id.user_info).clicked(this);
		mq.id(R.id.shake_dislike).clicked(this);

		new TitleController(this).showLImg().setTitle("摇一摇结果").hideRText().setLClick(this);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// user_sex is always sent as "1", whoever is using the app.
		map.put("user_sex", "1");
		// The flag lets onAccessComplete tell this reply apart from the follow reply. No progress
		// dialog is shown for this request.
		mq.request().showDialog(false).setFlag("shake").setParams(map).byPost(Urls.SHAKE, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.shake_like:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
			map.put("user_id", userID);
			// The id of the user being followed comes from the shake reply.
			mq.request().setFlag("attention").setParams(map).byPost(Urls.ATTENTIONUSER, this);
			break;
		case R.id.shake_dislike:
			// Dislike only closes the screen. No request is sent.
			finish();
			break;
		case R.id.user_info:
			// This opens CityFriendUserInfo with the id stored in user_id.
			ActivityJump.toShakeUserInfo(this, userID);
			break;
		}
	}

	public void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window gets the custom layout. AlertDialog installs its
		// own content when it is shown, so a layout set earlier would be replaced.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.shake_result_like);

		TextView like = (TextView) window.findViewById(R.id.ok);
		TextView cancle = (TextView) window.findViewById(R.id.cancel);
		TextView name = (TextView) window.findViewById(R.id.user_name);
		name.setText(userName);
		// Both buttons do the same thing: close the dialog, then close this screen.
		like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
	}

	@Override
	public void onAccessComplete(boolean isSuccess, String object, VolleyError error, String flag) {
		// Chooses the branch by the flag given when the request was sent.
		if (flag.equals("shake")) {
			if (NetResult.isSuccess(this, isSuccess, object, error)) {
				JSONObject json = JSONObject.parseObject(object).getJSONObject("data");
				mq.id(R.id.shake_userImg).image(json.getString("user_pic"));
				mq.id(R.id.shake_userNick).text(json.getString("user_nick"));
				userName = json.getString("user_nick");
				mq.id(R.id.shake_userAge).text(json.getString("user_age"));
				mq.id(R.id.shake_userAddress).text(json.getString("address"));
				userID = json.getString("user_id");

				// Only "0" (a man) swaps in the sex_man drawable; "1" keeps the layout's users_sex.
				if (json.getString("user_sex").equals("0")) {
					mq.id(R.id.shake_userSex).image(R.drawable.sex_man);
				}
			}

		} else if (flag.equals("attention")) {
			if (NetResult.isSuccess(this, isSuccess, object, error)) {
				showDialog();
			} else {
				// Only the follow request shows the server's message on failure. A failed shake
				// request leaves the layout as it is.
				T.showMessage(this, NetResult.getMsg(object));
			}
		}
	}
}
