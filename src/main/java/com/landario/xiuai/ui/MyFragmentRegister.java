/*
 * Registers an account by phone number. Pressing get_code sends a captcha request for the number
 * and disables the button. A successful reply starts a one-second countdown on the button that
 * ends by enabling it again. Pressing register checks the two passwords and posts the number, the
 * code and the hashed password. On success it stores the token and user id and returns result 1,
 * which the login screen answers by closing too.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

public class MyFragmentRegister extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener {
	/**
	 * MyFragmentLogin compares the request code it receives with this value before reacting to
	 * result 1.
	 */
	public static final int requesetCode = 2;
	private MQuery mq;
	/**
	 * 60 means no countdown is running; 1 to 59 means a countdown is in progress and get_code will
	 * not send another request.
	 */
	private int count = 60;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_register);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("注册").hideRText()
				.setLClick(this);
		mq = new MQuery(this);
		mq.id(R.id.register).clicked(this);
		mq.id(R.id.get_code).clicked(this);
	}

	/**
	 * Static, so it is shared with MyFragmentLogin, which sets it true when it opens; a successful
	 * registration sets it false.
	 */
	public static boolean templogin = true;

	@Override
	public void onClick(View v) {
		// All four fields are read on every click, the back button included, before the switch
		// picks the action.
		String phoneNumber = mq.id(R.id.phone_number).getText().toString();
		String code = mq.id(R.id.code).getText().toString();
		String password = mq.id(R.id.password).getText().toString();
		String RePassword = mq.id(R.id.con_pw).getText().toString();
		switch (v.getId()) {
			case R.id.layout_left:
				finish();
				break;
				
			case R.id.get_code:
				if (!TextUtil.isMobileNumber(phoneNumber)) {
					T.showMessage(this, "手机格式错误");
				} else {
					// Example: 20 seconds after a send, count is 40, so the request is refused
					// with the remaining seconds shown.
					if (count == 60) {
						mq.id(R.id.get_code).clickable(false);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("user_Name", phoneNumber);
						map.put("code_type", "1");
						mq.request().showDialog(false).setFlag("getCode")
								.setParams(map).byPost(Urls.GETCAPTCHA, this);
					} else {
						T.showMessage(this, "请在" + count + "秒后再发送！");
					}
				}
				break;
			case R.id.register:
				if (!password.equals(RePassword)) {
					T.showMessage(this, "两次密码不一致，请重新输入");
				} else if (password.length() < 6 || password.length() > 11) {
					T.showMessage(this, "密码位数必须是6到11位");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_Name", phoneNumber);
					params.put("user_Code", code);
					params.put("user_Pass", Md5.MD5(password));
					mq.request().setFlag("reg").setParams(params).byPost(Urls.REGISTER, this);
				}
				break;
		}
	}

	Handler handler = new Handler();
	/**
	 * Each tick lowers count by one and reschedules itself while count is above 0. At 0 it resets
	 * count to 60 and re-enables the button, which allows a new request.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			count = count - 1;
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
		// Stops a pending tick so the countdown does not update views after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("getCode")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				T.showMessage(this, "验证码发送成功");
				handler.postDelayed(runnable, 1000);
			} else {
				// If the captcha request fails, the button is enabled again; no countdown starts
				// and count stays at 60.
				mq.id(R.id.get_code).clickable(true);
			}
		} else if (flag.equals("reg")) {
			if (NetResult.isSuccess(this, success, object, error)) {
		 		JSONObject job = JSONObject.parseObject(object).getJSONObject("data");
                SPUtils.setPrefString(this, "token", job.getString("accessToken"));
                SPUtils.setPrefString(this, "userId", job.getString("user_id"));
                // Result 1 is what MyFragmentLogin waits for before closing itself.
                setResult(1);
                templogin = false;
               finish();
			}
		}
	}
}
