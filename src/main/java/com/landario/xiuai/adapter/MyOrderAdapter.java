/*
 * Shows the user's orders, each with one action button chosen by its order type. The list arrives
 * through setdata after construction, and until then getCount reports zero rows. The pay action
 * opens MallCreateOrder with the order's details. Confirm receipt and delete first show a dialog,
 * then store the order in pendingOrder and post to the matching endpoint with the flag "sure" or
 * "del". onAccessComplete branches on that flag and, on success, removes pendingOrder from the
 * list and redraws.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MyOrderBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.MallCreateOrder;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderAdapter extends BaseAdapter implements NetAccess.NetAccessListener{
	private Activity mActivity;
	private MQuery mq;
	private ArrayList<MyOrderBean> list;
	/**
	 * Order last confirmed through the confirm or delete dialog. Both success branches remove
	 * this order.
	 */
	MyOrderBean pendingOrder;
	public MyOrderAdapter(Activity mActivity) {
		super();
		this.mActivity=mActivity;
	}
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later removals in
	 * onAccessComplete change the caller's list too.
	 */
	public void setdata(ArrayList<MyOrderBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list ==null?0 :list.size();
	}
	@Override
	public Object getItem(int arg0) {
		// Returns null while no list has been set, matching getCount's zero.
		return list ==null?null :list.get(arg0);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_my_order_item, null);
			viewHolder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			viewHolder.order_date = (TextView) convertView.findViewById(R.id.order_date);
			viewHolder.btn = (Button) convertView.findViewById(R.id.btn);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.good_iv);
			viewHolder.present = (TextView) convertView.findViewById(R.id.order_present);
			viewHolder.pay_way = (TextView) convertView.findViewById(R.id.pay_way);
			viewHolder.amount = (TextView) convertView.findViewById(R.id.order_amount);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		// A fresh MQuery is made on every bind. postParams and delParams use whichever one was
		// made last, so they depend on getView having run at least once, which is always the case
		// when they are reached from a row's button.
		mq = new MQuery(mActivity);
		mq.id(viewHolder.order_number).text(list.get(position).getOrder_no());
		mq.id(viewHolder.order_date).text(list.get(position).getOrder_time());
		mq.id(viewHolder.img).image(list.get(position).getGood_pic());
		mq.id(viewHolder.present).text(list.get(position).getGoods_name());
		mq.id(viewHolder.amount).text(list.get(position).getGood_num());
		mq.id(viewHolder.price).text(list.get(position).getOrder_price());
		// order_type is a string code: "0" means pay, "1" means confirm receipt, "2" means delete.
		// A null or other type leaves the button blank and without action.
		mq.id(viewHolder.btn).text("").clicked(null);
		if (list.get(position).getOrder_type()!=null) {
			if (list.get(position).getOrder_type().equals("0")) {
				mq.id(viewHolder.btn).text("去付款");
				mq.id(viewHolder.btn).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The pay screen receives the order's attributes, number, time and price
						// as extras, read when the button is tapped rather than when the row is
						// bound.
						Intent intent = new Intent(mActivity,MallCreateOrder.class);
						intent.putExtra("good_attr", list.get(position).getGood_attr());
						intent.putExtra("order_no", list.get(position).getOrder_no());
						intent.putExtra("order_time", list.get(position).getOrder_time());
						intent.putExtra("order_price", list.get(position).getOrder_price());
						mActivity.startActivity(intent);
					}
				});
			}else if (list.get(position).getOrder_type().equals("1")) {
				mq.id(viewHolder.btn).text("确认收货");
				mq.id(viewHolder.btn).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final YNDialog yndialog = new YNDialog(mActivity);
						// The request is sent only from the dialog's confirm button; cancel passes
						// null and does nothing more.
						yndialog.show("确定要确认收货吗?", "确定", "取消", new View.OnClickListener() {
							 @Override
							 public void onClick(View arg0) {
								    yndialog.dismiss();
								    // The success handler removes this order.
								    pendingOrder=list.get(position);
								    postParams(position);
							 }
						 }, null);
					}
				});
			}else if (list.get(position).getOrder_type().equals("2")) {
				mq.id(viewHolder.btn).text("删除");
				mq.id(viewHolder.btn).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final YNDialog yndialog = new YNDialog(mActivity);
						yndialog.show("确定要删除订单吗?", "确定", "取消", new View.OnClickListener() {
							 @Override
							 public void onClick(View arg0) {
								    yndialog.dismiss();
								    pendingOrder=list.get(position);
								    // Uses the delete endpoint, so its reply arrives with the flag
								    // "del" instead of "sure".
								    delParams(position);
							 }
						 }, null);
					}
				});
			}
		}
		
		// pay_type is an int code: 1 and 2 get fixed labels, and any other value clears the text
		// so a recycled row does not keep an old label.
		if (list.get(position).getPay_type()==1) {
			mq.id(viewHolder.pay_way).text("支付宝");
		}else if (list.get(position).getPay_type()==2) {
			mq.id(viewHolder.pay_way).text("货到付款");
		}else {
			mq.id(viewHolder.pay_way).text("");
		}
		// Tapping anywhere else on the row opens the order details for this order's id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityJump.toMyOrderDetails(mActivity, list.get(position).getOrder_id());
			}
		});
		return convertView;
	}
	class ViewHolder{
		public TextView order_number;
		public TextView order_date;
		public Button btn;
		public ImageView img;
		public TextView present;
		public TextView pay_way;
		public TextView amount;
		public TextView price;
	}
	/**
	 * Sends the confirm-receipt request, tagging it "sure" so the shared listener can tell its
	 * reply from a delete reply.
	 */
	public void postParams(int position){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		// order_id is already a string, so it goes into the map unchanged, unlike the numeric ids
		// used in the other adapters.
		map.put("order_id",list.get(position).getOrder_id() );
		mq.request().setFlag("sure").setParams(map).byPost(Urls.AFFIRMORDER, this);
	}
	public void delParams(int position){
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		map.put("order_id",list.get(position).getOrder_id() );
		mq.request().setFlag("del").setParams(map).byPost(Urls.DELORDER, this);
	}
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// Replies with any flag other than the two set in this class are ignored.
		if (flag.equals("sure")) {
			if (NetResult.isSuccess(mActivity, success, object, error)) {
				// Removes the confirmed order by object, so with orders A, B and C and B
				// confirmed, the list becomes A and C.
				list.remove(pendingOrder);
				notifyDataSetChanged();
				T.showMessage(mActivity, "确认成功");
			}
		}else if(flag.equals("del")){
			if (NetResult.isSuccess(mActivity, success, object, error)) {
				list.remove(pendingOrder);
				notifyDataSetChanged();
				T.showMessage(mActivity, "删除成功");
			}
		}

	}
	
}
