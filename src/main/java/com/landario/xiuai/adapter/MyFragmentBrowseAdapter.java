/*
 * Shows locally stored browsing-history goods, one row each with an image, a name, a count, a
 * struck-through original price and a discounted price. Tapping a row opens the goods detail
 * screen for that good's id. The delete button asks for confirmation, then removes the record from
 * the FinalDb database and from the list, in that order, and refreshes the rows.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.GoodInfo;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.ui.MallGoodListDetails;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

public class MyFragmentBrowseAdapter extends BaseAdapter {
    private ArrayList<GoodInfo> list;
    private Activity mActivity;
    private FinalDb db;

    public MyFragmentBrowseAdapter(Activity mActivity,
                                   ArrayList<GoodInfo> list) {
        super();
        this.mActivity = mActivity;
        this.list = list;
        // This adapter uses db only to delete records; the caller supplies the list that is shown.
        db = FinalDb.create(mActivity);
    }

    @Override
    public int getCount() {
        // The list must be non-null; unlike the attention adapter, there is no null check here.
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
        public ImageView goodImg;
        public TextView goodName;
        public TextView goodSum;
        public TextView goodPrice;
        public TextView preferential_price;
        public Button btn_del;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.my_collect_item, null);
            viewHolder.goodImg = (ImageView) convertView
                    .findViewById(R.id.collect_img);
            viewHolder.goodName = (TextView) convertView
                    .findViewById(R.id.collect_present);
            viewHolder.goodSum = (TextView) convertView
                    .findViewById(R.id.number);
            viewHolder.goodPrice = (TextView) convertView
                    .findViewById(R.id.collect_old_price);
            viewHolder.preferential_price = (TextView) convertView
                    .findViewById(R.id.new_price);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new MQuery per bind, tied to the activity, is used only to fill this row's views.
        MQuery mq = new MQuery(mActivity);
        mq.id(viewHolder.goodImg).image(list.get(position).getImg());
        mq.id(viewHolder.goodName).text(list.get(position).getGoodName());
        mq.id(viewHolder.goodSum).text(
                list.get(position).getGoodSum() + "件");
        mq.id(viewHolder.goodPrice).text(
                "￥" + list.get(position).getGoodPrice());
        // setFlags replaces all paint flags with these two, giving struck-through, anti-aliased
        // text. Every bind sets the same flags, so recycled rows need no reset.
        viewHolder.goodPrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mq.id(viewHolder.preferential_price).text(
                list.get(position).getPreferential_price());
        // The listener captures this bind's final position. Rebinding a recycled view replaces the
        // listener, so a tap always refers to the row currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,
                        MallGoodListDetails.class);
                intent.putExtra("good_id", list.get(position).getGoodId());
                mActivity.startActivity(intent);
            }
        });
        mq.id(viewHolder.btn_del).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View c) {
                final YNDialog yndialog = new YNDialog(mActivity);
                // The confirm listener is passed in the first listener slot and the other slot is
                // null, so only that choice deletes.
                yndialog.show("确定要删除该浏览记录?", "确定", "取消",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                yndialog.dismiss();
                                // The record is deleted by its own database id, not the list
                                // position. The database row goes first, then the list entry at
                                // the same position, so both stores drop the same item.
                                db.deleteById(GoodInfo.class,
                                        list.get(position).getId());
                                // remove(int) shifts later items down. notifyDataSetChanged
                                // rebinds the rows so their captured positions match the list
                                // again.
                                list.remove(position);
                                notifyDataSetChanged();
                                T.showMessage(mActivity, "删除成功");
                            }
                        }, null);
            }
        });
        return convertView;
    }

}
