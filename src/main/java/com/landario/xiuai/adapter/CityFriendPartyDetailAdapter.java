/*
 * Shows the comments of a city-friend party, one row per comment, and nests each comment's replies
 * in an inner list run by ItemCommentAdapter. One popup with report, like and reply actions serves
 * every row. Tapping a row's more button stores that row in index and sets the static user_id and
 * message_id, and the popup's actions then read those values. Like and report are sent as POST
 * requests through MQuery with this adapter as listener, and onAccessComplete tells them apart by
 * the flags "like" and "report". One AlertDialog is reused, first for the report choices and then
 * for the success notice.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.CityFriendPartyComments;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.DensityUtil;
import com.landario.xiuai.utils.KeyboradUtil;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:城友会评论适配器
 */
public class CityFriendPartyDetailAdapter extends BaseAdapter implements NetAccess.NetAccessListener {
	
	private Activity mActivity;
	private ArrayList<CityFriendPartyComments> list;
	private MQuery mq;
	private ItemCommentAdapter adapter;
	/**
	 * Static, so every instance shares the value. A plain row tap sets it to 0; otherwise it holds
	 * the author of the comment whose more button was tapped last. The report check compares it
	 * with the stored user id.
	 */
	public static int user_id = 0;
	/**
	 * Message id of the comment whose more button was tapped last; static like user_id.
	 */
	public static int message_id = 0;
	/**
	 * Comment input of the hosting activity, found in the constructor, so the activity's layout
	 * must be set before the adapter is built.
	 */
	private EditText com_2;
	private LinearLayout report;
	private LinearLayout like;
	private LinearLayout reply;
	private PopupWindow pop;
	private View popView;
	/**
	 * One dialog and its window serve both the report choice and the success notice; the content
	 * view is swapped each time after show().
	 */
	AlertDialog dlg;
	Window window;
	ScrollView view;
	private TextView cheat, shill, ad;
	/**
	 * The slots are filled with the dialog's TextViews each time the report dialog opens; slot i
	 * pairs with id[i].
	 */
	private TextView[] reportContent = { cheat, shill, ad };
	/**
	 * This order sets the report type sent to the server: cheat 0, Shill 1, ad 2.
	 */
	private int[] id = { R.id.cheat, R.id.Shill, R.id.ad };
	/**
	 * -1 means no report reason is chosen. It goes back to -1 when the report dialog opens and
	 * after a successful report.
	 */
	int type = -1;
	/**
	 * Row of the comment the popup acts on, set when that row's more button is tapped.
	 */
	private int index;
	int temp;

