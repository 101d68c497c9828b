/*
 * Shows user search results with a follow button on each row. getView binds avatar, nickname, sex
 * icon, weight and height, and base info, and sets handlers for following and for opening the
 * user's profile. A follow tap posts the user's id through a listener made for that request, which
 * stores the row position in temposition and then hands the reply to this adapter's
 * onAccessComplete. On success that row is marked as followed and the list is redrawn.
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
import com.landario.xiuai.entitys.SearchResultBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
	private Activity mActivity;
	private MQuery mq;
	private ArrayList<SearchResultBean> list;
	/**
	 * Held as a field, so after each getView it refers to the holder of the row bound most
	 * recently.
	 */
	ViewHolder viewHolder;
	public SearchResultAdapter(Activity mActivity,ArrayList<SearchResultBean> list) {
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
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_search_result_item, null);
			viewHolder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);
			viewHolder.BWH = (TextView) convertView.findViewById(R.id.user_bwh);
			viewHolder.userData = (TextView) convertView.findViewById(R.id.user_data);
			viewHolder.attention=(Button) convertView.findViewById(R.id.attention);
			
			convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		mq.id(viewHolder.userImg).image(list.get(position).getUser_pic());
		mq.id(viewHolder.userName).text(list.get(position).getUser_nick());
		// A sex value of 0 selects one icon, and any other value selects the other.
		if(list.get(position).getUser_sex()==0){
			mq.id(viewHolder.userSex).image(R.drawable.sex_man);
		}else{
			mq.id(viewHolder.userSex).image(R.drawable.users_party_sexual);
		}
		// Joins weight and height with a slash and a "cm" suffix, so 50 and 165 display as
		// "50/165cm".
		mq.id(viewHolder.BWH).text(list.get(position).getUser_weight()+"/"+list.get(position).getUser_stature()+"cm");
		mq.id(viewHolder.userData).text("基本资料:"+list.get(position).getUser_base());
		// The follow request is attached whatever is_attention is, so tapping an already-followed
		// user posts again.
		mq.id(viewHolder.attention).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postParams(position);
			}
		});
		if(list.get(position).getIs_attention()==0){
			mq.id(viewHolder.attention).text("关注");
		}else if(list.get(position).getIs_attention()==1){
			mq.id(viewHolder.attention).text("已关注");
		}
		// Only the avatar opens the user's profile; the row itself has no click handler.
		mq.id(viewHolder.userImg).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJump.toUserInfo(mActivity, list.get(position).getUser_id());
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public ImageView userImg;
		public TextView userName;
		public ImageView userSex;
		public TextView BWH;
		public TextView userData;
		public Button attention;
	}
	/**
	 * position is final so the listener created for this request can capture it.
	 */
	public void postParams(final int position){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		map.put("user_id",list.get(position).getUser_id() );
		// Each request gets its own listener carrying its own position, so the reply updates the
		// row that was tapped and not the row tapped most recently.
		mq.request().setFlag("atten").setParams(map).byPost(Urls.ATTENTIONUSER, new NetAccess.NetAccessListener() {
			@Override
			public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
				// Set just before delegating, on the same call, so onAccessComplete reads the
				// position that belongs to this reply.
				temposition=position;
				SearchResultAdapter.this.onAccessComplete(success, object, error, flag);
			}
		});
	}
	/**
	 * Position of the follow tap whose reply is being handled, read by onAccessComplete.
	 */
	int temposition;
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("atten")) {
			if (NetResult.isSuccess(mActivity, success, object, error)) {
				T.showMessage(mActivity, "关注成功");
				// For example, a reply to a tap on row 3 sets row 3's is_attention to 1, and the
				// redraw shows its button with the followed label.
				list.get(temposition).setIs_attention(1);
				notifyDataSetChanged();
			}
		}
	}
}
