/*
 * Shows city-friend posts as list rows. setData replaces the backing list and refreshes, and
 * getView inflates or reuses a row, fills its views through MQuery, and builds a picture grid from
 * the post's non-empty picture URLs. Three touch paths run the same login check: a grid picture, a
 * touch on the grid outside any picture, and the row itself. If the stored "islogin" flag is false
 * and MyFragmentRegister.templogin is set, the user is sent to login. Otherwise the post's view
 * count is raised in memory and its detail screen opens.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendCFBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ACache;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.widget.NOScrollGridView;

import java.util.ArrayList;

public class CityFriendCFAdapter extends BaseAdapter {
	/**
	 * Stays null until setData is called. getCount then reports 0, so getView is not asked for
	 * rows.
	 */
	private ArrayList<CityFriendCFBean> list; 
	private Activity mActivity;
	/**
	 * Overwritten on every row bind, so it holds only the grid adapter of the most recently bound
	 * row.
	 */
	private MyGridViewAdapter2 adapter;
	private MQuery mq;
	int temposition;
	ACache mCache;

	public CityFriendCFAdapter(Activity _activity) {
		this.mActivity = _activity;
		mq = new MQuery(mActivity);
		mCache =  ACache.get(_activity);
	}
	public void setData(ArrayList<CityFriendCFBean> list) {
		this.list = list; 
		notifyDataSetChanged();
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
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		double distance = 0d;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_friend_cf_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A fresh MQuery is built for every bind, replacing the one made in the constructor.
		mq = new MQuery(mActivity);
			mq.id(holder.titleImg).image(list.get(position).getUser_pic());
			mq.id(holder.title).text(list.get(position).getUser_title());
			mq.id(holder.time).text(list.get(position).getAdd_time());
			if (list.get(position).getUser_sex() == 0) {
				mq.id(holder.sexImg).image(R.drawable.sex_man);
			}else {
				mq.id(holder.sexImg).image(R.drawable.users_party_sexual);
			}
			distance = list.get(position).getDistance();
			// Above 1000 the distance is rounded to tenths of a kilometre, truncated and raised by
			// one. For example, 2350 gives rint(23.5)=24, then 2.4, then 2, so the row shows
			// "3公里内". Values of 1000 or less show the raw distance with "米内".
			if (distance > 1000) {
	             double d = Math.rint(distance/100)/10;
	             int km = (int) d;
	             mq.id(holder.location).text(list.get(position).getDistrict() + "/" + (km+1) + "公里内");
			}else {
				mq.id(holder.location).text(list.get(position).getDistrict() + "/" + list.get(position).getDistance() + "米内");
			}
			mq.id(holder.BWH).text(list.get(position).getUser_age() + "岁/" + 
					list.get(position).getUser_stature() + "cm");
			mq.id(holder.glance).text("浏览"+list.get(position).getBrowsernum()+"次");
			mq.id(holder.sign).text(list.get(position).getContent());
			// Only non-empty URLs are copied. A post whose pictures are all empty strings still
			// shows the grid, with an empty adapter.
			ArrayList<String> pic= new ArrayList<String>();
			if (list.get(position).getPics().size()!=0) {
				for (int i = 0; i < list.get(position).getPics().size(); i++) {
					if (!list.get(position).getPics().get(i).equals("")) {
						pic.add(list.get(position).getPics().get(i));
					}
				}
				// Visibility is set in both branches because a recycled row may carry the grid
				// state of another post.
				mq.id(holder.gv).visibility(View.VISIBLE);
				adapter = new  MyGridViewAdapter2(mActivity, pic);
				mq.id(holder.gv).adapter(adapter);
			}else {
				mq.id(holder.gv).visibility(View.GONE);
			}
			// A transparent selector removes the pressed highlight from grid cells.
			holder.gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Listeners are replaced on every bind, so a recycled row's grid opens the post at the
			// current position, not the one it first showed.
			holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> gridView, View itemView,
										int gvp, long id) {
					// The "islogin" preference decides first. When it is false,
					// MyFragmentRegister.templogin chooses between forcing login and letting the
					// user browse anyway.
					if (!SPUtils.getPrefBoolean(mActivity, "islogin", false)) {
						if (MyFragmentRegister.templogin) {
							T.showMessage(mActivity, "请先登陆");
							ActivityJump.toLogin(mActivity);
						}else {
							// The count changes only in the bean. notifyDataSetChanged redraws the
							// rows so the "浏览N次" text shows the new number.
							list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
							ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
							notifyDataSetChanged();
						}
					}else {
						list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
						ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
						notifyDataSetChanged();
					}
				}
			});
			// touches on the grid outside any picture open the post as well
			holder.gv.setOnTouchInvalidPositionListener(new NOScrollGridView.OnTouchInvalidPositionListener() {

				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					if (!SPUtils.getPrefBoolean(mActivity, "islogin", false)) {
						if (MyFragmentRegister.templogin) {
							T.showMessage(mActivity, "请先登陆");
							ActivityJump.toLogin(mActivity);
						}else {
							list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
							ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
							notifyDataSetChanged();
						}
					}else {
						list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
						ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
						notifyDataSetChanged();
					}
					// Returning true consumes the touch, so the grid does no further handling of
					// it.
					return true;
				}
			});
			// The view with id tran is hidden on every bind.
			mq.id(holder.ll).visibility(View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!SPUtils.getPrefBoolean(mActivity, "islogin", false)) {
						if (MyFragmentRegister.templogin) {
							T.showMessage(mActivity, "请先登陆");
							ActivityJump.toLogin(mActivity);
						}else {
							list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
							ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
							notifyDataSetChanged();
						}
					}else {
						list.get(position).setBrowsernum(list.get(position).getBrowsernum()+1);
						ActivityJump.toPostDetail(mActivity,list.get(position).getMsg_id());
						notifyDataSetChanged();
					}
				}
			});


		return convertView;
	}


	/**
	 * Holds the row's child views, looked up once when the row is inflated and reused through the
	 * view tag on later binds.
	 */
	class ViewHolder {
		public   ImageView titleImg;
		public   TextView title;
		public   TextView time;
		public   ImageView sexImg;
		public   TextView BWH;
		public   TextView location;
		public   ImageView locationImg;
		public   TextView glance;
		public   ImageView glanceImg;
		public   TextView sign;
		public   NOScrollGridView gv;
		public   LinearLayout ll;
		public ViewHolder(View convertView) {
			titleImg = (ImageView) convertView.findViewById(R.id.title_img);
			title = (TextView) convertView.findViewById(R.id.title);
			time = (TextView) convertView.findViewById(R.id.time);
			sexImg = (ImageView) convertView.findViewById(R.id.sex_img);
			BWH = (TextView) convertView.findViewById(R.id.BWH);
			location = (TextView) convertView.findViewById(R.id.location);
			locationImg = (ImageView) convertView.findViewById(R.id.location_img);
			glance = (TextView) convertView.findViewById(R.id.glance);
			glanceImg = (ImageView) convertView.findViewById(R.id.glanceImg);
			sign = (TextView) convertView.findViewById(R.id.sign);
			gv = (NOScrollGridView) convertView.findViewById(R.id.cf_gv);
			ll = (LinearLayout) convertView.findViewById(R.id.tran);
		}
	}
	
}
