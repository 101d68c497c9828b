/*
 * Runs the screen for posting a party: pickers fill the type, pay type, head count and sex, two
 * date-time dialogs fill the start and sign-up deadline, another activity supplies the region, and
 * up to nine photos come from the camera or a picker screen. Photo paths wait in the static
 * Bimp.drr list. GridAdapter.loading turns each new path into a compressed bitmap, uploads it at
 * once and adds it to Bimp.bmp for the grid. Each upload reply stores a picture URL in picUrls,
 * keyed by that bitmap, using the request flag held in uploading. Publish shows a spinner and
 * calls send after a delay that grows with the photo count. send checks the fields in order and
 * posts the form with whatever URLs have arrived; the publish reply closes the screen, and finish
 * empties the shared Bimp state.
 */
package com.landario.xiuai.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.photo.Bimp;
import com.landario.xiuai.photo.FileUtils;
import com.landario.xiuai.photo.PhotoActivity;
import com.landario.xiuai.photo.TestPicActivity;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.DateTimePickDialogUtil;
import com.landario.xiuai.utils.PhotoEditor;
import com.landario.xiuai.utils.PickerView;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述: 我的发布--> 聚会
 */
@SuppressWarnings("deprecation")
public class MyIssueParty extends BaseActivity implements OnClickListener, NetAccess.NetAccessListener {
    /**
     * The spinner shown while publishing. send cancels it when a check fails, and onAccessComplete
     * cancels it once the publish reply arrives.
     */
    private ProgressDialog dialog;
    /**
     * 80% of the screen width in pixels, set in initView and used for every picker dialog; a 1080
     * px wide screen gives 864.
     */
    private int width;
    /**
     * The picker dialog opened most recently. Each choose_ method replaces it, and its OK handler
     * dismisses whichever dialog is current.
     */
    private AlertDialog dlg;
    /**
     * Rebound to the views of each new picker dialog, so they always point at the latest one.
     */
    private TextView ok, seach_title;
    private MQuery mq;
    private GridAdapter adapter;
    private GridView noScrollgridview;
    /**
     * Request code for the camera, checked in onActivityResult. The region picker uses request
     * code 1.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * The file the camera was told to write. photo() sets it and onActivityResult reads it back,
     * so it must survive until the camera returns.
     */
    private String path = "";
    /**
     * Filled from the region picker's result and shown joined in tv_meet_address.
     */
    private String province, city, area;
    private TextView tv_meet_starttime, tv_meet_endtime;
    /**
     * Pay type code 1 to 4, set by choose_paytype and sent as pay_type. It stays 0 until a label
     * is picked.
     */
    int payType;
    // 聚会类型
    int playType;
    //日期时间
    String date;
    //sex为0时是不限，1是男，2是女
    int sex, temp = -1;
    /**
     * The head count label exactly as picked, "1" to "20". It is null until picked, but send stops
     * earlier if tv_meet_number is empty.
     */
    String personNum;
    /**
     * Only minute_pv is bound in this code; each picker dialog rebinds it to its single wheel.
     */
    PickerView minute_pv, second_pv, third_pv;
    /**
     * The joined picture URL string that send builds just before posting.
     */
    String pic_url = "";
    /**
     * Counter that makes each upload flag unique: the first upload is "upload0", the next
     * "upload1".
     */
    int index = 0;
    // 上传中的图片，键为请求的 flag；已上传图片的地址
    Map<String, Bitmap> uploading = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Holds a URL only for uploads whose reply succeeded. The key is the same Bitmap instance
     * added to Bimp.bmp, so Bimp.picUrls can match picked pictures to their URLs.
     */
    HashMap<Bitmap, String> picUrls = new HashMap<Bitmap, String>();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; Android rejects the request
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_issue_party);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The date-time dialogs write into these two views, and send reads them back as meet_time
        // and end_time.
        tv_meet_starttime = (TextView) findViewById(R.id.tv_meet_starttime);
        tv_meet_endtime = (TextView) findViewById(R.id.tv_meet_endtime);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initView() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Worked number: on a 720 px wide screen, (int)(720 * 0.8) gives 576.
        width = (int) (dm.widthPixels * 0.8);
        mq = new MQuery(this);
        // Every row registered here sends its clicks to onClick, which picks the action by view
        // id.
        mq.id(R.id.meet_type).clicked(this);
        mq.id(R.id.meet_paytype).clicked(this);
        mq.id(R.id.meet_number).clicked(this);
        mq.id(R.id.meet_sex).clicked(this);
        mq.id(R.id.meet_starttime).clicked(this);
        mq.id(R.id.meet_endtime).clicked(this);
        mq.id(R.id.add_img).clicked(this);
        mq.id(R.id.publish).clicked(this);
        mq.id(R.id.meet_address).clicked(this);
        // Pans the window rather than resizing it when the keyboard opens, so the long form keeps
        // its layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The title bar's left click also goes to onClick, where the layout_left case closes the
        // screen.
        new TitleController(this).setTitle("我的发布-聚会").hideRText().setLClick(this);
        mq.id(R.id.l).backgroundColor(getResources().getColor(R.color.white));
        // Builds the photo grid and creates adapter, which onRestart depends on later.
        Init();
    }

    @Override
    public void finish() {
        // Bimp is static and shared, so it is emptied and the temp folder removed before
        // closing. The next publish screen then starts with no photos.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        FileUtils.deleteDir();
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // Every click passes through ClickLimit.canClick first; a click it rejects does nothing at
        // all.
        if (ClickLimit.canClick()) {
            switch (v.getId()) {
                case R.id.meet_sex:
                    choose_sex();
                    break;
                case R.id.layout_left:
                    finish();
                    break;
                case R.id.add_img:
                    // The cap counts bitmaps already loaded into Bimp.bmp, not paths still waiting
                    // in Bimp.drr.
                    if (Bimp.bmp.size() >= 9) {
                        T.showMessage(MyIssueParty.this, "最多只能上传九张图片");
                    } else {
                        // The popup shows itself in its constructor, so the reference is never
                        // used.
                        @SuppressWarnings("unused")
                        PopupWindows pop = new PopupWindows(MyIssueParty.this,
                                noScrollgridview);

                    }

                    break;
                case R.id.meet_type:
                    choose_type();
                    break;
                case R.id.meet_paytype:
                    choose_paytype();
                    break;
                case R.id.meet_number:
                    choose_number();
                    break;
                case R.id.meet_starttime:
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(MyIssueParty.this, "");
                    dateTimePicKDialog.dateTimePicKDialog(tv_meet_starttime);
                    break;
                case R.id.meet_address:
                    // Sets the shared static flag before opening the province picker. Its result
                    // returns to onActivityResult with request code 1.
                    CityFriendFragment.iscity = true;
                    Intent intent = new Intent(this, CityFriendProvince.class);
                    startActivityForResult(intent, 1);

                    break;
                case R.id.meet_endtime:

                    DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(MyIssueParty.this, "");
                    dateTimePicKDialog2.dateTimePicKDialog(tv_meet_endtime);
                    break;
                case R.id.publish:

                    // A new spinner is built on each publish. It cannot be cancelled by back or an
                    // outside touch, so it stays until send or the publish reply closes it.
                    dialog = new ProgressDialog(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("发布中，请稍候...");
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();

                    // 图片越多，等待上传的时间越长，之后再发布
                    if (Bimp.bmp.size() == 9) {
                        // Delay by photo count: 9 gives 60 s, 8 gives 50 s, 6 or 7 give 30 s, 3 to
                        // 5 fall to the last branch with 20 s, and 0 to 2 give 5 s.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                send();

                            }
                        }, 60000);
                    } else if (Bimp.bmp.size() == 8) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                send();
                            }
                        }, 50000);
                    } else if (Bimp.bmp.size() == 7 || Bimp.bmp.size() == 6) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                send();

                            }
                        }, 30000);
                    } else if (Bimp.bmp.size() < 3) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                send();
                            }
                        }, 5000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                send();

                            }
                        }, 20000);
                    }
                // The publish case has no break of its own, so it runs into default, which only
                // breaks.
                default:
                    break;
            }
        }

    }

    // 选择类型
    public void choose_type() {
        // show() comes first, so the dialog's window exists with its own layout installed before
        // setContentView swaps in the picker layout.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.activity_search_other);
        dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        seach_title = (TextView) window.findViewById(R.id.search_title);
        minute_pv = (PickerView) window.findViewById(R.id.minute_pv);

        ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK handler reads the wheel when tapped, so the list filled below is already
                // in place. For example, "电影" shows that label and sets playType to 2.
                mq.id(R.id.tv_meet_type).text(minute_pv.getData());
                if (minute_pv.getData().equals("旅游")) {
                    playType = 1;
                } else if (minute_pv.getData().equals("电影")) {
                    playType = 2;
                } else if (minute_pv.getData().equals("吃饭")) {
                    playType = 3;
                } else if (minute_pv.getData().equals("运动")) {
                    playType = 4;
                } else if (minute_pv.getData().equals("KTV")) {
                    playType = 5;
                } else if (minute_pv.getData().equals("其他")) {
                    playType = 6;
                }
                dlg.dismiss();
            }
        });

        // The order here matches the codes 1 to 6 given in the handler above.
        List<String> data = new ArrayList<String>();
        data.add("旅游");
        data.add("电影");
        data.add("吃饭");
        data.add("运动");
        data.add("KTV");
        data.add("其他");
        minute_pv.setData(data);
        seach_title.setText("请选择类型");
    }

    // 选择付费类型
    public void choose_paytype() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.activity_search_other);
        dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        seach_title = (TextView) window.findViewById(R.id.search_title);
        seach_title.setText("请选择付费类型");
        minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
        ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mq.id(R.id.tv_meet_paytype).text(minute_pv.getData());
                // Labels map in list order: "AA制" gives 1, "男的出" 2, "女的出" 3 and "全包" 4.
                if (minute_pv.getData().equals("AA制")) {
                    payType = 1;
                } else if (minute_pv.getData().equals("男的出")) {
                    payType = 2;
                } else if (minute_pv.getData().equals("女的出")) {
                    payType = 3;
                } else if (minute_pv.getData().equals("全包")) {
                    payType = 4;
                }
                dlg.dismiss();
            }
        });
        List<String> data = new ArrayList<String>();
        data.add("AA制");
        data.add("男的出");
        data.add("女的出");
        data.add("全包");
        minute_pv.setData(data);
    }

    // 选择人数
    public void choose_number() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.activity_search_other);

        dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        seach_title = (TextView) window.findViewById(R.id.search_title);

        minute_pv = (PickerView) window.findViewById(R.id.minute_pv);

        ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mq.id(R.id.tv_meet_number).text(minute_pv.getData());
                // The label is kept as it is, so picking "12" sends person_num "12".
                personNum = minute_pv.getData();
                dlg.dismiss();
            }
        });
        List<String> data = new ArrayList<String>();
        // The loop runs from 1 to 20 inclusive, so 20 labels are listed.
        for (int i = 1; i < 21; i++) {
            data.add(i + "");
        }
        minute_pv.setData(data);
        seach_title.setText("请选择人数");
    }

    // 性别选择
    public void choose_sex() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.activity_search_other);
        dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
        seach_title = (TextView) window.findViewById(R.id.search_title);
        seach_title.setText("请选择性别");
        minute_pv = (PickerView) window.findViewById(R.id.minute_pv);

        ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mq.id(R.id.tv_meet_sex).text(minute_pv.getData());
                // Maps the picked label to the sex code described at the field: 1, 2 or 0.
                if (minute_pv.getData().equals("男")) {
                    sex = 1;
                } else if (minute_pv.getData().equals("女")) {
                    sex = 2;
                } else if (minute_pv.getData().equals("男女不限")) {
                    sex = 0;
                }
                dlg.dismiss();
            }
        });
        // These labels must match the strings compared in the OK handler above, or sex keeps its
        // old value.
        List<String> data = new ArrayList<String>();
        data.add("男");
        data.add("女");
        data.add("男女不限");
        minute_pv.setData(data);
    }

    // 上传图片
    public void upload(Bitmap b, String base) {
        HashMap<String, String> map1 = new HashMap<String, String>();
        // The encoded image string from PhotoEditor.bitmaptoString goes in the "urlcode" field,
        // tagged "upload" and a number that finds the picture when the reply comes.
        map1.put("urlcode", base);
        // Post-increment, so the flag takes the current index before it grows. uploading pairs the
        // flag with its bitmap until the reply arrives.
        String flag = "upload" + (index++);
        uploading.put(flag, b);
        // The reply comes back to this activity's onAccessComplete with the same flag.
        mq.request().setFlag(flag).setParams(map1)
                .byPost(Urls.UPLOADPIC, this);
    }

    // 发布信息
    public void send() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The access token is read from preferences, with "" if none is stored.
        String token = SPUtils.getPrefString(MyIssueParty.this, "token", "");
        map.put("accessToken", token);
        // The checks run in this order, and the first one that fails shows its message and skips
        // the post. The phone is checked for format only after it is known to be non-empty.
        if (TextUtil.isEmpty(mq.id(R.id.meet_title).getText())) {
            T.showMessage(this, "请输入聚会标题");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_type).getText())) {
            T.showMessage(this, "请选择聚会类型");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_paytype).getText())) {
            T.showMessage(this, "请选择支付类型");
        } else if (TextUtil.isEmpty(mq.id(R.id.et_meet_name).getText())) {
            T.showMessage(this, "请输入名字");
        } else if (TextUtil.isEmpty(mq.id(R.id.et_meet_phone).getText())) {
            T.showMessage(this, "请输入手机号码");
        } else if (!TextUtil.isMobileNumber(mq.id(R.id.et_meet_phone).getText())) {
            T.showMessage(this, "手机号码格式不正确");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_number).getText())) {
            T.showMessage(this, "请选择聚会人数");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_sex).getText())) {
            T.showMessage(this, "请选择聚会性别");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_starttime).getText())) {
            T.showMessage(this, "请选择聚会时间");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_address).getText())) {
            T.showMessage(this, "请选择聚会地址");
        } else if (TextUtil.isEmpty(mq.id(R.id.et_meet_address).getText())) {
            T.showMessage(this, "请输入详细地址");
        } else if (TextUtil.isEmpty(mq.id(R.id.tv_meet_endtime).getText())) {
            T.showMessage(this, "请选择报名截止时间");
        } else if (TextUtil.isEmpty(mq.id(R.id.et_meet_explain).getText())) {
            T.showMessage(this, "请输入聚会简介");
        } else {
            map.put("title", mq.id(R.id.meet_title).getText());
            // The codes are sent as text; for example, a playType of 3 goes out as "3".
            map.put("meet_type", String.valueOf(playType));
            map.put("pay_type", String.valueOf(payType));
            map.put("link_man", mq.id(R.id.et_meet_name).getText());
            map.put("telphone", mq.id(R.id.et_meet_phone).getText());
            map.put("person_num", personNum);
            map.put("meet_sex", String.valueOf(sex));
            map.put("meet_time", mq.id(R.id.tv_meet_starttime).getText());
            // Region and detail are joined with no separator, so "广东深圳南山" plus "某路1号" becomes one
            // string.
            map.put("address", mq.id(R.id.tv_meet_address).getText() + mq.id(R.id.et_meet_address).getText());
            map.put("end_time", mq.id(R.id.tv_meet_endtime).getText());
            map.put("meet_detail", mq.id(R.id.et_meet_explain).getText());
            // The URLs of the pictures still picked, in their order; none is sent as "".
            pic_url = Bimp.picUrls(picUrls);
            if (TextUtil.isEmpty(pic_url)) {
                map.put("pic_url", "");
            } else {
                map.put("pic_url", pic_url);
            }
            // The reply returns with flag "publish", which onAccessComplete uses to close the
            // screen.
            mq.request().setFlag("publish").setParams(map)
                    .byPost(Urls.PUBLISHPARTY, this);
            // Returning here leaves the spinner up until the publish reply arrives.
            return;
        }
        // 校验未通过时关闭发布中的提示框
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // 初始化图片
    public void Init() {

        // The grid shows Bimp.bmp, so it starts filled if the shared lists already hold photos.
        noScrollgridview = (GridView) findViewById(R.id.party_img);
        // A transparent selector hides the default highlight when a tile is pressed.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // Starts the background load for any paths in Bimp.drr not yet turned into bitmaps.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == Bimp.bmp.size()) {
                    @SuppressWarnings("unused")
                    PopupWindows pop = new PopupWindows(MyIssueParty.this,
                            noScrollgridview);
                } else {
                    Intent intent = new Intent(MyIssueParty.this,
                            PhotoActivity.class);
                    // Opens PhotoActivity with the tapped tile's index under "ID".
                    intent.putExtra("ID", position);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Bottom popup with camera, picker and cancel buttons. It shows itself as soon as it is built,
     * and each button dismisses it after acting.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // Android needs a background on a PopupWindow before outside touches and back can
            // dismiss it; an empty BitmapDrawable serves as one.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown at the bottom of the window that holds parent, with no offset.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Starts the camera, whose result is handled in onActivityResult with
                    // TAKE_PICTURE.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // When this screen comes back into view, onRestart calls adapter.update to
                    // load any new paths.
                    Intent intent = new Intent(MyIssueParty.this,
                            TestPicActivity.class);
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * The count follows Bimp.bmp, so each bitmap the loader adds shows up on the next
         * notifyDataSetChanged.
         */
        public int getCount() {
            return (Bimp.bmp.size());
        }

        /**
         * Items are reached only by position, so getItem and getItemId return fixed values.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Recycled rows reuse the ImageView found once and kept in the tag; only the bitmap
         * changes for each position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.image.setImageBitmap(Bimp.bmp.get(position));
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * A Handler made with no arguments binds to the thread that creates it, which is the main
         * thread here. Messages from the loader thread therefore run notifyDataSetChanged on the
         * UI thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public void loading() {
            new Thread(new Runnable() {
                @SuppressWarnings("static-access")
                public void run() {
                    // Bimp.max counts the paths in Bimp.drr already turned into bitmaps. The loop
                    // works through the rest, one per pass, and stops once max equals the size of
                    // drr. Re-running update() therefore handles only paths added since the last
                    // run, after any earlier run has ended.
                    synchronized (Bimp.drr) {
                    while (true) {

                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                // Worked example: with three paths in drr and max at 1, this pass
                                // loads index 1, the next loads index 2, and once max reaches 3
                                // the loop posts a final refresh and stops.
                                String path = Bimp.drr.get(Bimp.max);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bitmap b = PhotoEditor.CompressionQuality(bm);
                                // The upload is sent before the bitmap joins Bimp.bmp. Its reply
                                // comes back through onAccessComplete with a flag that starts with "upload".
                                upload(b, PhotoEditor.bitmaptoString(b));
                                Bimp.bmp.add(b);
                                // The file name without its folder or extension: "/a/b/pic.jpg"
                                // gives "pic".
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                // Saves the uncompressed bitmap under that name; finish later
                                // deletes the folder with FileUtils.deleteDir.
                                FileUtils.saveBitmap(bm, newStr);
                                // max grows only after a success, so a failed path never counts as
                                // loaded.
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // 读不出的图片不再留在选中的路径里
                                Bimp.drr.remove(Bimp.max);
                            }
                        }
                    }
                    }
                }
            }).start();
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        // Coming back from the camera, picker or PhotoActivity reloads any new paths and refreshes
        // the grid.
        adapter.update();
        super.onRestart();
    }

    public void photo() {
        // The photo goes to a new file named by the current time in milliseconds, under "myimage"
        // in external storage. The folder is created if it is missing.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Kept so onActivityResult can add this exact file to Bimp.drr when the camera returns.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera wrote to the file named in path, and at most 9 paths are kept.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            if (Bimp.drr.size() < 9) {
                Bimp.drr.add(path);
            }
        } else if (requestCode == 1) {
            // Result code 0 carries province, city and area, which are shown joined; 4 carries
            // only a city. Any other code leaves the address as it was.
            if (resultCode == 0) {

                if (data != null) {
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    area = data.getStringExtra("area");
                    mq.id(R.id.tv_meet_address).text(province + city + area);
                }
            } else if (resultCode == 4) {
                if (data != null) {
                    mq.id(R.id.tv_meet_address).text(data.getStringExtra("city"));
                }
            }
        }
    }

    @Override
    public void onAccessComplete(boolean success, String object,
                                 VolleyError error, String flag) {
        // Upload flags start with "upload" and carry their index; the form's own reply uses
        // "publish".
        if (flag.startsWith("upload")) {

            // Each upload reply's URL is kept for its picture. Only URLs that have arrived by the
            // time send() runs are published.
            if (NetResult.isSuccess(this, success, object, error)) {
                JSONObject json = JSONObject.parseObject(object);
                // remove both returns the bitmap paired with this flag and drops the pair. A
                // failed reply leaves its entry in uploading and records no URL.
                picUrls.put(uploading.remove(flag), json.getString("pic_url"));
            }
        } else if (flag.equals("publish")) {
            if (NetResult.isSuccess(this, success, object, error)) {
                T.showMessage(this, NetResult.getMsg(object));
                finish();
            }
            // Runs whether or not publishing succeeded; on success the screen has already been
            // asked to finish.
            dialog.cancel();

        }

    }
}