	public CityFriendPartyDetailAdapter(Activity activity,
			ArrayList<CityFriendPartyComments> list) {
		mActivity = activity;
		this.list = list;
		mq = new MQuery(activity);
		com_2 = (EditText) activity.findViewById(R.id.comment_text);
		view = (ScrollView) activity.findViewById(R.id.party_sv);
		dlg = new AlertDialog.Builder(activity).create();
		window = dlg.getWindow();
		popView = LayoutInflater.from(activity).inflate(
				R.layout.city_friend_commnet_pop, null);
		// Measured once here so showPop can use the popup's width to place it.
		popView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		popView.setFocusableInTouchMode(true);
		popView.setBackgroundDrawable(new BitmapDrawable());
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		dlg.setCanceledOnTouchOutside(true);
		report = (LinearLayout) popView.findViewById(R.id.report);
		like = (LinearLayout) popView.findViewById(R.id.like);
		reply = (LinearLayout) popView.findViewById(R.id.attention_re);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.city_friend_party_detail_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A plain row tap leaves reply mode: user_id goes back to 0, the input hint is reset and
		// the popup closes.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user_id = 0;
				com_2.setHint("说点什么吧！");
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		viewHolder.comment_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the row for the shared popup actions; the same button opens and closes
				// the popup.
				index = position;
				user_id = list.get(position).getUser_id();
				message_id = list.get(index).getMessage_id();
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					showPop(v);
				}
			}
		});
		// The popup's action views are shared by all rows, so these listeners are set again on
		// each getView. They read index, not position, so they act on the row last picked with its
		// more button.
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Clears any earlier choice, so ok asks for a new pick.
				type = -1;
				dlg.show();
				// The content view is set after show(), and the report views are looked up in the
				// window only after that.
				window.setContentView(R.layout.attention_report);
				for (int i = 0; i < id.length; i++) {
					reportContent[i] = (TextView) window.findViewById(id[i]);
					reportContent[i].setOnClickListener(new onClickChangeListener());
				}
				TextView ok = (TextView) window.findViewById(R.id.ok);
				TextView cancel = (TextView) window.findViewById(R.id.cancel);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reporting is refused when the author's id equals the logged-in id stored
						// in preferences; e.g. user_id 42 against a stored "42" shows the warning.
						if (String.valueOf(user_id).equals(SPUtils.getPrefString(
								mActivity, "userId", ""))) {
							T.showMessage(mActivity, "不能举报自己");
						} else {
							if (type == -1) {
								T.showMessage(mActivity, "请先选择类型");
							} else {
								// The dialog stays open; on success onAccessComplete replaces its
								// content with the success layout.
								postParams2(index, type);
							}
						}
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

			}
		});
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Likes the comment at index, the row whose more button opened the popup.
				postParams(index);
			}
		});
		reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reply mode shows only as the hint; the target user is the user_id the more
				// button already set.
				com_2.setHint("回复 " + list.get(index).getUser_nick() + ":");
				KeyboradUtil.showkeyboard(com_2);
				pop.dismiss();
			}
		});
		// A move gesture on the page hides the popup; returning false lets the ScrollView still
		// handle the touch.
		view.setOnTouchListener(new View.OnTouchListener() {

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
		// 根据评论列表的展开或收起调整条目高度
		convertView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The measured height becomes the row's fixed starting height, which the inner list's hide
		// callback then sets or grows.
		int height = convertView.getMeasuredHeight();
		final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		final View view = convertView;
		// A new inner adapter is built on every getView; the field keeps only the latest one.
		adapter = new ItemCommentAdapter(mActivity, list.get(position).getComment_replies());
		adapter.setOnHideListener(new onHideListener() {

			@Override
			public void onHide(boolean isHide, int h) {
				if (isHide) {
					// Collapsed replies fix the row at 100 dp converted to pixels.
					lp.height = DensityUtil.dip2px(mActivity, 100);
					view.setLayoutParams(lp);
				}else {
					// Expanding adds h to the current height: a 300 px row with h = 120 becomes
					// 420. Since lp belongs to this row's callback, each further expand adds
					// again.
					lp.height += h;
					view.setLayoutParams(lp);
				}
			}
		});
		mq.id(viewHolder.lv).adapter(adapter);
		
		return convertView;
	}

	/**
	 * Places the popup so its right edge meets the anchor's left edge, level with the anchor's
	 * top: an anchor at x 600 and a popup 250 wide put it at x 350. If the popup is already
	 * showing, the call closes it instead.
	 */
	public void showPop(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation(v, Gravity.NO_GRAVITY,
					location[0] - pop.getContentView().getMeasuredWidth(),
					location[1]);
		}
	}

	/**
	 * Holds the row's views found by id, so recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView meet_img;
		TextView meet_user;
		ImageView meet_sex;
		TextView meet_age;
		TextView meet_time;
		TextView meet_comment;
		Button comment_more;
		LinearLayout meet_layout;
		TextView meet_rep;
		Button meet_more;
		LinearLayout l1, l2;
		ListView lv;

		public ViewHolder(View convertView) {
			meet_img = (ImageView) convertView.findViewById(R.id.meet_img);
			meet_user = (TextView) convertView.findViewById(R.id.meet_user);
			meet_sex = (ImageView) convertView.findViewById(R.id.meet_sex);
			meet_age = (TextView) convertView.findViewById(R.id.meet_age);
			meet_time = (TextView) convertView.findViewById(R.id.meet_time);
			meet_comment = (TextView) convertView
					.findViewById(R.id.meet_comment);
			comment_more = (Button) convertView
					.findViewById(R.id.comment_more);
			meet_layout = (LinearLayout) convertView
					.findViewById(R.id.meet_layout);
			meet_rep = (TextView) convertView.findViewById(R.id.meet_rep);
			l1 = (LinearLayout) convertView.findViewById(R.id.l1);
			l2 = (LinearLayout) convertView.findViewById(R.id.l2);
		}
	}

	/**
	 * 点赞评论
	 * 
	 * @param position
	 */
	public void postParams(int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(mActivity, "token", ""));
		map.put("type", "0");
		map.put("praise_id", String.valueOf(list.get(position).getUser_id()));
		mq.request().setFlag("like").setParams(map)
				.byPost(Urls.PRAISE, this);
	}

	/**
	 * Reports the author of the comment at position, with the chosen reason index sent as
	 * Inform_type.
	 */
	public void postParams2(int position, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken",
				SPUtils.getPrefString(mActivity, "token", ""));
		map.put("user_id", String.valueOf(list.get(position).getUser_id()));
		map.put("Inform_type", String.valueOf(type));
		mq.request().setFlag("report").setParams(map)
				.byPost(Urls.REPORTUSER, this);
	}

	@Override
	public void onAccessComplete(boolean isSuccess, String object,
			VolleyError error, String flag) {
		// The flags match those set in postParams and postParams2; any other flag is ignored.
		if (flag.equals("report")) {
			if (NetResult.isSuccess(mActivity, isSuccess, object, error)) {
				dlg.show();
				window.setContentView(R.layout.attention_report_success);
				TextView tv = (TextView) window.findViewById(R.id.tv_sure);
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				// Clears the reason, so the next report starts with none chosen.
				type = -1;
			}
		} else if (flag.equals("like")) {
			if (NetResult.isSuccess(mActivity, isSuccess, object, error)) {
				// Shows the message text taken from the server response.
				T.showMessage(mActivity, NetResult.getMsg(object));
			}
		}
	}

	/**
	 * Callback from the inner reply list: isHide true collapses the row, otherwise height is the
	 * number of pixels to add.
	 */
	public interface onHideListener {
		void onHide(boolean isHide, int height);
	}
	
	/**
	 * Highlights the tapped reason, resets the other two and stores the tapped one's index in
	 * type.
	 */
	public class onClickChangeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < id.length; i++) {
				if (v.getId() == id[i]) {
					type = i;
					reportContent[i]
							.setBackgroundResource(R.drawable.user_follow_report_bg);
					reportContent[i].setTextColor(mActivity.getResources()
							.getColor(R.color.white));
				} else {
					reportContent[i]
							.setBackgroundResource(R.drawable.white_btn_nor);
					reportContent[i].setTextColor(mActivity.getResources()
							.getColor(R.color.black));
				}
			}
		}
	}
}
