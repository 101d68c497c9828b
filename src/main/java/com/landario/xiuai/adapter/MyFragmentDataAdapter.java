/*
 * Shows a fixed list of name/value rows. The list is given once in the constructor. Each row binds
 * info_name and info_data into two TextViews through MQuery, and views are reused through a
 * ViewHolder kept in the tag.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MyFragmentDataBean;
import com.landario.xiuai.network.MQuery;

import java.util.ArrayList;

/**
 * 资料列表：每行一个名称和它的值。只读。
 */
public class MyFragmentDataAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Kept as passed; a null list shows no rows because getCount returns 0.
	 */
	private ArrayList<MyFragmentDataBean> list;

	public MyFragmentDataAdapter(Activity mActivity, ArrayList<MyFragmentDataBean> list) {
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
		// Inflation happens only when there is no view to recycle; the holder saves the
		// findViewById lookups on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_my_data_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.info_name);
			holder.data = (TextView) convertView.findViewById(R.id.info_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MQuery mq = new MQuery(mActivity);
		// The fields are read directly from the bean, with no getters involved.
		mq.id(holder.name).text(list.get(position).info_name);
		mq.id(holder.data).text(list.get(position).info_data);
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView data;
	}
}
