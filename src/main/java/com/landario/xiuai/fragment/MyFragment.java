/*
 * Drives the "my" tab, treating the user as logged in when the "islogin" preference is true or
 * MyFragmentRegister.templogin is false. In that case each resume fetches the profile and fills
 * the header from the shared static info; otherwise the l1 and l2 blocks are hidden. Taps on the
 * menu rows open other screens, but the order and attention rows first go through showDialog,
 * which may ask for a privacy password that a server request checks. The title's right button
 * opens a drop-down popup of two publish targets. Both network replies return to onAccessComplete,
 * told apart by their flag.
 */
package com.landario.xiuai.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.UserInfo;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.MyFragmentLogin;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ACache;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.utils.YNDialog;

import java.util.HashMap;

public class MyFragment extends BaseFragment implements View.OnClickListener,NetAccess.NetAccessListener {
	private MQuery mq;
	private View view,popView;												//视图
	private PopupWindow pop;												//弹出菜单
	private TextView  meet,city_friend;							//弹出菜单
	private AlertDialog dlg;  
	private TextView cancel,ok;
	private EditText pw;
	/**
	 * Profile of the current user, held in a static field: replaced on each successful "info"
	 * reply, reset to an empty UserInfo on logout, and read by updataInfo.
	 */
	public static UserInfo info;
	/**判断为我的订单1还是关注列表2**/
	int mark;

