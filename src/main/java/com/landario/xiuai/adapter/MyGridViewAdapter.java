/*
 * Binds a list of picture addresses to grid cells. Each cell is inflated once, with its single
 * ImageView kept in a ViewHolder. Every bind hands the address at that position to
 * NetAccess.image.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landario.xiuai.R;
import com.landario.xiuai.network.NetAccess;

import java.util.ArrayList;

/**
 * 图片宫格：每格一张网络图片。格子本身不接点击，点击交给宫格的 OnItemClickListener。
 */
public class MyGridViewAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * One picture address per cell; a null list means no cells.
	 */
	private ArrayList<String> list;

	public MyGridViewAdapter(Activity mActivity, ArrayList<String> list) {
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
		// New cells are inflated without a parent, and the holder is stored as the tag so it can
		// be reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_friend_gridview_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.gv_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled cell keeps its old picture until the new one arrives
		NetAccess.image(holder.iv, list.get(position));
		return convertView;
	}

	class ViewHolder {
		public ImageView iv;
	}
}
