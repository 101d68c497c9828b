/*
 * Shows one post, picked by the msg_id intent extra, with its author, pictures and a paged comment
 * list, and lets the user comment or reply. initView sends three posts at once: post detail
 * ("msg"), comment page one ("comments") and a view-count hit ("brow"). Every answer comes back to
 * onAccessComplete, which picks a branch by flag. The page field and commentsList are shared by
 * getData, addData and the "comments" and "add" branches. user_id holds the reply target chosen by
 * tapping a comment until a send succeeds or the keyboard closes.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.CityFriendPostCommentAdapter;
import com.landario.xiuai.adapter.MyGridViewAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.CityFriendPostComments;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.KeyboradUtil;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.SoftKeyboardStateHelper;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 帖子详情
 * 
 * Post detail screen. It shows one post by msg_id, its paged comments and a comment box;
 * replies and new comments go out with the same send button.
 */
public class CityFriendPostDetails extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener, XListView.IXListViewListener, SoftKeyboardStateHelper.SoftKeyboardStateListener{

	private MQuery mq;
	private XListView comListView;
	private ArrayList<CityFriendPostComments> commentsList;
	private CityFriendPostCommentAdapter comAdapter;
	private EditText et_com;
	private MyGridViewAdapter adapter;
	private ArrayList<String> list;
	/**
	 * Reply target sent as user_id with a comment; "-1" means a plain comment on the post, any
	 * other value is copied from a tapped comment.
	 */
	String user_id = "-1";
	/**
	 * Comment page last requested; getData resets it to 1, addData raises it and a failed "add"
	 * response lowers it again.
	 */
	int page = 1;
	String userId;
	String accessToken;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.city_friend_post_details);
	}

	@Override
	public void initData() {
		// The "isdetail" preference is false while this screen exists and goes back to true in
		// onDestroy.
		SPUtils.setPrefBoolean(this, "isdetail", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SPUtils.setPrefBoolean(this, "isdetail", true);
	}
	
	@Override
	public void initView() {
		list=new ArrayList<String>();
		et_com = (EditText) findViewById(R.id.et_com);
		comListView = (XListView) findViewById(R.id.comment_list);
		comListView.setHeaderDividersEnabled(false);
		comListView.setPullRefreshEnable(true);
		comListView.setPullLoadEnable(true);
		comListView.setXListViewListener(this);
		mq = new MQuery(this);
		new TitleController(this).showLImg().setTitle("帖子详情").hideRText().setLClick(this);
		mq.id(R.id.title_img).clicked(this);
		// 获取详情数据
		if (SPUtils.getPrefString(this, "token", "") == null) {
			accessToken = "";
		} else {
			accessToken = SPUtils.getPrefString(this, "token", "");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", accessToken);
		map.put("msg_id", getIntent().getStringExtra("msg_id"));
		mq.request().setFlag("msg").setParams(map)
				.byPost(Urls.MSGDETAIL, this);
		getData();
		mq.id(R.id.btn_send).clicked(this);

		comListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list has a header row at position 0, so arg2 - 1 maps the tapped row to
				// commentsList; tapping the first comment gives arg2 = 1 and index 0.
				et_com.setHint("回复 "
						+ commentsList.get(arg2 -1).getUser_nick() + ":");
				user_id = commentsList.get(arg2 -1).getUser_id();
				KeyboradUtil.showkeyboard(et_com);
			}
		});
		// 浏览量
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("type", "1");
		map2.put("msg_id", getIntent().getStringExtra("msg_id"));
		mq.request().setFlag("brow").setParams(map2)
				.byPost(Urls.ADDMEETVIEW, this);
		
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.rl));
        // When the keyboard closes, onSoftKeyboardClosed drops any reply target chosen by a tap.
        softKeyboardStateHelper.addSoftKeyboardStateListener(this);
	}

	/**
	 * 评论列表
	 */
	public void getData() {
		// Pull-to-refresh and a successful send both restart from page 1; the "comments" response
		// then replaces the whole list.
		page = 1;
		if (SPUtils.getPrefString(this, "token", "") == null) {
			accessToken = "";
		} else {
			accessToken = SPUtils.getPrefString(this, "token", "");
		}
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("accessToken", accessToken);
		map2.put("msg_id", getIntent().getStringExtra("msg_id") + "");
		map2.put("page", page + "");
		mq.request().setFlag("comments").setParams(map2)
				.byCachePost(Urls.COMMENTS, this);
	}

	/**
	 * 加载更多评论
	 */
	public void addData() {
		// page is raised before the request so that the request asks for the next page.
		page++;
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		map2.put("msg_id", getIntent().getStringExtra("msg_id") + "");
		map2.put("page", page + "");
		mq.request().setFlag("add").setParams(map2)
				.byCachePost(Urls.COMMENTS, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;

		case R.id.title_img:
			ActivityJump.toUserInfo(this, userId);
			break;
		case R.id.btn_send:
			// Sending is allowed when logged in or when templogin is false; otherwise the user is
			// prompted and nothing is sent.
			if (!SPUtils.getPrefBoolean(this, "islogin", false) && MyFragmentRegister.templogin) {
				T.showMessage(CityFriendPostDetails.this, "请先登陆");
				return;
			}
			if (TextUtil.isEmpty(et_com.getText().toString())) {
				T.showMessage(CityFriendPostDetails.this,"请输入内容");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("accessToken",
						SPUtils.getPrefString(CityFriendPostDetails.this, "token",
								""));
				map.put("msg_id",
						getIntent().getStringExtra("msg_id") + "");
				map.put("user_id", user_id);
				// The text is read here, before the box is cleared below; user_id is the current
				// reply target or "-1".
				map.put("Comment_text", et_com.getText().toString());
				mq.request().setFlag("send").setParams(map)
						.byPost(Urls.SENDCOMMENT, this);
				KeyboradUtil.closeKeyboard(this);
				et_com.setText("");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("msg")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject temp = JSONObject.parseObject(object);
				JSONObject data = temp.getJSONObject("data");
				mq.id(R.id.title).text(data.getString("user_title"));
				mq.id(R.id.sign).text(data.getString("content"));
				mq.id(R.id.glance).text(
						"浏览" + data.getString("browsernum") + "次");
				mq.id(R.id.time).text(data.getString("add_time"));
				mq.id(R.id.title_img).image(data.getString("user_pic"));
				userId = data.getString("user_id");
				// user_sex 0 shows sex_man; any other value shows the other drawable.
				if(data.getIntValue("user_sex") == 0){
					mq.id(R.id.sex_img).image(R.drawable.sex_man);
				}else{
					mq.id(R.id.sex_img).image(R.drawable.users_party_sexual);
				}
				mq.id(R.id.BWH).text(data.getString("user_age")+"岁/"+data.getString("user_stature")+"cm");
				JSONArray jsarr = data.getJSONArray("pics");
				for (int i = 0; i < jsarr.size(); i++) {
					// Empty strings in pics are skipped, so ["a.jpg", ""] puts one picture in the
					// grid.
					if(!jsarr.getString(i).equals("")){
						list.add(jsarr.getString(i));
					}
				}
				adapter=new MyGridViewAdapter(this, list);
				mq.id(R.id.post_img).adapter(adapter);
				
			}
		} else if (flag.equals("comments")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject temp = JSONObject.parseObject(object);
				JSONObject data = temp.getJSONObject("data");
				JSONArray jsarr = data.getJSONArray("comments");
				if (jsarr != null) {
					// This replaces commentsList and the adapter, so pages loaded earlier are
					// dropped.
					commentsList = (ArrayList<CityFriendPostComments>) JSON.parseArray(
							jsarr.toJSONString(), CityFriendPostComments.class);
					// A page with fewer than 10 comments is taken as the last one: 7 comments
					// turns load-more off, 10 keeps it on.
					if (commentsList.size() < 10) {

						comListView.setPullLoadEnable(false);
					} else {
						comListView.setPullLoadEnable(true);
					}
					comAdapter = new CityFriendPostCommentAdapter(this,
							commentsList);
					mq.id(R.id.comment_list).adapter(comAdapter);
					comAdapter.notifyDataSetChanged();
				}
			} else {
				comListView.setPullLoadEnable(false);
			}
		} else if (flag.equals("add")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject temp = JSONObject.parseObject(object);
				JSONObject data = temp.getJSONObject("data");
				JSONArray jsarr = data.getJSONArray("comments");
				if (jsarr != null) {
					// 得到数据
					commentsList.addAll(JSON
							.parseArray(jsarr.toJSONString(),
									CityFriendPostComments.class));
					comAdapter.notifyDataSetChanged();
				} else {
					// A missing comments array is read as no more pages; page keeps its raised
					// value.
					T.showMessage(CityFriendPostDetails.this, "已全部加载");
				}

			} else {
				// Undo addData's increment so the next load-more asks for the same page again.
				page--;
			}
		} else if (flag.equals("send")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				T.showMessage(CityFriendPostDetails.this, "评论成功");
				et_com.setHint("说点什么吧！");
				// Reset the reply target so the next send is a plain comment, then reload page 1
				// to show the new comment.
				user_id = "-1";
				getData();
			}
		} else if (flag.equals("brow")) {
			// The view-count result is only passed to NetResult.isSuccess; nothing is stored or
			// shown here.
			NetResult.isSuccess(this, success, object, error);
		}
	}

	@Override
	public void onRefresh() {
		getData();
		// onLoad stops the refresh spinner right after the request is sent, not when the response
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		addData();
		comListView.stopLoadMore();
	}

	public void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		comListView.stopRefresh();
		comListView.stopLoadMore();
		// The current local time, in the "yyyy-MM-dd   HH:mm:ss" pattern, is shown as the last
		// refresh time.
		comListView.setRefreshTime(date);
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {

	}

	@Override
	public void onSoftKeyboardClosed() {
		// Closing the keyboard cancels a pending reply: the hint and user_id return to their
		// plain-comment values.
		et_com.setHint("说点什么吧！");
		user_id = "-1";
		
	}

}
