/*
 * Lists reply comments with a fold toggle on the first row. Folding hides every row except the
 * first and tells a listener how far the content shrinks. Each getView measures its row and
 * records the height in hs by position, and the toggle sums the recorded heights of all rows after
 * the first. foldState is shared by every row, so notifyDataSetChanged redraws them all in the new
 * state.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPartyCommentList;

import java.util.ArrayList;
import java.util.List;

public class ItemCommentAdapter extends BaseAdapter{
	private Activity mActivity;
	private ArrayList<CityFriendPartyCommentList> list;
	/**
	 * Measured row heights by position; each stays 0 until that row has been drawn. Sized to the
	 * list at construction.
	 */
	private List<Integer>hs;
	private CityFriendPartyDetailAdapter.onHideListener listener;
	/**
	 * 0 shows all rows; 1 folds the list to the first row only.
	 */
	int foldState = 0;
	public ItemCommentAdapter(Activity activity,ArrayList<CityFriendPartyCommentList> list) {
		super();
		this.mActivity = activity;
		this.list = list;
		//初始化hs,默认值为0
		hs = new ArrayList<Integer>(list==null?0:list.size());
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				hs.add(0);
			}
		}
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		if(convertView == null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.itemcomment, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the first row carries the more button, and that row is always visible.
		if(position == 0){	
			viewHolder.more.setVisibility(View.VISIBLE);
		}else{
			viewHolder.more.setVisibility(View.GONE);
		}
		
		if(position == 0){
			convertView.setVisibility(View.VISIBLE);
		}else if(position != 0 && foldState == 1){
			convertView.setVisibility(View.GONE);
			
		}else if(position != 0 && foldState == 0){
			convertView.setVisibility(View.VISIBLE);
		}
		convertView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		convertView.getMeasuredHeight();
		
		viewHolder.more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A single reply has nothing to fold, so the tap is ignored.
				if(list.size() == 1){
					return;
				}
				if(foldState == 0){
					foldState = 1;
				}else{
					foldState = 0;
				}
				// With no listener the state still flips, but the list is not redrawn.
				if(listener!=null){
					int h = 0;
					//累加除第一项外的item高度，作为需要移动的高度值
					for (int i = 0; i < hs.size(); i++) {
						if(i != 0){
							h+=hs.get(i);
						}
					}
					notifyDataSetChanged();					
					// Passes true when the list is now folded, along with the summed height.
					listener.onHide(foldState==1, h);
				}
			}
		});

		viewHolder.com.setText(Html.fromHtml(
				"<u><font color='#F14B82'>"+TextUtils.htmlEncode(String.valueOf(list.get(position).getUser_nick()))+"</font></u>"
		        +"回复"
				+"<u><font color='#0457A3'>"+TextUtils.htmlEncode(String.valueOf(list.get(position).getRecipient()))+"</font></u>"
		        +": "
		        +TextUtils.htmlEncode(String.valueOf(list.get(position).getComment_text()))));
		// Stores the height measured with this row's text.
		convertView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		hs.set(position, convertView.getMeasuredHeight());
		return convertView;
	}
	
	class ViewHolder{
		Button more; 
		TextView com;
		
		public ViewHolder(View view) {
			com = (TextView) view.findViewById(R.id.meet_rep);
			more = (Button) view.findViewById(R.id.meet_more);
		}
	}
	
	public void  setOnHideListener(CityFriendPartyDetailAdapter.onHideListener listener) {
		this.listener = listener;
	}

}
