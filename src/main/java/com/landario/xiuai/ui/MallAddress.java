/*
 * Keeps list (beans for display) and rows (the raw JSON of the same reply) in step, index for
 * index, because address_id and is_default come only from rows. onResume fetches page 1 with the
 * stored token, and the reply refills both and refreshes the adapter. Setting a default posts
 * SET_DEFAULT and refetches on success, so the mark moves only after the server agrees. Tapping a
 * row returns its fields through setResult(101) and closes.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MallAddAddressBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址列表: 点一行把该地址交回 MallSettleActivity (结果码 101)，行内可设为默认，底部按钮新增地址。
 */
public class MallAddress extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private MQuery mq;
	/**
	 * Beans parsed from rows. Their positions match rows and the adapter positions.
	 */
	private ArrayList<MallAddAddressBean> list = new ArrayList<MallAddAddressBean>();
	// 原始行: address_id、is_default 不在 MallAddAddressBean 里，从这里取
	private JSONArray rows = new JSONArray();
	private AddressAdapter adapter;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mall_add_address);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("选择收货地址").hideRText()
				.setLClick(this);
		mq = new MQuery(this);
		// The address button goes through onClick, which opens the add-address screen.
		mq.id(R.id.addres).clicked(this);
		adapter = new AddressAdapter();
		// Each id() looks the list up again, so these two calls act on the same view.
		mq.id(R.id.dl).adapter(adapter);
		mq.id(R.id.dl).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, because the adapter is built from list with
				// nothing in front of it.
				select(list.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		// 每次回到本页(包括新增地址后)都重新拉取
		getAddress();
		super.onResume();
	}

	public void getAddress() {
		HashMap<String, String> param = new HashMap<String, String>();
		// The token defaults to empty text when none is stored.
		param.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// Only page 1 is ever requested.
		param.put("page", "1");
		mq.request().setFlag("list").setParams(param).byPost(Urls.ADDRESSLIST, this);
	}

	// 设为默认地址
	public void setDefault(int position) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		// position must also index rows. It does because getView hands over its own position, and
		// rows is filled from the same reply as list.
		param.put("address_id", rows.getJSONObject(position).getString("address_id"));
		mq.request().setFlag("default").setParams(param).byPost(Urls.SET_DEFAULT, this);
	}

	// 交回选中的地址，键与 MallSettleActivity.onActivityResult 读取的一致
	public void select(MallAddAddressBean bean) {
		Intent intent = new Intent();
		intent.putExtra("name", bean.getLink_man());
		intent.putExtra("tel", bean.getTelphone());
		intent.putExtra("address", bean.getAddress_detail());
		intent.putExtra("zipcode", bean.getZip_code());
		intent.putExtra("province", bean.getProvince());
		intent.putExtra("city", bean.getCity());
		intent.putExtra("area", bean.getArea());
		// The result code 101 and the extra keys are what the caller matches on.
		setResult(101, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.addres:
			ActivityJump.toAddAddress(this);
			break;
		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("list")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				// 与 MallSettleActivity 同样读顶层 addresses
				JSONObject total = JSONObject.parseObject(object);
				JSONArray jsarry = total.getJSONArray("addresses");
				// Falls back to data.addresses only when the top-level array is missing and data
				// is a JSON object.
				if (jsarry == null && total.get("data") instanceof JSONObject) {
					jsarry = total.getJSONObject("data").getJSONArray("addresses");
				}
				list.clear();
				// A missing array becomes an empty one, so getView never indexes a null rows.
				rows = jsarry == null ? new JSONArray() : jsarry;
				// rows is serialized and parsed back as beans, which keeps the same order that
				// getView relies on.
				list.addAll(JSONObject.parseArray(rows.toJSONString(),
						MallAddAddressBean.class));
				adapter.notifyDataSetChanged();
			} else {
				// Both lists are cleared on failure, so no stale row stays selectable.
				list.clear();
				rows = new JSONArray();
				adapter.notifyDataSetChanged();
				// Only this exact server message sends the user to login. Other failures just
				// leave an empty list.
				if (NetResult.getMsg(object).equals("账号在其他终端登陆过,重新登录")) {
					ActivityJump.toLogin(this);
				}
			}
		} else if (flag.equals("default")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				String msg = NetResult.getMsg(object);
				// An empty server message falls back to 设置成功.
				T.showMessage(this, msg.length() > 0 ? msg : "设置成功");
				getAddress();
			}
		}
	}

	private static String str(String s) {
		// Turns null into empty text, so the joined address never contains the word "null".
		return s == null ? "" : s;
	}

	class AddressAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MallAddress.this).inflate(
						R.layout.add_address_item, parent, false);
			}
			MallAddAddressBean bean = list.get(position);
			// is_default is compared as text, so a numeric 1 and the string "1" both count.
			boolean isDefault = "1".equals(rows.getJSONObject(position).getString("is_default"));
			MQuery q = new MQuery(convertView);
			q.id(R.id.receiver).text(str(bean.getLink_man()));
			q.id(R.id.phoneNumber).text(str(bean.getTelphone()));
			q.id(R.id.detailAddress).text(str(bean.getProvince()) + str(bean.getCity())
					+ str(bean.getArea()) + str(bean.getAddress_detail()));
			q.id(R.id.postNumber).text(str(bean.getZip_code()));
			// INVISIBLE keeps the icon's space, so rows line up whether or not they are the
			// default.
			q.id(R.id.imageView1).visibility(isDefault ? View.VISIBLE : View.INVISIBLE);
			q.id(R.id.setDefault).text(isDefault ? "默认地址" : "设为默认");
			if (isDefault) {
				// 默认行不响应，点击落到整行上(选中)
				q.id(R.id.setDefault).clicked(null).clickable(false);
			} else {
				q.id(R.id.setDefault).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured per row, so the tap sets the row that was drawn.
						setDefault(position);
					}
				});
			}
			return convertView;
		}
	}
}
