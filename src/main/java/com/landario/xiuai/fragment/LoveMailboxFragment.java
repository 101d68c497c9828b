/*
 * Shows the user's message list from Urls.MESSAGE_LIST in a pull-to-refresh XListView, with an
 * edit mode switched from the title bar. getdata loads page 1 tagged "get", and addData loads the
 * next page tagged "add". onAccessComplete routes by that tag: "get" removes repeat senders,
 * builds a new adapter and decides whether more pages may be loaded, while "add" appends to the
 * same list. The login flag and token are cached in fields and read again each time the fragment
 * is shown. Every path that leaves edit mode also resets the title bar to its edit button.
 */
package com.landario.xiuai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.MainActivity;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.LoveMailboxAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.LoveMailboxItemBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LoveMailboxFragment extends BaseFragment implements View.OnClickListener, NetAccess.NetAccessListener
	,XListView.IXListViewListener{

	private View view;
	private MQuery mq;
	private XListView xlv;
	private LoveMailboxAdapter adapter;
	private ArrayList<LoveMailboxItemBean> list;
	/**
	 * True while the list is in its edit state. It is set only by the right title button and
	 * cleared on hide, on refresh and by the left button.
	 */
	private boolean isEdit;
	private MainActivity mActivity;
	int page;
	String accessToken;
	boolean islogin;
	
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_love_mailbox, container, false);
		return view;
	}

	@Override
	public void initData() {
		xlv = (XListView) view.findViewById(R.id.user);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host is kept as MainActivity for preferences, messages and the login jump; getdata
		// and onHiddenChanged check it for null before use.
		mActivity = (MainActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public void initView() {
		// Login state and token are read once here and cached; onHiddenChanged reads both again
		// before each reload.
		islogin = SPUtils.getPrefBoolean(mActivity, "islogin",false);
		accessToken = SPUtils.getPrefString(mActivity, "token", "");
		mq = new MQuery(view);
		new TitleController(view).hideLImg().setTitle(R.string.love_mailbox)
				.setRText(R.string.edit).setRClick(this);
		
		// Load-more starts off and is switched on only by a "get" response that leaves more than
		// eight entries.
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		xlv.setXListViewListener(this);
		getdata();
	}
	
	/**
	 * Sends the page-1 request unless the user is not logged in and MyFragmentRegister.templogin
	 * is set; in that case it only shows a "please log in first" message. Example: with islogin
	 * false and templogin false, it still sends the request using the cached token.
	 */
	public void getdata() {
		page = 1;
		if(!islogin){
			if(MyFragmentRegister.templogin){
				if (mActivity != null) {
					T.showMessage(mActivity, "请先登陆");
				}
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
	   			map.put("accessToken", accessToken);
	   			map.put("page", page + "");
	   			mq.request().setFlag("get").setParams(map).byPost(Urls.MESSAGE_LIST, this);
			}
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
   			map.put("accessToken", accessToken);
   			map.put("page", page + "");
   			mq.request().setFlag("get").setParams(map).byPost(Urls.MESSAGE_LIST, this);
			
		}
			
	}

	/**
	 * Requests the next page; unlike getdata, it reads the token from preferences on each call and
	 * does not check login state.
	 */
	public void addData() {
		page++;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		mq.request().setFlag("add").setParams(map).byPost(Urls.MESSAGE_LIST, this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// On hide, edit mode is left so the list comes back in normal mode; this is skipped while
		// no adapter exists, which is before any "get" that returned messages.
		if (hidden) {
			if (adapter != null) {
				isEdit = false;
				adapter.setEdit(isEdit);
				new TitleController(view).showRText()
				.hideLImg().setTitle(R.string.love_mailbox).setRText(R.string.edit)
				.setRClick(this);
			}
		} else {
			// On show, login state and token are read again and page 1 is reloaded, so the list
			// follows any sign-in made while the fragment was hidden.
			if (mActivity != null) {
				islogin = SPUtils.getPrefBoolean(mActivity, "islogin",false);
				accessToken = SPUtils.getPrefString(mActivity, "token", "");
				getdata();
			}
		}
		super.onHiddenChanged(hidden);

	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			isEdit = false;
			adapter.setEdit(isEdit);
			new TitleController(view).showRText()
					.hideLImg().setTitle(R.string.love_mailbox).setRText(R.string.edit)
					.setRClick(this);
			break;
		// Enters edit mode only once an adapter exists; the right text is hidden, and the left
		// image is shown with this listener as the way back.
		case R.id.layout_right:
			if (adapter != null) {
				isEdit = true;
				adapter.setEdit(isEdit);
				new TitleController(view).showLImg()
						.setLClick(this).setTitle(R.string.love_mailbox)
						.hideRText();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,
			String flag) {
		if (flag.equals("get")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object).getJSONObject("data")
						.getJSONArray("message");
				if (jsarr != null) {
					// A present message array sets a white background and re-enables the edit
					// button, both of which an absent array changes.
					mq.id(R.id.l).backgroundColor(getActivity().getResources().getColor(R.color.white));
					mq.id(R.id.layout_right).clickable(true);
					list = (ArrayList<LoveMailboxItemBean>) JSONArray.parseArray(
							jsarr.toJSONString(), LoveMailboxItemBean.class);
					// A removal shifts later entries down, so i-- makes the loop recheck the same
					// index. Example: user ids [a, b, a] become [b, a].
					for(int i=0;i<list.size();i++){
						for(int j=i+1;j<list.size();j++){
							if(list.get(i).getUser_id().equals(list.get(j).getUser_id())){//same user_id: drop the earlier entry, keep the later one
								list.remove(list.get(i));
								i--;
								break;
							}
						}
					}
					// The count is taken after duplicates are removed. Example: 10 messages from 9
					// distinct senders leave 9 entries and enable load-more, while 8 entries leave
					// it as it was.
					if(list.size()>8){
						xlv.setPullLoadEnable(true);
					}
					// Each "get" builds a fresh adapter over the new list, which is why the
					// edit-mode paths check adapter for null before the first one exists.
					adapter = new LoveMailboxAdapter(getActivity(), list);
					mq.id(R.id.user).adapter(adapter);
				}else{
					mq.id(R.id.l).backgroundColor(getActivity().getResources().getColor(R.color.appbg));
					mq.id(R.id.layout_right).clickable(false);
				}
				
			}else{
				// On failure, only the message saying the account was logged in on another device
				// sends the user to the login screen; other failures change nothing here.
				if(NetResult.getMsg(object).equals("账户在别的终端登录，请重新登录")){
					ActivityJump.toLogin(mActivity);
				}
			}
			
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object).getJSONObject("data")
						.getJSONArray("message");
				if (jsarr != null) {
					mq.id(R.id.l).backgroundColor(getActivity().getResources().getColor(R.color.white));
					mq.id(R.id.layout_right).clickable(true);
					// list and adapter already exist here, because load-more is enabled only by a
					// "get" that created them; appended pages skip the duplicate-sender pass.
					list.addAll(JSONArray.parseArray(
							jsarr.toJSONString(), LoveMailboxItemBean.class));
					adapter.notifyDataSetChanged();
				}else{
					// With no further messages, the edit button stays usable only if earlier pages
					// left entries.
					mq.id(R.id.layout_right).clickable(!list.isEmpty());
				}
			}else{
				// A failed page undoes the increment from addData, so the next pull retries the
				// same page.
				page--;
			}
		}

	}
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh first leaves edit mode, so isEdit and the title bar match the list
		// that the reload rebuilds.
		if (isEdit) {
			isEdit = false;
			adapter.setEdit(isEdit);
			new TitleController(view).showRText()
			.hideLImg().setTitle(R.string.love_mailbox).setRText(R.string.edit)
			.setRClick(this);
		}
		getdata();
		 // The header is stopped right after the request is sent, not when the response arrives,
		 // and is stamped with the current time.
		 onLoad();
	}
	
	
	@Override
	public void onLoadMore() {
		addData();
		// Load-more is likewise stopped as soon as the next page is requested.
		xlv.stopLoadMore();
	}
	
	/**
	 * Stops both pull indicators and shows the current local time, formatted as year-month-day
	 * then hour:minute:second, as the last refresh time.
	 */
	public void onLoad() {  
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		xlv.stopRefresh();
		xlv.stopLoadMore();
        xlv.setRefreshTime(date);  
    }

}
