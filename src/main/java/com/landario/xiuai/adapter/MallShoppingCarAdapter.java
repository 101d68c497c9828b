/*
 * Backs a shopping-cart list in which each row shows an item's picture, name, price, colour/size,
 * quantity and subtotal, with plus and minus buttons, a selection checkbox and a delete button.
 * Selection state lives in a static map keyed by car id, and the constructor marks every item in
 * it as selected. Checking or unchecking a row updates the static totals sumprice and goodsums and
 * the static list2, refreshes the select_all view, and reports the totals through Onprice. A
 * confirmed delete posts the car id, and the response callback removes the remembered bean.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MallShoppingCarBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MallShoppingCarAdapter extends BaseAdapter implements NetAccess.NetAccessListener {

	private Activity mActivity;
	private ArrayList<MallShoppingCarBean> list;
	private MQuery mq;
	private Onprice listener;
	/**
	 * Bean from the most recently confirmed delete; a second confirmation before the first
	 * response arrives overwrites it.
	 */
	private MallShoppingCarBean deleting;
	/**
	 * Static, so it is shared by every adapter instance, and the constructor never clears it; rows
	 * are appended as they are checked.
	 */
	public static ArrayList<MallShoppingCarBean> list2=new ArrayList<MallShoppingCarBean>();

	/**
	 * Both totals are static and are not reset by the constructor, so they carry over from one
	 * adapter instance to the next.
	 */
	public static float sumprice=0;//总价
	public static int goodsums=0;//商品的总数

	//记录选中与未选中，默认都是选中
	private static HashMap<Integer, Boolean> isSelected;
	// 初始化数据，判断每个item的选中情况
		private void initDate() {
			// Seeds every car id as selected; if two items share a car id, they share one entry.
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(list.get(i).getCar_id(), true);
			}
		}
	public MallShoppingCarAdapter(Activity activity,Onprice listener, ArrayList<MallShoppingCarBean> list) {
		mActivity = activity;
		this.list = list;
		this.listener=listener;
		// Replaces the static map, so any earlier adapter's selection state is dropped; initDate
		// reads list, so it must run after the assignment above.
		isSelected=new HashMap<Integer, Boolean>();
		mq = new MQuery(mActivity);
		initDate();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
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
	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_mall_shoppingcar_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MallShoppingCarBean bean = list.get(position);
		final ViewHolder holder=viewHolder;

		// The count is read from the TextView, not the bean; with inventory 5 and "5" shown, the
		// click is refused, and otherwise the new count is written to the bean and
		// notifyDataSetChanged rebinds the row, which recomputes its subtotal.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int num= Integer.parseInt(holder.goodSum.getText().toString());
				if (num>=list.get(position).getInventory()){
					T.showMessage(mActivity, "亲，库存不足啊");
				}else if (holder.cb.isChecked()){
					T.showMessage(mActivity, "勾选后不能更改数量");
				} else {
					holder.goodSum.setText(++num + "");
					bean.setGood_num(num + "");
					notifyDataSetChanged();
				}
			}
		});
		viewHolder.reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder.cb.isChecked()){
					T.showMessage(mActivity, "勾选后不能更改数量");
				}else {
					int num= Integer.parseInt(holder.goodSum.getText().toString());
					// Keeps the quantity at one or more.
					if (num<2){
						T.showMessage(mActivity, "不能再减拉");
					} else {
						holder.goodSum.setText(--num + "");
						bean.setGood_num(num + "");
						notifyDataSetChanged();
					}
				}
			}
		});


		// 赋值过程
		mq.id(viewHolder.goodImg).image(list.get(position).getGood_pic());
		mq.id(viewHolder.goodPresent).text(list.get(position).getGood_name());
		mq.id(viewHolder.goodPrice).text(list.get(position).getPreferential_price());//price
		mq.id(viewHolder.goodNorms).text(list.get(position).getColor_name() + "/" + list.get(position).getSize_name());
		mq.id(viewHolder.goodSum).text(list.get(position).getGood_num());
		// The subtotal is price × quantity, shown to one or two decimals, e.g. 12.5 × 3 → "37.5".
		// The exact product is what gets added to sumprice.
		goodprice=Double.valueOf(list.get(position).getPreferential_price());
		goodsum=Double.valueOf(list.get(position).getGood_num());
        DecimalFormat df=new DecimalFormat("0.0#");
		// Captured as final at bind time, so the checkbox listener adds or subtracts the subtotal
		// as it was when the row was last bound.
		final float subtotal=(float) (goodprice*goodsum);
		mq.id(viewHolder.priceSum).text(df.format(goodprice*goodsum));
		//保存checkBox的状态
		viewHolder.cb.setOnCheckedChangeListener(null);
		viewHolder.cb.setChecked(getIsSelected().get(list.get(position).getCar_id()));
		viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking marks the row, refreshes select_all and appends the bean to list2; with
				// a subtotal of 37.5 and quantity 3, totals of 0 and 0 become 37.5 and 3. The
				// totals change only when a listener was supplied.
				if (isChecked) {
					isSelected.put(list.get(position).getCar_id(), true);
					setIsSelected(isSelected);
					stat();
					list2.add(list.get(position));
					if (listener!=null){
						sumprice+=subtotal;
						goodsums+=Integer.valueOf(list.get(position).getGood_num());
						listener.pricechanglistener(sumprice,goodsums);
					}
				}else{
					isSelected.put(list.get(position).getCar_id(), false);
					// Unchecking any single row always clears select_all.
					mq.id(R.id.select_all).checked(false);
					setIsSelected(isSelected);
					list2.remove(list.get(position));
					if (listener!=null){
						sumprice=sumprice-subtotal;
						goodsums-=Integer.valueOf(list.get(position).getGood_num());
						listener.pricechanglistener(sumprice,goodsums);
					}
				}
			}
		});



		// 删除绑定
		mq.id(viewHolder.btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A checked row cannot be deleted; the user must uncheck it first.
				if (mq.id(holder.cb).isChecked()){
					T.showMessage(mActivity, "您已勾选无法删除");
				}else {
					final YNDialog yndialog = new YNDialog(mActivity);
					yndialog.show("确定要删除该物品?", "确定", "取消", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The response callback removes the row confirmed here.
							deleting = bean;
							postParams(position);
							yndialog.dismiss();
						}
					}, null);
				}
			}
		});



		return convertView;
	}

	/**
	 * Scans rows in order: the first unselected row clears select_all and stops the scan, and
	 * reaching the last row with all rows selected sets it; an empty list leaves it unchanged.
	 */
	public void stat(){
		for (int i = 0; i < list.size(); i++) {
			if (!isSelected.get(list.get(i).getCar_id())) {//用户取消勾选全选未点亮
				mq.id(R.id.select_all).checked(false);
				break;
			} else if (i == list.size() - 1) {//用户一个个勾选全选点亮
				mq.id(R.id.select_all).checked(true);
			}
		}
	}

	/**
	 * Caches the row's child views and is stored as the row's tag, so lookups run once per
	 * inflated row.
	 */
	class ViewHolder {
		public TextView goodSum;
		public TextView goodNorms;
		public TextView goodPrice;
		public TextView goodPresent;
		public TextView priceSum;
		public ImageView goodImg;
		public CheckBox cb;
		public Button btn,reduce,add;
		

		public ViewHolder(View convertView) {
			goodImg = (ImageView) convertView.findViewById(R.id.shop_good_iv);
			goodPresent = (TextView) convertView.findViewById(R.id.shop_present);
			goodNorms = (TextView) convertView.findViewById(R.id.shop_norms);
			goodPrice = (TextView) convertView.findViewById(R.id.shop_price);
			goodSum = (TextView) convertView.findViewById(R.id.shop_sum);
			priceSum = (TextView) convertView.findViewById(R.id.shop_price_sum);
			cb = (CheckBox) convertView.findViewById(R.id.sel);
			btn = (Button) convertView.findViewById(R.id.delete);
			reduce = (Button) convertView.findViewById(R.id.reduce);
			add = (Button) convertView.findViewById(R.id.add);
		}
	}

	/**
	 * Sends the token from preferences (an empty string if none is saved) and this row's car id;
	 * the response goes to onAccessComplete below.
	 */
	public void postParams(int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(mActivity, "token", ""));
		map.put("car_id", list.get(position).getCar_id() + "");
		mq.request().setParams(map).byPost(Urls.delSHOPCAR, this);
	}

	@Override
	public void onAccessComplete(boolean isOk, String object, VolleyError error, String flag) {
		// Removes the bean by object rather than by position, so the right row goes even if
		// positions have shifted; the flag argument is ignored.
		if (NetResult.isSuccess(mActivity, isOk, object, error)) {
			list.remove(deleting);
			T.showMessage(mActivity, "删除成功");
			notifyDataSetChanged();
		}
	}

	/**
	 * Scratch values that each getView call overwrites before computing the subtotal.
	 */
	double goodprice, goodsum;
	@SuppressWarnings("static-access")

	public interface Onprice{
		 void pricechanglistener(float sumprice,int goodsums);
	}


	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * The checkbox listener passes in the same map, so this assignment leaves the state unchanged.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MallShoppingCarAdapter.isSelected = isSelected;
	}
}
