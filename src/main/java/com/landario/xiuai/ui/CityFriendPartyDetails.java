/*
 * Shows one party (meet), identified by the "meet_id" extra, with its banner, pictures, fields,
 * comments, replies and like control. Setup starts three posts, each tagged with a flag: "bann"
 * for banners, "meet" for details and comments, and "brow" to record a view. onAccessComplete
 * routes each response by that flag. The "com" and "like" flags come from the send and like
 * clicks. The reply target lives in static fields on ExpandListViewAdapter. Sending reads those
 * fields, while tapping a group and finishing reset them to 0. The "isdetail" preference is false
 * while this screen exists and is set back to true on destroy.
 */
package com.landario.xiuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.ExpandListViewAdapter;
import com.landario.xiuai.adapter.MyGridViewAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.Banner;
import com.landario.xiuai.entitys.CityFriendPartyComments;
import com.landario.xiuai.entitys.CityFriendPartyDetailBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ImgnagViewPager;
import com.landario.xiuai.utils.KeyboradUtil;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.widget.NOScrollExpandListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityFriendPartyDetails extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener {

	private MQuery mq;

	/** 消息ID */
	int message_id;
	int page;

	/** 回复ID */
	int user_id;

	private NOScrollExpandListView elv;
	private EditText comment_text;
	/** 适配器 */
	private ExpandListViewAdapter elvaAdapter;
	/** 集合 */
	private List<CityFriendPartyComments> elvList;

	private CityFriendPartyDetailBean bean;

	private ArrayList<String> list;
	/**
	 * 图片适配器
	 */
	private MyGridViewAdapter adapter;

	private ImgnagViewPager bannerimage;

	private ArrayList<Banner> banner;

	private ImageView like;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.city_friend_party_details);
	}

	@Override
	public void initData() {
		comment_text = (EditText) findViewById(R.id.comment_text);
		// The preference is cleared here and restored in onDestroy, so it reads false only while
		// this screen is alive.
		SPUtils.setPrefBoolean(this, "isdetail", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SPUtils.setPrefBoolean(this, "isdetail", true);
	}

	@Override
	public void initView() {
		mq = new MQuery(this);
		mq.id(R.id.send_comment).clicked(this);
		new TitleController(this).showLImg().setTitle("聚会详情").hideRImg()
				.setLClick(this);
		like = (ImageView) findViewById(R.id.party_praise);
		like.setOnClickListener(this);
		bannerimage = (ImgnagViewPager) findViewById(R.id.imgnagViewPager);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("city", SPUtils.getPrefString(this, Pkey.CITY, ""));
		// The banner request uses the cached post, keyed by the stored city. An empty city string
		// is sent when none is stored.
		mq.request().setParams(map2).setFlag("bann")
				.byCachePost(Urls.PARTYBANNER, this);

		getdata();

		elv = (NOScrollExpandListView) findViewById(R.id.meet_listview);
		elv.setGroupIndicator(null);
		// 没有回复或只有一条回复的分组不响应展开
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Tapping any group clears the reply target and puts back the default hint.
				user_id = 0;
				ExpandListViewAdapter.user_id = 0;
				ExpandListViewAdapter.message_id = 0;
				comment_text.setHint("说点什么吧！");
				// Returning true consumes the tap, so the group does not toggle. This happens when
				// a group has null replies or exactly one reply. Groups with more replies are
				// expanded after loading.
				return elvList.get(groupPosition).getComment_replies() == null
						|| elvList.get(groupPosition).getComment_replies()
								.size() == 1;
			}
		});
		elv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		bannerimage.setOnclick(new ImgnagViewPager.OnItemClick() {
			@Override
			public void onClick(int i) {
				// A banner id made only of digits opens a goods list. Any other id is passed on as
				// the "good_url" extra. An empty id counts as numeric.
				if (isNumeric(banner.get(i).getId())) {
					ActivityJump.toGoodsList(CityFriendPartyDetails.this, banner
							.get(i).getId());
				} else {
					Intent intent = new Intent(CityFriendPartyDetails.this,
							FragmentMallGoodBanner.class);
					intent.putExtra("good_url", banner.get(i).getId());
					startActivity(intent);
				}
			}
		});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("meet_id", getIntent().getStringExtra("meet_id"));
		// The "brow" response has no branch in onAccessComplete, so its result is never shown.
		mq.request().setFlag("brow").setParams(map)
				.byPost(Urls.ADDMEETVIEW, this);

		mq.id(R.id.btn_like).clicked(this);

	}

	/**
	 * 判断是否能转换为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// Checks each char with Character.isDigit. For example, "123" returns true and "12a"
		// returns false at index 2.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		// An empty string never enters the loop and so returns true.
		return true;
	}

	/**
	 * 加载页面数据
	 */
	public void getdata() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		map.put("meet_id", getIntent().getStringExtra("meet_id"));
		// The "meet" flag routes the reply to the detail branch. This method runs again after each
		// successful comment to reload the counts and the comment tree.
		mq.request().setFlag("meet").showDialog(false).setParams(map)
				.byPost(Urls.MEETDETAIL, this);
	}

	@Override
	public void finish() {
		ExpandListViewAdapter.user_id = 0;
		ExpandListViewAdapter.message_id = 0;
		super.finish();
	}

	/**
	 * 页面的点击事件
	 */
	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		switch (v.getId()) {
		case R.id.layout_left:

			finish();
			break;
		case R.id.send_comment:// 发送评论
			// The reply target is whatever the adapter last stored in its static fields. Both
			// values are 0 when no reply row is selected.
			user_id = ExpandListViewAdapter.user_id;
			message_id = ExpandListViewAdapter.message_id;
			if (TextUtil.isEmpty(comment_text.getText().toString())) {
				T.showMessage(this, "请输入内容");
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("accessToken",
						SPUtils.getPrefString(this, "token", ""));
				map.put("meet_id", getIntent().getStringExtra("meet_id"));
				map.put("user_id", user_id + "");
				// message_id goes out as replied_id. Both ids are sent as decimal strings.
				map.put("replied_id", message_id + "");
				map.put("comment_text", comment_text.getText().toString() + "");
				mq.request().setFlag("com").setParams(map)
						.byPost(Urls.REPCOMMNET, this);
				// The keyboard is closed and the input cleared as soon as the request is sent,
				// before the server answers.
				KeyboradUtil.closeKeyboard(this);
				comment_text.setText("");
			}

			break;
		case R.id.party_praise:
		case R.id.btn_like:// 点赞
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("accessToken", SPUtils.getPrefString(this, "token", ""));
			map2.put("type", "1");
			map2.put("praise_id", getIntent().getStringExtra("meet_id"));
			mq.request().setFlag("like").setParams(map2)
					.byPost(Urls.PRAISE, this);
			break;
		}
	}

	/** 更新UI */
	public void updata() {
		if (bean != null) {

			mq.id(R.id.party_title).text(bean.getTitle());
			// Each code maps to a fixed label. An unknown code leaves the view's existing text,
			// and a null code throws.
			if (bean.getMeetType().equals("1")) {
				mq.id(R.id.party_type).text("旅游");
			} else if (bean.getMeetType().equals("2")) {
				mq.id(R.id.party_type).text("电影");
			} else if (bean.getMeetType().equals("3")) {
				mq.id(R.id.party_type).text("吃饭");
			} else if (bean.getMeetType().equals("4")) {
				mq.id(R.id.party_type).text("运动");
			} else if (bean.getMeetType().equals("5")) {
				mq.id(R.id.party_type).text("KTV");
			} else if (bean.getMeetType().equals("6")) {
				mq.id(R.id.party_type).text("其他");
			}

			if (bean.getPay_type().equals("1")) {
				mq.id(R.id.party_pay).text("AA制");
			} else if (bean.getPay_type().equals("2")) {
				mq.id(R.id.party_pay).text("男的出");
			} else if (bean.getPay_type().equals("3")) {
				mq.id(R.id.party_pay).text("女的出");
			} else if (bean.getPay_type().equals("4")) {
				mq.id(R.id.party_pay).text("全包");
			}

			if (bean.getMeet_sex().equals("0")) {
				mq.id(R.id.party_sex).text("男女不限");
			} else if (bean.getMeet_sex().equals("1")) {
				mq.id(R.id.party_sex).text("男");
			} else if (bean.getMeet_sex().equals("2")) {
				mq.id(R.id.party_sex).text("女");
			}

			mq.id(R.id.party_linkman).text(bean.getLink_man());
			mq.id(R.id.party_tel).text(bean.getTelphone());
			mq.id(R.id.party_person_num).text(bean.getPerson_num());
			mq.id(R.id.party_starttime).text(bean.getMeet_time());
			mq.id(R.id.party_address).text(bean.getAddress());
			mq.id(R.id.party_endtime).text(bean.getEnd_time());
			mq.id(R.id.party_detail).text(bean.getMeet_detail());
			mq.id(R.id.party_brow).text("浏览" + bean.getBrowsernum() + "次");
			mq.id(R.id.party_comments).text("评论" + bean.getComments());
			mq.id(R.id.tv_party_praise).text("点赞" + bean.getPraise_num());

		}
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// The banner view is hidden both when the request fails and when it returns no banners.
		if (flag.equals("bann")) {
			if (NetResult.isSuccess(CityFriendPartyDetails.this, success,
					object, error)) {
				JSONObject jsonobj = JSONObject.parseObject(object);
				JSONObject jsonobje = jsonobj.getJSONObject("data");
				JSONArray jsarr = jsonobje.getJSONArray("banner");
				banner = (ArrayList<Banner>) JSON.parseArray(
						jsarr.toJSONString(), Banner.class);
				if (banner.size() == 0) {
					bannerimage.setVisibility(View.GONE);
				} else {
					bannerimage.setimsges(banner, 0);
				}
			} else {
				bannerimage.setVisibility(View.GONE);
			}
		} else if (flag.equals("meet")) {
			if (NetResult.isSuccess(CityFriendPartyDetails.this, success,
					object, error)) {
				JSONObject json = JSONObject.parseObject(object);
				JSONObject jsonobj = json.getJSONObject("data");
				JSONArray js = jsonobj.getJSONArray("pics");
				list = new ArrayList<String>();
				for (int i = 0; i < js.size(); i++) {
					// Empty picture strings are skipped, so the grid shows only non-empty paths.
					if (!js.getString(i).equals("")) {
						list.add(js.getString(i));
					}
				}
				adapter = new MyGridViewAdapter(CityFriendPartyDetails.this,
						list);
				mq.id(R.id.party_img).adapter(adapter);
				bean = JSON.parseObject(jsonobj.toJSONString(),
						CityFriendPartyDetailBean.class);
				updata();
				// Comments are read from the top-level response object, while the party fields and
				// pics come from its "data" object.
				JSONArray jsarr2 = json.getJSONArray("comments");
				if (jsarr2 != null) {
					elvList = (ArrayList<CityFriendPartyComments>) JSON
							.parseArray(jsarr2.toJSONString(),
									CityFriendPartyComments.class);
					elvaAdapter = new ExpandListViewAdapter(this, elvList);
					elv.setAdapter(elvaAdapter);// 适配

					// elv.getCount() counts the visible group rows. Only groups with more than one
					// reply are expanded at load time.
					for (int i = 0; i < elv.getCount(); i++) {
						try {
							if (elvList.get(i).getComment_replies() != null
									&& elvList.get(i).getComment_replies().size() > 1) {
								elv.expandGroup(i);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (flag.equals("com")) {
			if (NetResult.isSuccess(CityFriendPartyDetails.this, success, object,
					error)) {
				T.showMessage(CityFriendPartyDetails.this, "发表成功");
				// The label is updated from the current bean at once. The getdata() call that
				// follows then reloads the real count.
				mq.id(R.id.party_comments).text(
						"评论" + (bean.getComments() + 1));
				getdata();
			}
		} else if (flag.equals("like")) {
			if (NetResult.isSuccess(CityFriendPartyDetails.this, success, object,
					error)) {
				T.showMessage(CityFriendPartyDetails.this, "点赞成功");
				// Both like controls are made unclickable after one successful like, and the label
				// is updated from bean without a reload.
				like.setClickable(false);
				mq.id(R.id.btn_like).clickable(false);
				mq.id(R.id.tv_party_praise).text(
						"点赞" + (bean.getPraise_num() + 1));
			}
		}

	}

}
