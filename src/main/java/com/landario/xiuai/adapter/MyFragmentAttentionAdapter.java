/*
 * Backs the list of followed users: each row shows a picture and a name, and its "more" button
 * toggles one shared popup with message, unfollow and report actions. The constructor builds the
 * popup, its three action views and one dialog a single time, and every row reuses them.
 * selectedPosition tells the popup actions which row they act on. Unfollow and report are POSTed
 * through mq with the flags "cancel" and "report". onAccessComplete branches on that flag: it
 * either removes the row recorded in unfollowing or shows a success layout in the same dialog.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.entitys.MyFragmentAttentionBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.YNDialog;
import com.landario.xiuai.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFragmentAttentionAdapter extends BaseAdapter implements
        NetAccess.NetAccessListener {
    private Activity activity;
    private ArrayList<MyFragmentAttentionBean> list;
    private View popView;
    private PopupWindow pop;
    private TextView report;
    private TextView delete;
    private TextView letter;
    private XListView xlv;
    private MQuery mq;
    /**
     * The report form and the success notice share this one dialog, and each show swaps the
     * content view set on window.
     */
    AlertDialog dlg;
    Window window;
    private TextView shill;
    private TextView cheat;
    private TextView ad;
    /**
     * These slots are only read after the report click handler has overwritten each one with a
     * view found in the freshly set report layout.
     */
    private TextView[] reportContent = {shill, cheat, ad};
    /**
     * The index in this array is the report type. A tap on the view with id[i] sets type to i, and
     * postParams2 sends that index as Inform_type. For example, tapping R.id.ad sets type to 2.
     */
    private int[] id = {R.id.cheat, R.id.Shill, R.id.ad};
    /**
     * -1 means no report type has been picked yet (as each time the report dialog opens); the OK
     * button refuses to send while it stays -1.
     */
    int type = -1;
    /**
     * Position of the row whose "more" button was tapped last. The popup actions read this
     * instead of their own position.
     */
    int selectedPosition;
    /** User whose unfollow was confirmed; the reply removes this row. */
    MyFragmentAttentionBean unfollowing;

    public MyFragmentAttentionAdapter(Activity activity,
                                      ArrayList<MyFragmentAttentionBean> list) {
        super();
        this.activity = activity;
        this.list = list;
        // Every getView replaces this instance with a row-bound MQuery, so postParams and
        // postParams2 send through whichever instance the last bound row created.
        mq = new MQuery(activity);
        dlg = new AlertDialog.Builder(activity).create();
        window = dlg.getWindow();

        // xlv is looked up in the activity's current layout, so build the adapter only after the
        // activity has set a content view that contains R.id.my_attention; getView attaches a
        // touch listener to it.
        xlv = (XListView) activity.findViewById(R.id.my_attention);
        popView = LayoutInflater.from(activity).inflate(
                R.layout.fragment_my_attention_pop, null);
        // Measuring up front gives the popup its natural width before it is ever shown, and
        // showPop uses getMeasuredWidth to place it to the left of the button.
        popView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        popView.setFocusableInTouchMode(true);
        popView.setBackgroundDrawable(new BitmapDrawable());
        // The popup is not focusable, so the list behind it keeps getting touches; the list's
        // touch listener set in getView closes the popup on a drag.
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        dlg.setCanceledOnTouchOutside(true);

        report = (TextView) popView.findViewById(R.id.report);
        delete = (TextView) popView.findViewById(R.id.attention_delete);
        letter = (TextView) popView.findViewById(R.id.letter);
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getItem and getView still index into the list
        // directly.
        return (list == null) ? 0 : list.size();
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
        public ImageView userImg;
        public TextView userName;
        public Button more;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflation and view lookups happen only for a new row. A recycled convertView brings back
        // its ViewHolder through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.fragment_my_attention_item, null);
            viewHolder.userImg = (ImageView) convertView
                    .findViewById(R.id.user_img);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            viewHolder.more = (Button) convertView
                    .findViewById(R.id.attention_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        mq = new MQuery(convertView);
        mq.id(viewHolder.userImg).image(list.get(position).getUser_pic());
        mq.id(viewHolder.userName).text(list.get(position).getUser_name());

        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    showPop(v);

                }
                // selectedPosition is set after the toggle, so even a tap that closes the popup
                // moves the selection to this row.
                selectedPosition = position;
            }
        });
        // The popup views are shared by all rows, so each bind attaches a new listener. They all
        // read selectedPosition, not position, so it does not matter which row bound them last.
        letter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the message screen for the selected user with fixed "0" and 0 arguments.
                // The user id becomes a string by concatenation.
                ActivityJump.toLoveMailboxDetails(activity, "0", 0, list.get(selectedPosition).getUser_id() + "");
                pop.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                final YNDialog yndialog = new YNDialog(activity);
                // Only the last listener argument is set, so only that choice starts the unfollow;
                // the other choice just closes the dialog.
                yndialog.show("您的关注将被删除!", "取消", "删除", null,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // selectedPosition is read when the confirm button is pressed,
                                // not when the popup was opened.
                                unfollowing = list.get(selectedPosition);
                                postParams(selectedPosition);
                                yndialog.dismiss();
                            }
                        });
            }
        });
        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                type = -1;
                dlg.show();
                // The layout is set after show(), so the dialog's own content, installed when it
                // is shown, does not replace it. Because the layout is inflated again each time,
                // the option views are looked up anew in the loop below.
                window.setContentView(R.layout.attention_report);
                // Each opening re-binds all options in the new layout to a fresh
                // onClickChangeListener.
                for (int i = 0; i < id.length; i++) {
                    reportContent[i] = (TextView) window.findViewById(id[i]);
                    reportContent[i]
                            .setOnClickListener(new onClickChangeListener());
                }
                TextView ok = (TextView) window.findViewById(R.id.ok);
                TextView cancel = (TextView) window.findViewById(R.id.cancel);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK leaves the dialog open in both branches. When the report succeeds,
                        // the reply handler swaps in the success layout in that same dialog.
                        if (type == -1) {
                            T.showMessage(activity, "请选择举报类型");
                        } else {
                            postParams2(selectedPosition, type);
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

        // This listener is reattached on every bind. Any drag on the list closes the popup, and
        // returning false lets the list still scroll normally.
        xlv.setOnTouchListener(new View.OnTouchListener() {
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

    /**
     * Toggles the popup next to v. The x position is v's left edge minus the popup's measured
     * width, so the popup ends flush left of the button, top-aligned. Example: button at x = 600,
     * popup 200 wide, popup drawn at x = 400. Gravity.NO_GRAVITY makes the offsets absolute screen
     * coordinates.
     */
    public void showPop(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - pop.getContentView().getMeasuredWidth(), location[1]);
        }

    }

    /**
     * Behaves as a single-choice group. The tapped option gets the highlighted background and
     * white text, every other option gets the plain background and black text, and type records
     * the tapped index. A view whose id matches none leaves type unchanged and resets all options
     * to plain.
     */
    public class onClickChangeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < id.length; i++) {
                if (v.getId() == id[i]) {
                    type = i;
                    reportContent[i]
                            .setBackgroundResource(R.drawable.user_follow_report_bg);
                    reportContent[i].setTextColor(activity.getResources()
                            .getColor(R.color.white));
                } else {
                    reportContent[i]
                            .setBackgroundResource(R.drawable.white_btn_nor);
                    reportContent[i].setTextColor(activity.getResources()
                            .getColor(R.color.black));
                }
            }
        }
    }

    // 取消关注
    public void postParams(int position) {
        // Sends the row's user id with the stored token, which is an empty string if none is
        // saved. The flag "cancel" routes the reply to the unfollow branch of onAccessComplete.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", SPUtils.getPrefString(activity, "token", ""));
        params.put("user_id", list.get(position).getUser_id() + "");

        mq.request().setFlag("cancel").setParams(params)
                .byPost(Urls.UNATTENTION, this);
    }

    // 举报用户
    public void postParams2(int position, int type) {
        // The type goes out as a decimal string between 0 and 2, the index chosen in
        // onClickChangeListener.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", SPUtils.getPrefString(activity, "token", ""));
        params.put("user_id", list.get(position).getUser_id() + "");
        params.put("Inform_type", type + "");

        mq.request().setFlag("report").setParams(params)
                .byPost(Urls.REPORTUSER, this);
    }

    /**
     * Handles both requests by flag. An unfollow removes its row only after the server reports
     * success.
     */
    @Override
    public void onAccessComplete(boolean isSuccess, String response,
                                 VolleyError err, String flag) {
        if (flag.equals("cancel")) {
            if (NetResult.isSuccess(activity, isSuccess, response, err)) {
                T.showMessage(activity, NetResult.getMsg(response));
                // The row is removed by object rather than by index, so it is found even if
                // positions shifted while the request was pending. If the row is already gone,
                // remove changes nothing.
                list.remove(unfollowing);
                notifyDataSetChanged();
            }
        } else if (flag.equals("report")) {
            if (NetResult.isSuccess(activity, isSuccess, response, err)) {
                // This reuses dlg: the report form is replaced by the success layout, and its
                // confirm view closes the dialog.
                dlg.show();
                window.setContentView(R.layout.attention_report_success);
                TextView tv = (TextView) window.findViewById(R.id.tv_sure);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
            }
        }
    }
}
