/*
 * Lists private letters with sender avatar, nickname, text, time and an unread dot, and lets the
 * user delete letters while in edit mode. getView binds each row and wires three taps: the row
 * opens the letter and marks it read locally, the avatar opens the sender's profile, and the
 * delete button asks for confirmation before posting a delete request. The adapter is its own
 * network listener, so onAccessComplete receives the reply, drops the letter held in deleting and
 * refreshes the list.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.LoveMailboxItemBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class LoveMailboxAdapter extends BaseAdapter implements NetAccess.NetAccessListener {

	private Activity mActivity;
	private ArrayList<LoveMailboxItemBean> list;
	private boolean isEdit;
	/**
	 * Replaced on every getView call; postParams sends through whichever instance was made last,
	 * so a delete can only be posted after at least one row has been bound.
	 */
	private MQuery mq;
	/**
	 * Letter whose delete was confirmed. onAccessComplete removes it when the response arrives.
	 */
	private LoveMailboxItemBean deleting;

	public LoveMailboxAdapter(Activity mActivity,ArrayList<LoveMailboxItemBean> list) {
		this.list = list;
		this.mActivity=mActivity;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a letter is removed.
		return position;
	}
	/**
	 * Toggling edit mode rebinds all visible rows so each one shows or hides its delete button.
	 */
	public void setEdit(boolean isEdit){
		this.isEdit=isEdit;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_love_mailbox_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.head_img);
			holder.new_news = (ImageView) convertView.findViewById(R.id.new_news);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.message = (TextView) convertView.findViewById(R.id.user_message);
			holder.time = (TextView) convertView.findViewById(R.id.user_time);
			holder.delete=(Button) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mq = new MQuery(mActivity);
		mq.id(holder.head).image(list.get(position).getUser_pic());
		mq.id(holder.name).text(list.get(position).getUser_nick());
		mq.id(holder.message).text(list.get(position).getMessage_content());
		mq.id(holder.time).text(list.get(position).getMessage_time());
		// Only is_read equal to 1 counts as read; any other value shows the unread dot.
		if (list.get(position).getIs_read() == 1) {
			mq.id(holder.new_news).visibility(View.GONE);
		}else{
			mq.id(holder.new_news).visibility(View.VISIBLE);
		}
		if (isEdit) {
			holder.delete.setVisibility(View.VISIBLE);
			// The row is disabled in edit mode so taps go to the delete button rather than opening
			// the letter.
			convertView.setEnabled(false);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift when edit mode toggles.
			holder.delete.setVisibility(View.INVISIBLE);
			convertView.setEnabled(true);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//转到信件详情
				ActivityJump.toLoveMailboxDetails(mActivity,list.get(position).getMessage_id(),list.get(position).getType(),list.get(position).getUser_id());
				// Marking the bean read keeps the dot hidden when this row is rebound or its view
				// is reused.
				mq.id(holder.new_news).visibility(View.GONE);
				list.get(position).setIs_read(1);
			}
		});
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJump.toUserInfo(mActivity,list.get(position).getUser_id());
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final YNDialog dialog=new YNDialog(mActivity);
				dialog.show("确定要删除该条私信?", "确定", "取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//删除私信
						// The confirmed letter is kept for removal after the server replies.
						deleting=list.get(position);
						postParams(position);//请求接口
						dialog.dismiss();
					}
				}, null);
			}
		});
		return convertView;
	}

	
	
	class ViewHolder {
		public ImageView head;
		public ImageView new_news;
		public TextView name;
		public TextView message;
		public TextView time;
		public Button delete;
	}
	/**
	 * The request carries the stored token and that row's message id.
	 */
	public void postParams(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		params.put("message_id", list.get(position).getMessage_id());
		// Passing this as the listener routes the server reply to onAccessComplete.
		this.mq.request().setParams(params).byPost(Urls.DELMESSAGE,this);
	}

	//删除私信
	@Override
	public void onAccessComplete(boolean isSuccess, String object, VolleyError error,
			String flag) {
		// On failure nothing is removed and the list stays as shown.
		if(NetResult.isSuccess(mActivity, isSuccess, object, error)){
			T.showMessage(mActivity, "删除成功");
			// Removes the first element equal to the confirmed letter rather than going by
			// position, since positions can change while the request is pending.
			list.remove(deleting);
			notifyDataSetChanged();
		}
	}

}
