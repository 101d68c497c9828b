/*
 * Shows a compact goods row with picture, name, sales count, struck-through original price and
 * discounted price, taken from a list given at construction. A null list gives zero rows, and
 * tapping a row opens that good's detail screen.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MallGoodListBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MallGoodsListSmallAdapter extends BaseAdapter {
	private ArrayList<MallGoodListBean> list;
	private Activity mActivity;
	
	public MallGoodsListSmallAdapter(Activity mActivity,ArrayList<MallGoodListBean> list) {
		this.list=list;
		this.mActivity=mActivity;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout params of the item's root are not applied
			// from a container.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_good_list_small_item, null);
			holder.goodImg = (ImageView) convertView.findViewById(R.id.good_img);
			holder.goodType = (TextView) convertView.findViewById(R.id.good_type);
			holder.goodAmount = (TextView) convertView.findViewById(R.id.good_amount);
			holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
			holder.newPrice = (TextView) convertView.findViewById(R.id.new_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Two fixed decimals with no required integer digit: 8 becomes "8.00" and 0.75 becomes
		// ".75".
		final DecimalFormat  df   =new   DecimalFormat(".00");  
		MQuery mq = new MQuery(mActivity);
		mq.id(holder.goodImg).image(list.get(position).getGood_pic());
		mq.id(holder.goodType).text(list.get(position).getGood_name());
		mq.id(holder.goodAmount).text(list.get(position).getSales_num()+"");
		// The original price is shown raw after the yuan sign, while the discounted price below
		// goes through df and carries no sign.
		mq.id(holder.oldPrice).text("￥"+list.get(position).getGood_price());
		mq.id(holder.newPrice).text(df.format(list.get(position).getPreferential_price()));
		// setFlags replaces the paint's whole flag set with strike-through plus anti-aliasing;
		// because it runs on every bind, reused rows keep the same style.
		holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 		// 抗锯齿         
		
		convertView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					ActivityJump.toGoodListDetail(mActivity, list.get(position).getGood_id());
				}	
		});
		return convertView;
	}

	/**
	 * Holds the row's views so a reused convertView is bound without new lookups.
	 */
	class ViewHolder {
		public ImageView goodImg;
		public TextView goodType;
		public TextView goodAmount;
		public TextView oldPrice;
		public TextView newPrice;
	}
}
