/*
 * Runs the login screen: it prefills the account and password from ACache, sends a login POST and,
 * on success, saves the token and user id to preferences and closes with result 111. The remember
 * and auto-login boxes are linked. Unticking remember clears the cached credentials and unticks
 * auto-login. Ticking auto-login ticks remember. The cache holds the password already hashed, so
 * onClick only hashes text that differs from the cached value. The static templogin flag on
 * MyFragmentRegister is set true when this screen opens and false on success.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.XAApp;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ACache;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.util.HashMap;

/**
 * 登录
 *
 */
public class MyFragmentLogin extends BaseActivity implements
        View.OnClickListener, NetAccess.NetAccessListener {

    /**
     * Finds views by id and sends requests. Each response comes back to onAccessComplete tagged
     * with the flag given to setFlag.
     */
    private MQuery mq;

    /** 返回键退出 **/
    private long exitTime = 0;
    /**
     * Holds "name" and "password" (the hashed form) while remember is on, and the optional
     * bd_userId and bd_channelId values added to the login request.
     */
    ACache mCache;
    String name;
    /**
     * After a login click this holds the hashed password that was sent, and onAccessComplete
     * writes that same value to the cache.
     */
    String pasword;
    private CheckBox rememberPassword;
    private CheckBox autoLogin;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_my_login);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {

        mq = new MQuery(this);
        mq.id(R.id.forget_password).clicked(this);
        mq.id(R.id.register).clicked(this);
        mq.id(R.id.login).clicked(this);
        // True whenever the login screen opens; it is cleared by a successful login or register,
        // or by ticking auto-login.
        MyFragmentRegister.templogin = true;
        new TitleController(this).hideLImg().setTitle("登陆").hideRText();
        mCache = ACache.get(this);
       autoLogin = (CheckBox) findViewById(R.id.auto_login);
		rememberPassword = (CheckBox) findViewById(R.id.re_password);
		// The password field is filled with the stored hash, not the text the user once typed;
		// onClick relies on this when it decides whether to hash.
		if(mCache!=null){
			if(!TextUtil.isEmpty(mCache.getAsString("name"))){
				rememberPassword.setChecked(true);
			}
			name = mCache.getAsString("name");
			pasword = mCache.getAsString("password");
			mq.id(R.id.user_name).text(name);
	        mq.id(R.id.user_password).text(pasword);
		}
        // Both check states are restored before the listeners below are attached, so restoring
        // them does not fire the listeners.
        if (SPUtils.getPrefBoolean(this, "AUTOLOGIN", false)) {
			autoLogin.setChecked(true);
		} else {
			autoLogin.setChecked(false);
		}
    	// Unticking wipes both cache entries with empty strings and unticks auto-login, which in
    	// turn fires the auto-login listener and sets AUTOLOGIN and islogin to false.
    	rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					mCache.put("name", "");
					mCache.put("password", "");
					autoLogin.setChecked(false);
				}
			}
		});
    	// Ticking also ticks remember; the remember listener only acts on unticking, so the cached
    	// credentials stay.
    	autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "AUTOLOGIN", true);
					MyFragmentRegister.templogin =false;
					rememberPassword.setChecked(true);
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "islogin", true);
				}else{
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "AUTOLOGIN", false);
					MyFragmentRegister.templogin =true;
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "islogin", false);
				}
			}
		});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login: // 登录
                name = mq.id(R.id.user_name).getText();
                pasword = mq.id(R.id.user_password).getText();
                if (TextUtil.isEmpty(name)) {
                    T.showMessage(MyFragmentLogin.this, "请输入账号");
                } else if (TextUtil.isEmpty(pasword)) {
                    T.showMessage(MyFragmentLogin.this, "请输入密码");
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("user_Name", name); // 账号
                    // Example: the cache holds hash H and the field still shows H, so H is sent
                    // unchanged; if the user types "abc123" instead, it differs from H and is
                    // hashed first.
                    if (!pasword.equals(mCache.getAsString("password"))) {
                        pasword = Md5.MD5(pasword); // 记住的密码已是MD5
                    }
                    map.put("user_Pass", pasword); // 密码
                    // Both ids are sent only when both are cached; if either is missing, neither
                    // is sent.
                    if(mCache.getAsString("bd_userId")!=null&&mCache.getAsString("bd_channelId")!=null){
                        map.put("UserId",mCache.getAsString("bd_userId"));
                        map.put("ChannelId", mCache.getAsString("bd_channelId"));
                    }
                    map.put("A_userId","A_userId");
                    mq.request().setFlag("login").setParams(map)
                            .byPost(Urls.LOGIN, this);
                }

                break;
            case R.id.register: // 注册
                ActivityJump.toRegister(MyFragmentLogin.this);
                
                break;
            case R.id.forget_password: // 忘记密码
                ActivityJump.toFindPw(MyFragmentLogin.this);
                break;
        }
    }
    
    /**
     * Every exit from this screen, including the one after a successful login or register, reports
     * result 111 to the caller.
     */
    public void finish() {
    	setResult(111);
    	super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// MyFragmentRegister sets result 1 after a successful registration and has already stored
    	// the token, so the login screen closes as well.
    	if(requestCode==MyFragmentRegister.requesetCode&&resultCode==1) {
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        if (flag.equals("login")) {
            if (NetResult.isSuccess(MyFragmentLogin.this, success, object, error)) {
				// Runs only when NetResult.isSuccess accepts the response; on failure the screen
				// stays open and nothing is stored.
				if (rememberPassword.isChecked()) {
					mCache.put("name", mq.id(R.id.user_name).getText());
					mCache.put("password", pasword);
				}
				if (autoLogin.isChecked()) {
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "islogin", true);
				}else{
					SPUtils.setPrefBoolean(MyFragmentLogin.this, "islogin", false);
		        }
                JSONObject job = JSONObject.parseObject(object).getJSONObject("data");
                SPUtils.setPrefString(MyFragmentLogin.this, "token", job.getString("accessToken"));
                SPUtils.setPrefString(MyFragmentLogin.this, "userId", job.getString("user_id"));
                MyFragmentRegister.templogin = false;
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast; a second press
            // within 2000 ms ends the whole app.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                T.showMessage(MyFragmentLogin.this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                XAApp.mApp.exit();
                System.exit(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
