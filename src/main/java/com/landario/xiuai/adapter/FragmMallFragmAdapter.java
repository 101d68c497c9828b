/*
 * Backs the grid of mall sub-categories. setdata swaps in a list and refreshes the grid. getView
 * binds each cell's picture and name through MQuery and attaches a click handler that passes the
 * category id to ActivityJump.toGoodsList. Cells are recycled through a ViewHolder stored as the
 * view's tag.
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
import com.landario.xiuai.entitys.FragmentMallFragmBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;

import java.util.ArrayList;

/**
 * 商城二级分类的宫格。点一格打开该分类的商品列表。
 */
public class FragmMallFragmAdapter extends BaseAdapter {

	/**
	 * Null until setdata is called; getCount then reports 0, so getView is never called while it
	 * is null.
	 */
	private ArrayList<FragmentMallFragmBean> list;
	private Activity mActivity;

	public FragmMallFragmAdapter(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * The list is kept as is; null shows no cells.
	 */
	public void setdata(ArrayList<FragmentMallFragmBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// The layout is inflated and the child views are looked up only for a new cell; a recycled
		// cell reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.category_img);
			holder.name = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MQuery mq = new MQuery(mActivity);
		mq.id(holder.img).image(list.get(position).getCategory_pic());
		mq.id(holder.name).text(list.get(position).getCategory_name());
		// set on every bind, so a recycled cell opens its current category
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is read at click time, so if setdata has replaced it in the meantime,
				// the id comes from the new list at this position.
				ActivityJump.toGoodsList(mActivity, list.get(position).getCategory_id());
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView name;
	}
}
