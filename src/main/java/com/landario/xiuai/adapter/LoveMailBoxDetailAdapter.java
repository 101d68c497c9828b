/*
 * Shows the messages of one letter thread as chat rows. Each row holds a left and a right layout,
 * and only one of them is visible. Rows whose is_myself is 1 use the left side, all others use the
 * right side, and every row shows its time.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.LoveMailBoxContent;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;

import java.util.ArrayList;

/**
 * 信件详情适配器
 */
public class LoveMailBoxDetailAdapter extends BaseAdapter {

	/**
	 * Backing list, read directly on each call; getCount requires it to be non-null.
	 */
	private ArrayList<LoveMailBoxContent> mContents;
	private Activity mActivity;

	public LoveMailBoxDetailAdapter(Activity mActivity, 
			                           ArrayList<LoveMailBoxContent> mContents){
		this.mActivity = mActivity;
		this.mContents = mContents;
	}
	
	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.love_mailbox_details_item, null);
			viewHolder.leftLayout=(LinearLayout) convertView.findViewById(R.id.leftLayout);
			viewHolder.rightLayout=(LinearLayout) convertView.findViewById(R.id.rightLayout);
			viewHolder.leftImg=(ImageView) convertView.findViewById(R.id.left_img);
			viewHolder.rightImg=(ImageView) convertView.findViewById(R.id.right_pic);
			viewHolder.leftMsg=(TextView) convertView.findViewById(R.id.leftMsg);
			viewHolder.rightMsg=(TextView) convertView.findViewById(R.id.rightMsg);
			viewHolder.time=(TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// A new MQuery is made on each bind and used to set the avatar, the text and the time.
		MQuery mq=new MQuery(mActivity);
		// is_myself of 1 picks the left layout; any other value picks the right layout and hides
		// the left one.
		if(mContents.get(position).getIs_myself()==1){
			viewHolder.leftLayout.setVisibility(View.VISIBLE);
			viewHolder.rightLayout.setVisibility(View.GONE);
			mq.id(viewHolder.leftImg).image(mContents.get(position).getUser_pic());
			mq.id(viewHolder.leftMsg).text(mContents.get(position).getMessage_content());
		}else{
			viewHolder.rightLayout.setVisibility(View.VISIBLE);
			viewHolder.leftLayout.setVisibility(View.GONE);
			mq.id(viewHolder.rightImg).image(mContents.get(position).getUser_pic());
			mq.id(viewHolder.rightMsg).text(mContents.get(position).getMessage_content());
		}
		mq.id(viewHolder.time).text(mContents.get(position).getMessage_time());
		//点击用户图像跳转用户详情页
		mq.id(viewHolder.leftImg).clicked(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ActivityJump.toUserInfo(mActivity, mContents.get(position).getUser_id());
			}
			
		});
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		ImageView leftImg;
		ImageView rightImg;
		TextView leftMsg;
		TextView rightMsg;
		TextView time;
	}
	
}
