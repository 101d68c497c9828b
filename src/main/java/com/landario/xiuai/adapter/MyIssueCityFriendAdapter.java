/*
 * Lists the user's own city-friend posts. Each row shows the poster's picture, title, time, a sex
 * icon, age and height, district and distance, view count, text, and a grid of post pictures.
 * Tapping the row, a picture, or an empty spot in the grid raises the local view count and opens
 * the post detail screen. The delete area asks for confirmation, stores the post in deleting and
 * POSTs its msg_id. onAccessComplete then removes that post when the server reports success.
 */
package com.landario.xiuai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendCFBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ACache;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;
import com.landario.xiuai.widget.NOScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyIssueCityFriendAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
    private Activity mActivity;
    private ArrayList<CityFriendCFBean> list;
    private MyGridViewAdapter adapter;
    private MQuery mq;
    /**
     * Post whose deletion was confirmed; the reply removes it by identity rather than position, so
     * shifts in the list while the request is pending do not matter.
     */
    CityFriendCFBean deleting;
    ACache mCache;

    public MyIssueCityFriendAdapter(Activity mActivity,
                                    ArrayList<CityFriendCFBean> list) {
        super();
        this.mActivity = mActivity;
        this.list = list;
        mq = new MQuery(mActivity);
        mCache = ACache.get(mActivity);
    }

    @Override
    public int getCount() {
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

    class ViewHolder {
        public ImageView titleImg;
        public TextView title;
        public TextView time;
        public ImageView sexImg;
        public TextView BWH;
        public TextView location;
        public ImageView locationImg;
        public TextView glance;
        public ImageView glanceImg;
        public TextView sign;
        public NOScrollGridView gv;
        public LinearLayout ll;

        /**
         * All row views are looked up once, at inflation; afterwards the holder is reused through
         * the view's tag.
         */
        public ViewHolder(View view) {
            titleImg = (ImageView) view.findViewById(R.id.title_img);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            sexImg = (ImageView) view.findViewById(R.id.sex_img);
            BWH = (TextView) view.findViewById(R.id.BWH);
            location = (TextView) view.findViewById(R.id.location);
            locationImg = (ImageView) view.findViewById(R.id.location_img);
            glance = (TextView) view.findViewById(R.id.glance);
            glanceImg = (ImageView) view.findViewById(R.id.glanceImg);
            sign = (TextView) view.findViewById(R.id.sign);
            gv = (NOScrollGridView) view.findViewById(R.id.cf_gv);
            ll = (LinearLayout) view.findViewById(R.id.tran);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.city_friend_cf_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // mq gets a new MQuery on the activity at each bind; postParams sends through whichever
        // instance is current.
        mq = new MQuery(mActivity);
        mq.id(viewHolder.titleImg).image(list.get(position).getUser_pic());
        mq.id(viewHolder.title).text(list.get(position).getUser_title());
        mq.id(viewHolder.time).text(list.get(position).getAdd_time());
        // A sex value of 0 selects the man icon, and any other value selects the other icon.
        if (list.get(position).getUser_sex() == 0) {
            mq.id(viewHolder.sexImg).image(R.drawable.sex_man);
        } else {
            mq.id(viewHolder.sexImg).image(R.drawable.users_party_sexual);
        }
        // The age and stature are joined with fixed suffixes: age 25 and stature 170 give
        // "25岁/170cm".
        mq.id(viewHolder.BWH)
                .text(list.get(position).getUser_age() + "岁/" + list.get(position).getUser_stature() + "cm");
        // District and distance are joined with "/" and a suffix: "Downtown" and 500 give
        // "Downtown/500米内".
        mq.id(viewHolder.location)
                .text(list.get(position).getDistrict() + "/" + list.get(position).getDistance() + "米内");
        mq.id(viewHolder.glance).text("浏览" + list.get(position).getBrowsernum() + "次");
        mq.id(viewHolder.sign).text(list.get(position).getContent());

        // al keeps only non-empty picture strings. The grid's visibility depends on the unfiltered
        // count, so a pics list holding only empty strings still shows the grid, bound to an empty
        // adapter.
        ArrayList<String> al = new ArrayList<String>();
        if (list.get(position).getPics().size() != 0) {

            for (int i = 0; i < list.get(position).getPics().size(); i++) {
                if (!list.get(position).getPics().get(i).equals("")) {
                    al.add(list.get(position).getPics().get(i));
                }
            }

            mq.id(viewHolder.gv).visibility(View.VISIBLE);
            // A new grid adapter is built at every bind; the adapter field holds only the one made
            // last.
            adapter = new MyGridViewAdapter(mActivity, al);
            mq.id(viewHolder.gv).adapter(adapter);
        } else {
            mq.id(viewHolder.gv).visibility(View.GONE);
        }

        // The delete area is made visible on every bind, including recycled rows.
        mq.id(viewHolder.ll).visibility(View.VISIBLE);
        mq.id(viewHolder.ll).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final YNDialog yndialog = new YNDialog(mActivity);
                yndialog.show("确定要删除该同城交友吗?", "确定", "取消",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                yndialog.dismiss();
                                // The reply handler removes the confirmed row.
                                deleting = list.get(position);
                                // The position captured at bind is used here. deleting holds the
                                // same object, so the reply handler removes the right post even if
                                // the list changed meanwhile.
                                postParams(position);
                            }
                        }, null);
            }
        });

        mq.id(viewHolder.gv).itemClicked(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemPosition, long id) {
                // Only the local count is raised; this handler sends nothing to the server.
                // notifyDataSetChanged redraws the row with the new count.
                list.get(position).setBrowsernum(list.get(position).getBrowsernum() + 1);
                ActivityJump.toPostDetail(mActivity, list.get(position).getMsg_id());
                notifyDataSetChanged();
            }
        });
        // A touch on a grid spot that has no item acts like a tap on the row itself.
        viewHolder.gv.setOnTouchInvalidPositionListener(new NOScrollGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                list.get(position).setBrowsernum(list.get(position).getBrowsernum() + 1);
                ActivityJump.toPostDetail(mActivity, list.get(position).getMsg_id());
                notifyDataSetChanged();
                return true;
            }
        });

        // A tap on the row has the same effect as a tap on a picture: it raises the count and
        // opens the post detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View c) {
                list.get(position).setBrowsernum(list.get(position).getBrowsernum() + 1);
                ActivityJump.toPostDetail(mActivity, list.get(position).getMsg_id());
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void postParams(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken",
                SPUtils.getPrefString(mActivity, "token", ""));
        params.put("msg_id",
                list.get(position).getMsg_id());
        // No flag is set, and onAccessComplete does not check one, because this adapter sends only
        // this one kind of request.
        mq.request().setParams(params)
                .byPost(Urls.DELMSG, this);
    }

    @Override
    public void onAccessComplete(boolean isSuccess, String response,
                                 VolleyError err, String flag) {

        // Any successful reply counts as a successful delete; the row named by deleting is then
        // removed and the list redrawn.
        if (NetResult.isSuccess(mActivity, isSuccess, response, err)) {
            T.showMessage(mActivity, "删除成功");
            list.remove(deleting);
            notifyDataSetChanged();
        }
    }
}
