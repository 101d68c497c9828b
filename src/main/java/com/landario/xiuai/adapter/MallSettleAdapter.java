/*
 * Lists the cart items being settled, one row each with picture, name, color and size spec,
 * quantity and discounted price. Rows are display only, since no click listener is attached in
 * this adapter.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MallShoppingCarBean;
import com.landario.xiuai.network.MQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MallSettleAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ArrayList<MallShoppingCarBean> list;
	public MallSettleAdapter(Activity mActivity,ArrayList<MallShoppingCarBean> list) {
		this.mActivity=mActivity;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		// The list must not be null.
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
		// A new formatter is built on every bind; ".00" gives two decimals with no required
		// integer digit.
		final DecimalFormat  df   =new   DecimalFormat(".00");  
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_settle_item, null);
			holder.img=(ImageView) convertView.findViewById(R.id.goods_img);
			holder.present=(TextView) convertView.findViewById(R.id.goods_present);
			holder.norms=(TextView) convertView.findViewById(R.id.norms);
			holder.amount=(TextView) convertView.findViewById(R.id.goods_amount);
			holder.price=(TextView) convertView.findViewById(R.id.goods_price);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MQuery mq=new MQuery(mActivity);
		mq.id(holder.img).image(list.get(position).getGood_pic());
		mq.id(holder.present).text(list.get(position).getGood_name());
		// The spec text joins color and size with a slash, so red and XL give "规格: red/XL".
		mq.id(holder.norms).text("规格: "+list.get(position).getColor_name()+"/"+list.get(position).getSize_name());
		// A quantity of 3 is shown as "x3".
		mq.id(holder.amount).text("x"+list.get(position).getGood_num());
		// Double.valueOf converts the price before formatting, so 25 becomes "￥25.00".
		mq.id(holder.price).text("￥"+df.format(Double.valueOf(list.get(position).getPreferential_price())));
		return convertView;
	}
	
	/**
	 * Keeps the looked-up views on the row's tag so recycled rows reuse them.
	 */
	class ViewHolder{
		public ImageView img;
		public TextView present;
		public TextView norms;
		public TextView amount;
		public TextView price;
	}
	
}
