/*
 * Password-reset screen: it requests a verification code for the entered user name, then submits
 * the user name, the code and the MD5 of the new password. The count field is both the resend
 * cooldown and the number shown on the button. It holds 60 while idle, and after a code is sent
 * successfully, runnable lowers it once a second until it returns to 60. Replies are told apart by
 * flag in onAccessComplete, and a successful reset closes the screen.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

public class MyFragmentFindPw extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * A value of 60 means no countdown is running; any other value means one is in progress.
	 */
	private int count = 60;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_findpwd);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("找回密码").hideRText()
				.setLClick(this);

		mq=new MQuery(this);
		mq.id(R.id.btn_ok).clicked(this);
		mq.id(R.id.get_code).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			this.finish();
			break;
		case R.id.get_code:
			if (count == 60) {
				// The button stays disabled while the request is pending; it is enabled again on
				// failure or when the countdown ends.
				mq.id(R.id.get_code).clickable(false);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_Name", mq.id(R.id.user_name).getText());
				params.put("code_type", "2");
				mq.request().showDialog(false).setFlag("getCode")
						.setParams(params).byPost(Urls.GETCAPTCHA, this);
			} else {
				T.showMessage(this, "请在" + count + "秒后再发送！");
			}
			break;
		case R.id.btn_ok:
			// The allowed length is 6 to 11 inclusive, so 5 or 12 characters are rejected before
			// any request is sent.
			if (mq.id(R.id.new_password).getText().length() < 6
					|| mq.id(R.id.new_password).getText().length() > 11) {
				T.showMessage(this, "密码位数必须是6到11位");
				return;
			}

			 if (!mq.id(R.id.re_password)
					 .getText().equals(mq.id(R.id.new_password).getText())) {
					 T.showMessage(this, "两次密码不一致，请重新输入");
					 return;
					 }
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_Name", mq.id(R.id.user_name).getText());
			map.put("User_code", mq.id(R.id.code).getText());
			map.put("user_Pass", Md5
					.MD5(mq.id(R.id.new_password).getText()));
			mq.request().setFlag("change").setParams(map)
					.byPost(Urls.FINDPASS, this);
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String data, VolleyError error,
			String flag) {
		if (flag.equals("getCode")) {
			if (NetResult.isSuccess(this, success, data, error)) {
				T.showMessage(this, "验证码发送成功");
				// The first tick comes after one second and shows 59.
				handler.postDelayed(runnable, 1000);
			} else {
				mq.id(R.id.get_code).clickable(true);
			}
		} else if (flag.equals("change")) {
			if (NetResult.isSuccess(this, success, data, error)) {
				T.showMessage(this, NetResult.getMsg(data));

				this.finish();
			}
		}
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Going from 1 to 0 resets count to 60, enables the button and stops scheduling
			// further ticks.
			count--;
			if (count > 0) {
				mq.id(R.id.get_code).text("重新获取(" + count + ")");
				handler.postDelayed(this, 1000);
			} else if (count == 0) {
				count = 60;
				mq.id(R.id.get_code).text("重新获取");
				mq.id(R.id.get_code).clickable(true);
				handler.removeCallbacks(runnable, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes pending ticks so the runnable does not touch views after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
