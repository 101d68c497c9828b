/*
 * Shows mall goods as rows of picture, name, sales count and discounted price, with the data
 * supplied later through setdata rather than the constructor. Tapping a row opens that good's
 * detail screen and also records its id in a static bean shared by every instance of the adapter.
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
import com.landario.xiuai.entitys.MallGoodListBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MallGoodListAdapter extends BaseAdapter {

	private ArrayList<MallGoodListBean> list;
	private Activity mActivity;
	/**
	 * Static, so the id of the last tapped good is held across all adapter instances and is
	 * readable through the class.
	 */
	public static MallGoodListBean bean=new MallGoodListBean();
	public MallGoodListAdapter(Activity mActivity) {
		this.mActivity=mActivity;
	}

	/**
	 * Replaces the list reference and refreshes; until this is called the adapter reports no rows.
	 */
	public void setdata(ArrayList<MallGoodListBean> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0:list.size();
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_goods_list_item, null);
			holder.good_pic=(ImageView)convertView.findViewById(R.id.image);
			holder.good_name=(TextView)convertView.findViewById(R.id.type);
			holder.sales_num=(TextView)convertView.findViewById(R.id.sell);
			holder.preferential_price=(TextView)convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MQuery mq=new MQuery(mActivity);
		// The pattern has no integer digit and two fixed decimals, so 12.5 shows as "12.50" and
		// 0.5 as ".50".
		final DecimalFormat  df   =new   DecimalFormat(".00");  
		mq.id(holder.good_pic).image(list.get(position).getGood_pic());
		mq.id(holder.good_name).text(list.get(position).getGood_name());
		// Appending an empty string turns the sales count into text.
		mq.id(holder.sales_num).text(list.get(position).getSales_num()+"");
		mq.id(holder.preferential_price).text(df.format(list.get(position).getPreferential_price()));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJump.toGoodListDetail(mActivity, list.get(position).getGood_id());
				bean.setGood_id(list.get(position).getGood_id());
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the views found once per inflated row, so rebinding a reused view skips the lookups.
	 */
	class ViewHolder {
		public ImageView good_pic;
		public TextView good_name;
		public TextView sales_num;
		public TextView preferential_price;
	}

}
