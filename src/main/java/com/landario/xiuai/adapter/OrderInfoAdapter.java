/*
 * Lists the goods of an order, one row per GoodsInfo. getView inflates the shared settle-row
 * layout only when there is no view to recycle and keeps its five child views in a ViewHolder. It
 * then fills in the picture, name, colour/size, quantity and price through MQuery.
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
import com.landario.xiuai.entitys.GoodsInfo;
import com.landario.xiuai.network.MQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 订单详情里的商品行（与结算页同一行布局），只读。
 */
public class OrderInfoAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Kept as passed; a null list shows no rows.
	 */
	private ArrayList<GoodsInfo> list;

	public OrderInfoAdapter(Activity mActivity, ArrayList<GoodsInfo> list) {
		this.mActivity = mActivity;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_settle_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.present = (TextView) convertView.findViewById(R.id.goods_present);
			holder.norms = (TextView) convertView.findViewById(R.id.norms);
			holder.amount = (TextView) convertView.findViewById(R.id.goods_amount);
			holder.price = (TextView) convertView.findViewById(R.id.goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The pattern always prints two decimals, so 8 shows as "8.00" and 12.5 as "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		GoodsInfo info = list.get(position);
		MQuery mq = new MQuery(mActivity);
		mq.id(holder.img).image(info.getGood_pic());
		mq.id(holder.present).text(info.getGood_name());
		// Colour and size are joined with "/", for example "规格: 红/XL". A null part prints as
		// "null" because of Java string concatenation.
		mq.id(holder.norms).text("规格: " + info.getColor_name() + "/" + info.getSize_name());
		// The quantity string is shown as given, for example "x2".
		mq.id(holder.amount).text("x" + info.getGood_num());
		// 9.9 shows as "￥9.90"
		mq.id(holder.price).text("￥" + df.format(info.getPreferential_price()));
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView present;
		public TextView norms;
		public TextView amount;
		public TextView price;
	}
}
