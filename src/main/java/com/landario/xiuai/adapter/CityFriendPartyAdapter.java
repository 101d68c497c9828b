/*
 * Shows party listings as list rows with title, avatar, a type label mapped from a code, contact,
 * address, end time and view count. getView inflates or reuses a row through a ViewHolder kept in
 * the view tag, then fills it with MQuery. A row click follows the same login rule as the post
 * adapter: if not logged in and MyFragmentRegister.templogin is set, it goes to login. Otherwise
 * it raises the party's view count in memory, opens its details with the meet id as text, and
 * refreshes the list.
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

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPartyBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;

import java.util.ArrayList;

public class CityFriendPartyAdapter extends BaseAdapter{
	
	private Activity mActivity;
	/**
	 * Supplied by the constructor and used directly, so it must be non-null: getCount calls size()
	 * without a check.
	 */
	private ArrayList<CityFriendPartyBean> list;

	public CityFriendPartyAdapter(Activity mActivity,ArrayList<CityFriendPartyBean> list) {
		this.mActivity = mActivity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ViewHolder viewHolder;
		// Child views are looked up only when a new row is inflated. Reused rows get them back
		// from the tag.
		if (convertView==null) {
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
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new MQuery is made on every bind rather than kept as a field.
		MQuery mq = new MQuery(mActivity);
		mq.id(viewHolder.title).text(list.get(position).getTitle());
		mq.id(viewHolder.titleImg).image(list.get(position).getUser_pic());
		// Codes "1" to "6" map to fixed labels. Any other code leaves the type text untouched, so
		// a reused row keeps the label of the item it showed before.
		if (list.get(position).getMeetType().equals("1")) {
			mq.id(viewHolder.type).text("旅游");
		}else if (list.get(position).getMeetType().equals("2")) {
			mq.id(viewHolder.type).text("电影");
		}else if (list.get(position).getMeetType().equals("3")) {
			mq.id(viewHolder.type).text("吃饭");
		}else if (list.get(position).getMeetType().equals("4")) {
			mq.id(viewHolder.type).text("运动");
		}else if (list.get(position).getMeetType().equals("5")) {
			mq.id(viewHolder.type).text("KTV");
		}else if (list.get(position).getMeetType().equals("6")) {
			mq.id(viewHolder.type).text("其他");
		}
		mq.id(viewHolder.contacts).text(list.get(position).getLink_man());
		mq.id(viewHolder.address).text(list.get(position).getAddress());
		mq.id(viewHolder.date).text(list.get(position).getEnd_time());
		mq.id(viewHolder.glance).text("浏览"+list.get(position).getBrowsernum()+"次");
		
		// The listener is replaced on each bind and captures the current position, so clicks on
		// recycled rows act on the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SPUtils.getPrefBoolean(mActivity, "islogin", false)) {
					if (MyFragmentRegister.templogin) {
						T.showMessage(mActivity, "请先登陆");
						ActivityJump.toLogin(mActivity);
					}else {
						// The count is raised only in the bean. notifyDataSetChanged redraws the
						// "浏览N次" text.
						list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
						// The meet id is joined with an empty string to pass it as text to the
						// details screen.
						ActivityJump.toPartyDetails(mActivity,list.get(position).getMeet_id()+"");
						notifyDataSetChanged();
					}
				}else{
					list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
					ActivityJump.toPartyDetails(mActivity,list.get(position).getMeet_id()+"");
					notifyDataSetChanged();
				}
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

}
