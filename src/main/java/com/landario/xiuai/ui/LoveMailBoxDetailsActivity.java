/*
 * Shows one message thread fetched from the server, lets the user send a reply, and refetches the
 * thread every five seconds. initView reads the intent extras, makes the first getInfo call and
 * starts a daemon Timer. Each RefreshTask tick posts a Message to the handler, which calls
 * getInfo. onAccessComplete branches on the request flag: "letter" rebuilds the list and "send"
 * triggers a refetch. The message_id of the newest loaded entry is kept for the next reply, and
 * onDestroy cancels the timer.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.LoveMailBoxDetailAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.LoveMailBoxContent;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.KeyboradUtil;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoveMailBoxDetailsActivity extends BaseActivity implements View.OnClickListener ,NetAccess.NetAccessListener{
	private MQuery mq;
	private String id;
	/**
	 * message_id of the last entry from the most recent type-0 fetch that had entries; stays null
	 * until then, and onClick sends "0" in that case.
	 */
	private String messageId = null;

	/**
	 * Holds the message_id returned by the last successful send.
	 */
	private String msg_id;

	private LoveMailBoxDetailAdapter adapter;

	private ArrayList<LoveMailBoxContent> mContents;
	@Override
	public void createActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.fragment_love_mailbox_details);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		
		mq = new MQuery(this);
		new TitleController(this).showLImg().setTitle("爱的信箱-详情")
				.hideRText().setLClick(this);
		// getInfo reads this field, so it must be set before the first getInfo call just below.
		id = this.getIntent().getStringExtra("user_id");
		getInfo();
		// A "type" extra of 1 hides the reply area; any other value, including a missing extra
		// (defaults to 0), shows it.
		if (this.getIntent().getIntExtra("type", 0) == 1) {
			mq.id(R.id.cheat_layout).visibility(View.GONE);
		}else {
			mq.id(R.id.cheat_layout).visibility(View.VISIBLE);
		}
		mq.id(R.id.send_letter).clicked(this);
		// Refresh the conversation every 5 seconds
		RefreshTask timerTask = new RefreshTask();
		// Timer(true) runs on a daemon thread; the first tick comes after 500 ms and later ticks
		// every 5000 ms, on top of the immediate getInfo call above.
		timer=new Timer(true);
		timer.schedule(timerTask, 500, 5000);
	}
	public void getInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(LoveMailBoxDetailsActivity.this, "token", ""));
		map.put("user_id", id);
		// The thread id always comes from the launching intent rather than messageId, so every
		// poll asks for the same thread.
		map.put("message_id", this.getIntent().getStringExtra("message_id"));
		mq.request().setFlag("letter").setParams(map)
				.byPost(Urls.MESSAGE_DETAIL, this);
	}
	Timer timer;
	@Override
	protected void onDestroy() {
		// Without cancelling, the timer thread would keep posting refresh messages after the
		// screen is gone.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Taps are handled only when ClickLimit.canClick(1000) returns true, so the switch is
		// skipped for rejected taps.
		if(ClickLimit.canClick(1000)){
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.send_letter:
			if (TextUtil.isEmpty(mq.id(R.id.letter).getText())) {
				T.showMessage(LoveMailBoxDetailsActivity.this, "消息不能为空");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("accessToken", SPUtils.getPrefString(LoveMailBoxDetailsActivity.this, "token", ""));
				map.put("user_id", this.getIntent().getStringExtra("user_id"));
				if (messageId==null) {
					map.put("message_id", "0");
				}else {
					map.put("message_id", messageId);
				}
				map.put("content", mq.id(R.id.letter).getText());
				mq.request().setFlag("send").setParams(map).byPost(Urls.SENDLETTER, this);
			}
			break;
		default:
			break;
		}
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error,String flag) {
		if (flag.equals("letter")) {
			if(NetResult.isSuccess(LoveMailBoxDetailsActivity.this, success,
					object, error)){
				JSONObject data = JSONObject.parseObject(object).getJSONObject("data");
				// Type 0 reads the "message" array and updates messageId; any other type reads
				// "sys_msg" and leaves messageId unchanged.
				if (this.getIntent().getIntExtra("type", 0) == 0) {
					JSONArray message = data.getJSONArray("message");
					mContents = (ArrayList<LoveMailBoxContent>) JSONObject.parseArray(message.toJSONString(), LoveMailBoxContent.class);
					// Each poll builds a new adapter over a freshly parsed list, so the view is
					// replaced rather than merged, and setSelection(getCount()) scrolls to the
					// end.
					adapter = new LoveMailBoxDetailAdapter(LoveMailBoxDetailsActivity.this, mContents);
					mq.id(R.id.msg_list).adapter(adapter);
					if (mContents.size() != 0) {
						messageId = mContents.get((mContents.size() - 1)).getMessage_id();
					}
					adapter.notifyDataSetChanged();
					mq.id(R.id.msg_list).setSelection(adapter.getCount());
				}else {
					JSONArray message = data.getJSONArray("sys_msg");
					mContents = (ArrayList<LoveMailBoxContent>) JSONObject.parseArray(message.toJSONString(), LoveMailBoxContent.class);
					adapter = new LoveMailBoxDetailAdapter(LoveMailBoxDetailsActivity.this, mContents);
					mq.id(R.id.msg_list).adapter(adapter);
					mq.id(R.id.msg_list).setSelection(adapter.getCount());
				}
			}
		}else if (flag.equals("send")) {
			if (NetResult.isSuccess(LoveMailBoxDetailsActivity.this,success,object,error)) {
			JSONObject data = JSONObject.parseObject(object);
			msg_id = data.getString("message_id");
			// Refetches at once so the sent text appears without waiting for the next timer tick,
			// then clears the input.
			getInfo();
			mq.id(R.id.letter).text("");
			KeyboradUtil.closeKeyboard(LoveMailBoxDetailsActivity.this);
			}
		}
	}
	/**
	 * TimerTask.run executes on the timer thread, so ticks are routed through this Handler,
	 * created with the activity, to run getInfo on that thread's Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getInfo();
				break;
			default:
				break;
			}
		}
	};
	private class RefreshTask extends TimerTask{
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
}
