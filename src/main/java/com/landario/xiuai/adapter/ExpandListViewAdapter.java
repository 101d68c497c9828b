/*
 * Backs an expandable list of party comments: each group is a top-level comment from groupList,
 * and its children are that comment's replies. Tapping a reply, or a group's first-reply preview,
 * stores the target in the static message_id and user_id fields and points the activity's
 * comment_text box at that person. One popup with report, like and reply actions is built in the
 * constructor and shared by all groups. A group's more button records which group the popup serves
 * in index before showing it. Report and like are posted through MQuery with the flags "report"
 * and "like", and onAccessComplete routes each result by that flag.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPartyCommentList;
import com.landario.xiuai.entitys.CityFriendPartyComments;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.KeyboradUtil;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class ExpandListViewAdapter extends BaseExpandableListAdapter implements
		NetAccess.NetAccessListener {

	private Activity mActivity;
	private List<CityFriendPartyComments> groupList;
	private MQuery mq;
	private EditText com_2;// 输入框
	/**
	 * Activity scroll view; a move gesture on it dismisses the shared popup.
	 */
	ScrollView view;
	private LinearLayout report;// 举报
	private LinearLayout like;// 点赞
	private LinearLayout reply;// 回复
	/**
	 * Built once and shared by every group row; showPop places it using the width measured in the
	 * constructor.
	 */
	private PopupWindow pop;
	private View popView;
	/**
	 * One dialog reused for the report form and the report-success message; its content is swapped
	 * through window before each use.
	 */
	AlertDialog dlg;
	Window window;
	/**
	 * Static, so the target set by the most recent tap is shared by all instances: the more button
	 * sets the group author, and the reply taps set the reply author.
	 */
	public static int user_id = 0;
	public static int message_id = 0;
	private TextView cheat;
	private TextView shill;
	private TextView ad;
	/**
	 * Starts as nulls; the entries are filled from the dialog window each time the report form
	 * opens, in the same order as id.
	 */
	private TextView reportContent[] = { cheat, shill, ad };
	/**
	 * Position of the group whose more button last opened the popup; the like, reply and report
	 * actions all act on this group.
	 */
	private int index;
	/**
	 * Order matters: position i here becomes the report type sent as Inform_type, so cheat is 0,
	 * Shill is 1 and ad is 2.
	 */
	private int id[] = { R.id.cheat, R.id.Shill, R.id.ad };
	/**
	 * -1 means no report type has been chosen yet (as each time the report dialog opens), and the
	 * confirm button refuses to submit while it stays -1.
	 */
	int type = -1;

	/**
	 * Looks up comment_text and party_sv in the activity, so the activity's layout must already
	 * hold those ids. The popup view is measured here with UNSPECIFIED specs so that showPop can
	 * read its width before it is first shown.
	 */
	public ExpandListViewAdapter(Activity activity,
			List<CityFriendPartyComments> groupList) {
		mActivity = activity;
		this.groupList = groupList;
		mq = new MQuery(mActivity);
		com_2 = (EditText) activity.findViewById(R.id.comment_text);
		view = (ScrollView) activity.findViewById(R.id.party_sv);
		dlg = new AlertDialog.Builder(activity).create();
		window = dlg.getWindow();
		popView = LayoutInflater.from(activity).inflate(
				R.layout.city_friend_commnet_pop, null);
		popView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		popView.setFocusableInTouchMode(true);
		popView.setBackgroundDrawable(new BitmapDrawable());
		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		dlg.setCanceledOnTouchOutside(true);
		report = (LinearLayout) popView.findViewById(R.id.report);
		like = (LinearLayout) popView.findViewById(R.id.like);
		reply = (LinearLayout) popView.findViewById(R.id.attention_re);
	}

	@Override
	public CityFriendPartyCommentList getChild(int groupPosition,
			int childPosition) {
		// Children are the replies of the group's comment, in list order, matching
		// getChildrenCount.
		return groupList.get(groupPosition).getComment_replies()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Renders one reply as "nick 回复 recipient: text". Each part is HTML-escaped before it is
	 * wrapped in the colored underline markup, so tags inside user text show as plain text.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.itemcomment, null);
		}
		TextView tv = ViewHolder.get(convertView, R.id.meet_rep);
		LinearLayout meet_layout = ViewHolder.get(convertView,
				R.id.meet_layout);
		if (childPosition == 0) {
			meet_layout.setVisibility(View.GONE);
		} else {
			meet_layout.setVisibility(View.VISIBLE);
		}
		tv.setText(Html.fromHtml("<u><font color='#F14B82'>"
				+ TextUtils.htmlEncode(String.valueOf(getChild(groupPosition, childPosition).getUser_nick()))
				+ "</font></u>" + "回复" + "<u><font color='#0457A3'>"
				+ TextUtils.htmlEncode(String.valueOf(getChild(groupPosition, childPosition).getRecipient()))
				+ "</font></u>" + ": "
				+ TextUtils.htmlEncode(String.valueOf(getChild(groupPosition, childPosition).getComment_text()))));
		// Tapping a reply makes it the reply target: message_id and user_id come from that reply,
		// the hint names its author, and the keyboard opens on the input box.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				message_id = groupList.get(groupPosition).getComment_replies()
						.get(childPosition).getMessage_id();
				user_id = Integer.valueOf(groupList.get(groupPosition)
						.getComment_replies().get(childPosition).getUser_id());
				com_2.setHint("回复 "
						+ getChild(groupPosition, childPosition).getUser_nick()
						+ ":");
				KeyboradUtil.showkeyboard(com_2);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getComment_replies().size();
	}

	@Override
	public CityFriendPartyComments getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.city_friend_party_detail_item, null);
		}
		ImageView meet_img = ViewHolder.get(convertView,
				R.id.meet_img);
		ImageView meet_sex = ViewHolder.get(convertView,
				R.id.meet_sex);
		TextView meet_user = ViewHolder.get(convertView,
				R.id.meet_user);
		TextView meet_age = ViewHolder.get(convertView,
				R.id.meet_age);
		TextView meet_time = ViewHolder.get(convertView,
				R.id.meet_time);
		TextView meet_comment = ViewHolder.get(convertView,
				R.id.meet_comment);
		Button btn_more = ViewHolder.get(convertView,
				R.id.comment_more);
		LinearLayout meet_layout = ViewHolder.get(convertView,
				R.id.meet_layout);
		TextView meet_rep = ViewHolder.get(convertView,
				R.id.meet_rep);
		// A sex value of 0 shows the male icon; any other value shows the other icon.
		mq.id(meet_img).image(getGroup(groupPosition).getUser_pic());
		if (getGroup(groupPosition).getUser_sex() == 0) {
			mq.id(meet_sex).image(R.drawable.sex_man);
		} else {
			mq.id(meet_sex).image(R.drawable.users_party_sexual);
		}
		mq.id(meet_user).text(getGroup(groupPosition).getUser_nick());
		mq.id(meet_age).text(getGroup(groupPosition).getUser_age() + "岁");
		mq.id(meet_time).text(getGroup(groupPosition).getComment_time());
		mq.id(meet_comment).text(getGroup(groupPosition).getComment_text());
		// When the comment has replies, the first one is previewed inside the group row in the
		// same escaped format as getChildView, and tapping it targets that reply.
		if (getGroup(groupPosition).getComment_replies().size() > 0) {
			meet_layout.setVisibility(View.VISIBLE);
			meet_rep.setText(Html
					.fromHtml("<u><font color='#F14B82'>"
							+ TextUtils.htmlEncode(String.valueOf(getGroup(groupPosition).getComment_replies()
									.get(0).getUser_nick()))
							+ "</font></u>"
							+ "回复"
							+ "<u><font color='#0457A3'>"
							+ TextUtils.htmlEncode(String.valueOf(getGroup(groupPosition).getComment_replies()
									.get(0).getRecipient()))
							+ "</font></u>"
							+ ": "
							+ TextUtils.htmlEncode(String.valueOf(getGroup(groupPosition).getComment_replies()
									.get(0).getComment_text()))));
			meet_rep.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					message_id = groupList.get(groupPosition)
							.getComment_replies().get(0).getMessage_id();
					user_id = Integer.valueOf(groupList.get(groupPosition)
							.getComment_replies().get(0).getUser_id());
					com_2.setHint("回复 "
							+ getGroup(groupPosition).getComment_replies()
									.get(0).getUser_nick() + ":");
					KeyboradUtil.showkeyboard(com_2);
				}
			});
		} else {
			meet_layout.setVisibility(View.GONE);
		}
		meet_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityJump
						.toUserInfo(mActivity, groupList.get(groupPosition)
								.getUser_id() + "");

			}
		});
		// Records this group in index, with its author and message ids, before toggling the shared
		// popup.
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				index = groupPosition;
				user_id = groupList.get(index).getUser_id();
				message_id = groupList.get(index).getMessage_id();
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					showPop(v);
				}
			}
		});
		// The listeners on the shared popup actions are reassigned on every group bind. They read
		// index rather than groupPosition, so they act on whichever group last opened the popup.
		report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				type = -1;
				// The dialog is shown first, then its window content is replaced with the report
				// layout, and the views are looked up from that window.
				dlg.show();
				window.setContentView(R.layout.attention_report);
				// Binds each type option from the fresh layout into reportContent in id order, so
				// onClickChangeListener can highlight it.
				for (int i = 0; i < id.length; i++) {
					reportContent[i] = (TextView) window.findViewById(id[i]);
					reportContent[i].setOnClickListener(new onClickChangeListener());
				}
				TextView ok = (TextView) window.findViewById(R.id.ok);
				TextView cancel = (TextView) window.findViewById(R.id.cancel);
				ok.setOnClickListener(new OnClickListener() {// 点击确定按钮提交数据
					@Override
					public void onClick(View v) {
						// Refuses when user_id matches the stored userId preference, then requires
						// a chosen type. The report itself is sent for the author of the group at
						// index.
						if (String.valueOf(user_id).equals(SPUtils.getPrefString(
								mActivity, "userId", ""))) {
							T.showMessage(mActivity, "不能举报自己");
						} else if (type == -1) {
							T.showMessage(mActivity, "请先选择类型");
						} else {
							postParams2(index, type);
						}
					}
				});
				cancel.setOnClickListener(new OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		});
		like.setOnClickListener(new OnClickListener() {// 点赞
					@Override
					public void onClick(View v) {
						pop.dismiss();
						postParams(index);
					}
				});
		reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com_2.setHint("回复 " + groupList.get(index).getUser_nick() + ":");
				KeyboradUtil.showkeyboard(com_2);
				pop.dismiss();
			}
		});
		// Returns false so the scroll view still handles the touch; only ACTION_MOVE dismisses the
		// popup.
		view.setOnTouchListener(new OnTouchListener() {// 滑动列表时隐藏PopupWindow
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (pop.isShowing()) {
								pop.dismiss();
							}
						}
						return false;
					}
				});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Places the popup to the left of the anchor, with its top at the anchor's top. For example,
	 * an anchor at screen x 600 with a popup width of 250 gives x 350. If the popup is already
	 * showing, it is dismissed instead.
	 */
	public void showPop(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					- pop.getContentView().getMeasuredWidth(), location[1]);
		}
	}

	/**
	 * Makes the tapped option the chosen report type: its index in id becomes type, and it gets
	 * the highlighted background and white text. The other options are reset to the plain
	 * background and black text. This relies on reportContent having been filled when the report
	 * form opened.
	 */
	public class onClickChangeListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			for (int i = 0; i < id.length; i++) {
				if (view.getId() == id[i]) {
					type = i;
					reportContent[i]
							.setBackgroundResource(R.drawable.user_follow_report_bg);
					reportContent[i].setTextColor(mActivity.getResources()
							.getColor(R.color.white));
				} else {
					reportContent[i].setBackgroundResource(R.drawable.white_btn_nor);
					reportContent[i].setTextColor(mActivity.getResources()
							.getColor(R.color.black));
				}
			}
		}
	}

	/**
	 * Sends a like with type 0 for the author of the group at position; the result returns to
	 * onAccessComplete under the flag "like".
	 */
	public void postParams(int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(mActivity, "token", ""));
		map.put("type", "0");
		map.put("praise_id", groupList.get(position).getUser_id() + "");
		mq.request().setFlag("like").setParams(map)
				.byPost(Urls.PRAISE, this);
	}

	/**
	 * Sends a report on the author of the group at position, with Inform_type set to the option
	 * index 0 to 2.
	 */
	public void postParams2(int position, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(mActivity, "token", ""));
		map.put("user_id", groupList.get(position).getUser_id() + "");
		map.put("Inform_type", type + "");
		mq.request().setFlag("report").setParams(map)
				.byPost(Urls.REPORTUSER, this);
	}

	/**
	 * Dispatches on the flag set at request time; each branch acts only when NetResult.isSuccess
	 * returns true.
	 */
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("report")) {
			if (NetResult.isSuccess(mActivity, success, object, error)) {
				// The same dialog switches to the success layout, whose sure button closes it, and
				// type is cleared for the next report.
				dlg.show();
				window.setContentView(R.layout.attention_report_success);
				TextView tv = (TextView) window.findViewById(R.id.tv_sure);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				type = -1;
			}
		}else if(flag.equals("like")){
			if (NetResult.isSuccess(mActivity, success, object, error)) {
				// Shows the message taken from the response body.
				T.showMessage(mActivity, NetResult.getMsg(object));
			}
		}
	}

}