	/**初始化视图*/
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my,container, false);
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		// Closing the popup when the fragment is hidden keeps it from staying on screen over
		// another tab.
		if(hidden&&pop!=null){
			pop.dismiss();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mq = new MQuery(view);
		mq.id(R.id.setting).clicked(this);
		mq.id(R.id.my_data).clicked(this);
		mq.id(R.id.my_order).clicked(this);
		mq.id(R.id.my_collect).clicked(this);
		mq.id(R.id.city_friend).clicked(this);
		mq.id(R.id.my_attention).clicked(this);
		mq.id(R.id.my_glance).clicked(this);
		mq.id(R.id.my_issue).clicked(this);
		mq.id(R.id.exit_layout).clicked(this);
		// The fragment_my view also routes its clicks here, so tapping it while the popup shows
		// just closes the popup.
		mq.id(R.id.fragment_my).clicked(this);
		popView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_pop, null);
		popView.setBackgroundDrawable(new BitmapDrawable());
		// The popup is built once and reused for every open; it is not focusable but takes outside
		// touches.
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		meet = (TextView) popView.findViewById(R.id.meet);
		meet.setOnClickListener(new View.OnClickListener() {
			@Override//聚会
			public void onClick(View v) {
				ActivityJump.toMyIssueParty(getActivity());
				pop.dismiss();
			}
		});
		city_friend=(TextView) popView.findViewById(R.id.city_friend);
		city_friend.setOnClickListener(new View.OnClickListener() {
			@Override//同城好友
			public void onClick(View v) {
				ActivityJump.toMyIssueCityFriend(getActivity());
				pop.dismiss();
			}
		});
		new TitleController(view).hideLImg().setTitle(R.string.my).setRText(R.string.publish).setRClick(this);
		// One dialog is created here and reused by each showDialog call; the cancel button and
		// sendPost close it.
		dlg = new AlertDialog.Builder(getActivity()).create();
	}
	
	/**获取用户信息*/
	public void getData(){
		// Repeats the logged-in test from onResume, so a direct call does nothing for a logged-out
		// user; an empty token is sent if none is stored.
		if(SPUtils.getPrefBoolean(getActivity(), "islogin", false)||!MyFragmentRegister.templogin){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
			mq.request().setFlag("info")
			.setParams(map)
			.byCachePost(Urls.MYDATA,this);
		}
		
	}

	/***实现监听*/
	@Override
	public void onClick(View v) {
		// ClickLimit gates rapid taps; while the popup is showing, a tap only dismisses it and
		// does not reach its own case.
		if(ClickLimit.canClick()){
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				switch (v.getId()) {
				case R.id.layout_right://弹出菜单
					// Logged out means islogin is false and templogin is true; the popup is then
					// refused with a prompt.
					if(!SPUtils.getPrefBoolean(getActivity(), "islogin", false)&&MyFragmentRegister.templogin){
						T.showMessage(getActivity(), "请先登陆");
					}else{
						if (pop.isShowing()) {
							pop.dismiss();														//消失菜单
						} else {
							pop.showAsDropDown(v);												//弹出菜单
						}
					}
					break;
				case R.id.setting:																//设置
					ActivityJump.toMySetting(getActivity());
					break;
				case R.id.my_data:																//个人信息
					ActivityJump.toMyData(getActivity());
					break;
				case R.id.my_order:																//订单
					// mark records which screen to open after the password check, because the
					// check's reply arrives later in onAccessComplete.
					mark=1;
					showDialog();
					break;
				case R.id.my_collect:															//收藏
					ActivityJump.toMyCollect(getActivity());
					break;
				case R.id.my_attention:															//关注
					mark=2;
					showDialog();
					break;
				case R.id.my_glance:															//最近浏览
					ActivityJump.toMyGlance(getActivity());
					break;
				case R.id.my_issue:																//发布
					ActivityJump.toMyIssue(getActivity());
                  break;
				case R.id.exit_layout:{															//退出登录
					final YNDialog yndialog=new YNDialog(getActivity());
					// Logout runs only on the confirm button. It clears the login flag and token
					// and sets templogin so every logged-out test passes. It then replaces info
					// with an empty UserInfo before opening the login screen.
					yndialog.show("确定要退出?", "确定", "取消",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							yndialog.dismiss();
							SPUtils.setPrefBoolean(getActivity(), "islogin", false);
							SPUtils.setPrefString(getActivity(), "token", "");
							MyFragmentRegister.templogin=true;
							info=new UserInfo();
							T.showMessage(getActivity(), "退出成功,请重新登陆");
							startActivity(new Intent(getActivity(), MyFragmentLogin.class));
						}
					},null);
					break;
				}
			// tv_cancel and tv_ok are the password dialog's buttons, which showDialog wires to
			// this same listener.
			case R.id.tv_cancel:
				dlg.dismiss();
				break;
			case R.id.tv_ok:
				sendPost();
				break;
			default:
				break;
			}
		}
		}
	}
	
	@Override
	public void onResume() {
		// Logged in: fetch the profile, whose reply calls updataInfo; logged out: updataInfo runs
		// at once and hides the profile blocks.
		if(SPUtils.getPrefBoolean(getActivity(), "islogin", false)||!MyFragmentRegister.templogin){
			getData();
		}else{
			updataInfo();
		}
		super.onResume();
	}

	/**
	 * 填写数据
	 */
	public void updataInfo(){
		if(!SPUtils.getPrefBoolean(getActivity(), "islogin", false)&&MyFragmentRegister.templogin){
			mq.id(R.id.l1).visibility(View.INVISIBLE);
			mq.id(R.id.l2).visibility(View.INVISIBLE);
		}else{
			// The user id is stored in ACache under "user_id", and the header is then filled from
			// info, which this branch reads without a null check.
			ACache mCache= ACache.get(getActivity());
			mCache.put("user_id", info.getUser_id());
			mq.id(R.id.user_head).image(info.getUser_pic());
			mq.id(R.id.user_name).text(info.getUser_nick());
			// For age 25 and stature 170 the line reads 25岁/170cm.
			mq.id(R.id.user_west).text(info.getUser_age()+"岁/"+info.getUser_stature()+"cm");
			mq.id(R.id.user_id).text(info.getUser_number());
			if(info.getUser_isauth()==1){
				mq.id(R.id.iv_user_auth).image(R.drawable.shake_user_ided).visibility(View.VISIBLE);
			}else{
				mq.id(R.id.iv_user_auth).visibility(View.GONE);
			}
			// Sex 0 and 1 pick the two icons; any other value leaves the previous icon in place.
			if(info.getUser_sex()==0){
			    mq.id(R.id.iv_user_sex).image(R.drawable.sex_man);
		    }else if(info.getUser_sex()==1){
			    mq.id(R.id.iv_user_sex).image(R.drawable.users_sex);
		    }
			mq.id(R.id.l1).visibility(View.VISIBLE);
			mq.id(R.id.l2).visibility(View.VISIBLE);
		}
	}
	

	/**
	 * 若成功则展示数据
	 *
	 */
	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,String flag) {
		if(flag.equals("info")){
			// On success the "data" object becomes the new shared info. On failure, only the
			// message about a login on another device sends the user to log in.
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONObject job=JSONObject.parseObject(object);
				JSONObject obj=job.getJSONObject("data");
				info=JSONObject.parseObject(obj.toJSONString(), UserInfo.class);
				updataInfo();
			}else if(NetResult.getMsg(object).equals("账号在其他终端登陆过,重新登录")){
				ActivityJump.toLogin(getActivity());
			}
		}else if(flag.equals("check")){
			// A successful check opens the screen chosen by mark; any failure, a network one
			// included, is shown as a wrong password.
			if(NetResult.isSuccess(getActivity(), success, object, error)){
				if(mark==2){
					ActivityJump.toMyAttention(getActivity());
					}else if(mark==1){
					ActivityJump.toMyOrder(getActivity());
					}
			}else{
				T.showMessage(getActivity(), "密码错误");
			}
		}
	}
	
	/**隐私密码弹窗*/
	public void showDialog(){
		// With isprivacy on, the dialog's content is swapped after show for the password layout,
		// and its buttons route back to onClick. Without it, the target screen opens straight
		// away.
		if(SPUtils.getPrefBoolean(getActivity(), "isprivacy", false)){
			dlg.setView(new EditText(getActivity()));
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.fragment_my_settings_protect_password);
			pw=(EditText) window.findViewById(R.id.ld_pw);
			cancel= (TextView) window.findViewById(R.id.tv_cancel);
			ok=(TextView) window.findViewById(R.id.tv_ok);
			cancel.setOnClickListener(this);
			ok.setOnClickListener(this);
		}else{
			if(mark==1){
			ActivityJump.toMyOrder(getActivity());
			}else if(mark==2){
			ActivityJump.toMyAttention(getActivity());
			}
        }
	}
	
	/**密码判断*/
	public void sendPost(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		// Only the MD5 of the typed password is sent, together with the stored token.
		map.put("privacyPass", Md5.MD5(pw.getText().toString()));
		mq.request().setFlag("check")
		.setParams(map)
		.byPost(Urls.CHECKPRIVACY,this);
		// The dialog closes as soon as the request is made, without waiting for the reply.
		dlg.dismiss();
	}
}
