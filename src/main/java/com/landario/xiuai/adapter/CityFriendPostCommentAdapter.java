/*
 * Shows the comments of a city-friend post, one row per comment, from the list the caller passes
 * in. Each bind fills the row from its entry through a new MQuery. A reply (pid set and not "0")
 * shows a block with the commenter's and recipient's names, and a top-level comment hides it.
 * Tapping the avatar opens that commenter's profile through ActivityJump.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPostComments;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;

import java.util.ArrayList;

/**
 * @Description:城友会帖子评论
 */
public class CityFriendPostCommentAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ArrayList<CityFriendPostComments> list;
	/**
	 * Replaced with a new instance on every getView.
	 */
	MQuery mq;
	
	public CityFriendPostCommentAdapter(Activity activity, ArrayList<CityFriendPostComments> list) {
		mActivity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.city_friend_postcomment_item, null);
			viewHolder = new ViewHolder(convertView);
			// The paint flags are set only when a row is inflated; recycled rows keep the
			// underline from then on.
			viewHolder.owm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			// 为控件添加下划线
			viewHolder.use.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mq = new MQuery(mActivity);
		// Visibility is set in both branches because a recycled row may come from a reply row.
		if (list.get(position).getPid() == null || list.get(position).getPid().equals("0")) {
			mq.id(viewHolder.comLayout).visibility(View.GONE);
		}else {
			mq.id(viewHolder.comLayout).visibility(View.VISIBLE);
			mq.id(viewHolder.owm).text(list.get(position).getUser_nick());
			mq.id(viewHolder.use).text(list.get(position).getRecipient());
		}
		// 用户性别
		if (list.get(position).getUser_sex() == 0) {
			// Sex 0 picks the male icon; any other value picks the other icon.
			mq.id(viewHolder.user_sex).image(
					R.drawable.sex_man);
		} else {
			mq.id(viewHolder.user_sex).image(
					R.drawable.users_party_sexual);
		}
		mq.id(viewHolder.user_pic).image(list.get(position).getUser_pic());
		mq.id(viewHolder.user_nick).text(list.get(position).getUser_nick());
		// E.g. age 25 and stature 170 give "25岁/170cm".
		mq.id(viewHolder.user_stature).text(list.get(position).getUser_age() + "岁/"
				+ list.get(position).getUser_stature() + "cm");
		mq.id(viewHolder.comment_time).text(list.get(position).getComment_time());
		mq.id(viewHolder.comment_text).text(list.get(position).getComment_text());
		// The listener is set again on each bind, so it uses the position of the entry bound now.
		mq.id(viewHolder.user_pic).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJump.toUserInfo(mActivity, list.get(position).getUser_id());
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's views found by id, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView user_pic;
		ImageView user_sex;
		TextView user_nick;
		TextView user_stature;
		TextView comment_time;
		TextView comment_text;
		LinearLayout comLayout;
		TextView owm, use;

		public ViewHolder(View view) {
			comLayout = (LinearLayout) view.findViewById(R.id.com_layout);
			user_pic = (ImageView) view.findViewById(R.id.usim);
			user_sex = (ImageView) view.findViewById(R.id.users_sex_img);
			user_nick = (TextView) view.findViewById(R.id.name);
			user_stature = (TextView) view.findViewById(R.id.user_statue);
			comment_time = (TextView) view.findViewById(R.id.com_time);
			comment_text = (TextView) view.findViewById(R.id.com_text);
			owm = (TextView) view.findViewById(R.id.own);
			use = (TextView) view.findViewById(R.id.use);
		}
	}

}
