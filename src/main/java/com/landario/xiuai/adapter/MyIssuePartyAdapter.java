/*
 * Lists the current user's own parties and lets each one be opened or deleted. getView fills a
 * recycled row through a ViewHolder kept in the view tag and attaches two click handlers. Tapping
 * the row opens the party details and raises the local browse count. Tapping the delete area asks
 * for confirmation, records the party in deleting, and posts a delete request with this adapter as
 * listener. onAccessComplete then removes that party from the same list object passed to the
 * constructor and redraws.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPartyBean;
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

public class MyIssuePartyAdapter extends BaseAdapter implements NetAccess.NetAccessListener{
	private Activity mActivity;
	/**
	 * Created once in the constructor and reused both for binding rows and for sending the delete
	 * request.
	 */
	private MQuery mq;
	private ArrayList<CityFriendPartyBean> list;
	/**
	 * Party whose delete was last confirmed. On success onAccessComplete removes it, not a
	 * position carried in the response.
	 */
	CityFriendPartyBean deleting;
	public MyIssuePartyAdapter(Activity mActivity,ArrayList<CityFriendPartyBean> list) {
		super();
		this.mActivity=mActivity;
		mq= new MQuery(mActivity);
		this.list=list;
	}
	@Override
	public int getCount() {
		return list ==null?0 :list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		// A new row is inflated and its child views are looked up only once; recycled rows reuse
		// the holder stored in their tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_friend_party_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.titleImg = (ImageView) convertView.findViewById(R.id.titleImg);
			viewHolder.contacts = (TextView) convertView.findViewById(R.id.contacts);
			viewHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewHolder.glance = (TextView) convertView.findViewById(R.id.glance);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.tran = (LinearLayout) convertView.findViewById(R.id.tran);
			convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		mq.id(viewHolder.title).text(list.get(position).getTitle());
		mq.id(viewHolder.titleImg).image(list.get(position).getUser_pic());
		mq.id(viewHolder.type).text(list.get(position).getMeet_type());
		mq.id(viewHolder.contacts).text(list.get(position).getLink_man());
		mq.id(viewHolder.address).text(list.get(position).getAddress());
		mq.id(viewHolder.date).text(list.get(position).getEnd_time());
		// Shows the browse count inside a fixed phrase, so a count of 5 is displayed between the
		// two text parts as 5.
		mq.id(viewHolder.glance).text("浏览"+list.get(position).getBrowsernum()+"次");
		
		// The delete area is shown on every row, whatever the party's state.
		mq.id(viewHolder.tran).visibility(View.VISIBLE);
		// Listeners are set again on each bind because a recycled view would otherwise keep the
		// handler and captured position of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJump.toPartyDetails(mActivity, list.get(position).getMeet_id()+"");
				// Only the local copy is incremented; notifyDataSetChanged redraws so the row
				// shows, for example, 6 instead of 5 when the user returns.
				list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
				notifyDataSetChanged();
			}
		});
		
		mq.id(viewHolder.tran).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		final YNDialog yndialog = new YNDialog(mActivity);
				yndialog.show("确定要删除该聚会吗?", "确定", "取消", new View.OnClickListener() {
					 @Override
					 public void onClick(View arg0) {
						    yndialog.dismiss();
						    // Only the latest confirmed party is held, so the reply handler
						    // removes whichever party was confirmed last.
						    deleting =list.get(position);
						    postParams(position);
					 }
				 }, null);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public TextView title;
		public TextView type;
		public ImageView titleImg;
		public TextView contacts;
		public TextView address;
		public TextView glance;
		public TextView date;
		public LinearLayout tran;
	}
	/**
	 * Sends the stored login token, read from preferences under "token" with an empty default,
	 * together with the party's meet_id turned into a string.
	 */
	public void postParams(int position){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		map.put("meet_id",list.get(position).getMeet_id()+"");
		// No flag is set, and onAccessComplete does not look at flag, so every reply to this
		// adapter is treated as a delete reply.
		mq.request().setParams(map).byPost(Urls.DELPARTY, this);
	}
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (NetResult.isSuccess(mActivity, success, object, error)) {
			T.showMessage(mActivity, "删除成功");
			// Removal is by object rather than index, so it still finds the party if the list
			// positions have shifted since the tap.
			list.remove(deleting);
			notifyDataSetChanged();
		}
	}
}
