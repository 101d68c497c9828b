/*
 * Backs a favourites list in which each row shows a picture, name, discounted price, original
 * price struck through and a sales count with the suffix "件". Tapping a row opens the goods detail
 * for its good id. The delete button asks for confirmation, posts that good id with the stored
 * token, and on success shows the server's message and removes the remembered bean.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MyCollectBean;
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

public class MyCollectAdapter extends BaseAdapter implements NetAccess.NetAccessListener{

	private MQuery mq;
	private ArrayList<MyCollectBean> list;
	/**
	 * Bean from the most recently confirmed delete; onAccessComplete removes it.
	 */
	private MyCollectBean deleting;
	private Activity mActivity;
	
	public MyCollectAdapter(ArrayList<MyCollectBean> list,Activity activity){
		this.list=list;
		mq=new MQuery(activity);
		mActivity=activity;
	}
	@Override
	public int getCount() {
		// There is no null check here, so the list passed in must not be null.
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
		final ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.my_collect_item, null);
			viewHolder.btn=(Button)convertView.findViewById(R.id.delete);
			viewHolder.img=(ImageView)convertView.findViewById(R.id.collect_img);
			viewHolder.present=(TextView)convertView.findViewById(R.id.collect_present);
			viewHolder.new_price=(TextView)convertView.findViewById(R.id.new_price);
			viewHolder.number=(TextView)convertView.findViewById(R.id.number);
			viewHolder.old_price=(TextView)convertView.findViewById(R.id.collect_old_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// A fresh MQuery scoped to this row is used for binding; the mq field is kept for network
		// requests.
		MQuery mq=new MQuery(convertView);
		mq.id(viewHolder.img).image(list.get(position).getGood_pic());
		mq.id(viewHolder.present).text(list.get(position).getGood_name());
		mq.id(viewHolder.new_price).text(list.get(position).getPreferential_price());
		mq.id(viewHolder.old_price).text("￥"+list.get(position).getGood_price());
		mq.id(viewHolder.number).text(list.get(position).getSales_num()+"件");
		// Listeners are set again on every bind, so a recycled row always acts on its current
		// position.
		viewHolder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final YNDialog yndialog=new YNDialog(mActivity);
				yndialog.show("确定要删除该收藏?", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// onAccessComplete removes the confirmed favourite.
						deleting=list.get(position);
						postParams(position);
						yndialog.dismiss();
					}
				}, null);
			}
		});
		// The whole row is clickable and navigates by good id, not by position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   ActivityJump.toGoodListDetail(mActivity, list.get(position).getGood_id() + "");
			}
		});
		// setFlags replaces the paint's flags with only strike-through and anti-aliasing; it runs
		// on every bind, so recycled rows keep the style.
		viewHolder.old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
		return convertView;
	}
	class ViewHolder{
		public Button btn;
		public ImageView img;
		public TextView present,new_price,number,old_price;
	}

	/**
	 * The favourite is identified to the server by good_id; the token defaults to an empty string
	 * when none is stored.
	 */
	public void postParams(int position){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		map.put("good_id", list.get(position).getGood_id()+"");
		mq.request().setParams(map).byPost(Urls.DELETECOLLECT, this);
	}

	@Override
	public void onAccessComplete(boolean isOk, String object, VolleyError error, String flag) {
		// On success, the "message" field of the JSON response is shown to the user before the row
		// is removed and the list is refreshed.
		if(NetResult.isSuccess(mActivity, isOk, object, error)){
			String msg = JSONObject.parseObject(object).getString("message");
			T.showMessage(mActivity, msg);
			list.remove(deleting);
			notifyDataSetChanged();
		}
	}
}
