/*
 * Lets the signed-in user view and edit their profile, change their password and replace their
 * avatar. On start it fills the form from the cached MyFragment.info, fetches fresh data from
 * Urls.MYDATA, and fills the form again when that reply arrives. Each field is changed through a
 * shared modal picker dialog, a date dialog or a city-picker activity, and the pickers only write
 * text into the form views. Saving reads every value back from those views and posts them to
 * Urls.UPDATA. A new avatar is shrunk to 150 px, uploaded at once, and the returned pic_url is
 * sent with the next save.
 */
package com.landario.xiuai.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.UserInfo;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.fragment.MyFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess.NetAccessListener;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.photo.SelectPicPopupWindow;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.PhotoEditor;
import com.landario.xiuai.utils.PickerView;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MyFragmentDataEditActivity extends BaseActivity implements OnClickListener, NetAccessListener,
		OnDateChangedListener {
	/**
	 * Dialog width in pixels, set to 80% of the screen width in initView; a 1080 px screen gives
	 * 864.
	 */
	private int width;
	/**
	 * Profile being edited, taken from MyFragment.info in updata() and handed back to
	 * MyFragment.info after a successful save.
	 */
	public static UserInfo info;
	/**
	 * Latest picker dialog; each choose_/search_ method overwrites it, and the OK handlers dismiss
	 * whatever it holds when clicked.
	 */
	private AlertDialog dlg;
	private MQuery mq;
	/**
	 * Shared across the picker dialogs and rebound each time one opens, so only the dialog shown
	 * last is wired to them.
	 */
	private TextView ok, seach_title;
	/**
	 * Wheel of the picker dialog shown last; its OK handler reads the current selection through
	 * this field.
	 */
	PickerView minute_pv;
	PickerView second_pv;
	PickerView third_pv;
	SelectPicPopupWindow menuWindow;
	DatePicker datePicker;
	public static final int CROP_PHOTO = 2;
	public static final int TAKE_PHOTO = 1;
	private Uri uri;
	private Bitmap bm;
	/**
	 * Encoded 150 px avatar from PhotoEditor.bitmaptoString, sent by upload() as "urlcode".
	 */
	private String newpic;
	/**
	 * Set only by a successful "upload" reply; while null, saving resends the existing
	 * info.getUser_pic().
	 */
	private String pic_url;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_data_edit);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Example: widthPixels 720 gives (int)(576.0) = 576.
		width = (int) (dm.widthPixels * 0.8);
		mq = new MQuery(this);
		new TitleController(this).showLImg().setTitle("我的资料(编辑)").setRText("保存").setRClick(this).setLClick(this);
		img = (ImageView) findViewById(R.id.user_pic);
		mq.id(R.id.password_setting).clicked(this);
		mq.id(R.id.edit_birthday).clicked(this);
		mq.id(R.id.user_nick).clicked(this);
		mq.id(R.id.edit_sex).clicked(this);
		mq.id(R.id.edit_stature).clicked(this);
		mq.id(R.id.edit_blood).clicked(this);
		mq.id(R.id.edit_marital).clicked(this);
		mq.id(R.id.edit_income).clicked(this);
		mq.id(R.id.edit_native).clicked(this);
		mq.id(R.id.edit_constellation).clicked(this);
		mq.id(R.id.edit_education).clicked(this);
		mq.id(R.id.edit_city).clicked(this);
		mq.id(R.id.edit_interests).clicked(this);
		mq.id(R.id.layout_right).clicked(this);
		mq.id(R.id.user_pic).clicked(this);
		// Profile fetch; its reply arrives in onAccessComplete under flag "info".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		mq.request().setFlag("info").setParams(map).byPost(Urls.MYDATA, this);
		// Fills the form from the cached profile straight away, before the fetch returns; the
		// "info" reply then overwrites it.
		if (SPUtils.getPrefBoolean(this, "islogin", false)) {
			updata();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.layout_right:
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
			// Uses the newly uploaded picture only once its upload has succeeded; otherwise the
			// current one is sent.
			if (pic_url != null) {
				map.put("user_pic", pic_url);
			} else {
				map.put("user_pic", info.getUser_pic());
			}
			map.put("user_resume", mq.id(R.id.user_resume).getText());
			// Nickname is the only required field; if it is empty, nothing is sent and the
			// dialog-free form stays open.
			if (TextUtil.isEmpty(mq.id(R.id.user_nick).getText())) {
				T.showMessage(this, "请输入昵称");
				return;
			} else {
				map.put("user_nick", mq.id(R.id.user_nick).getText());
			}
			map.put("user_birthday", mq.id(R.id.user_birthday).getText());
			map.put("user_city", mq.id(R.id.user_city).getText());
			// Sex is sent as 1 for "女" and 0 for anything else, the reverse of the mapping in
			// updata().
			int s = "女".equals(mq.id(R.id.user_sex).getText()) ? 1 : 0;
			map.put("user_sex", s + "");
			// The form shows height as e.g. "170cm", so the suffix is stripped to send "170".
			map.put("user_stature", mq.id(R.id.user_stature).getText().replace("cm", ""));
			map.put("user_blood", mq.id(R.id.user_blood).getText());
			// Marital status is sent as 1 for "已婚" and 0 otherwise; updata() shows "0" as "未婚".
			int m = "已婚".equals(mq.id(R.id.user_marital).getText()) ? 1 : 0;
			map.put("user_marital", m + "");
			map.put("user_income", mq.id(R.id.user_income).getText());
			map.put("user_native", mq.id(R.id.user_native).getText());
			map.put("user_constellation", mq.id(R.id.user_constellation).getText());
			map.put("user_education", mq.id(R.id.user_education).getText());
			map.put("user_interests", mq.id(R.id.user_interests).getText());
			// The reply arrives under flag "updata"; only on success does the activity close.
			mq.request().setFlag("updata").setParams(map).byPost(Urls.UPDATA, this);
			break;
		case R.id.user_pic:
			// The popup's buttons are handled by itemsOnClick, which hides the popup before
			// starting the camera or the gallery.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.edit_birthday:
			choose_birthday();
			break;
		case R.id.edit_sex:
			choose_sex();
			break;
		case R.id.edit_stature:
			choose_height();
			break;
		case R.id.edit_blood:
			choose_blood();
			break;
		case R.id.edit_marital:
			search_marriage();
			break;
		case R.id.edit_income:
			search_income();
			break;
		case R.id.edit_native:
			search_origin_city();
			break;
		case R.id.edit_constellation:
			choose_constellation();
			break;
		case R.id.edit_education:
			search_education();
			break;
		case R.id.edit_city:
			search_city();
			break;
		case R.id.edit_interests:
			search_hobby();
			break;
		case R.id.password_setting:
			showAlert();
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// 隐藏弹出窗口
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.item_popupwindows_camera:
				getImageFromCamera();
				break;
			case R.id.item_popupwindows_Photo:
				setImage();
				break;
			default:
				break;
			}

		}

	};

	private final String IMAGE_TYPE = "image/*";

	private final int IMAGE_GODE = 3;

	/**
	 * Opens the gallery picker; the chosen image comes back in onActivityResult with IMAGE_GODE.
	 */
	private void setImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		startActivityForResult(intent, IMAGE_GODE);
	}

	private final int REQUEST_CODE_CAPTURE_CAMEIA = 4;
	private final int GET_CUT_PICTURE = 3;
	private ImageView img = null;

	/**
	 * Launches the camera only when external storage is mounted; the thumbnail arrives in
	 * onActivityResult under REQUEST_CODE_CAPTURE_CAMEIA.
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			T.showMessage(MyFragmentDataEditActivity.this, "请确认已经插入SD卡");
		}
	}

	/**
	 * Copies MyFragment.info into info and into the form views. Sex 0 shows "男" and any other
	 * value "女"; marital "0" shows "未婚" and anything else "已婚". Height gets "cm" appended, so 170
	 * shows "170cm".
	 */
	public void updata() {
		info = MyFragment.info;
		mq.id(R.id.user_nick).text(info.getUser_nick());
		mq.id(R.id.user_pic).image(info.getUser_pic());
		mq.id(R.id.user_resume).text(info.getUser_resume());
		mq.id(R.id.user_birthday).text(info.getUser_birthday());
		if (info.getUser_sex() == 0) {
			mq.id(R.id.user_sex).text("男");
		} else {
			mq.id(R.id.user_sex).text("女");
		}
		mq.id(R.id.user_stature).text(info.getUser_stature() + "cm");
		mq.id(R.id.user_blood).text(info.getUser_blood());
		if (info.getUser_marital().equals("0")) {
			mq.id(R.id.user_marital).text("未婚");
		} else {
			mq.id(R.id.user_marital).text("已婚");
		}
		mq.id(R.id.user_income).text(info.getUser_income());
		mq.id(R.id.user_native).text(info.getUser_native());
		mq.id(R.id.user_constellation).text(info.getUser_constellation());
		mq.id(R.id.user_education).text(info.getUser_education());
		mq.id(R.id.user_city).text(info.getUser_city());
		mq.id(R.id.user_interests).text(info.getUser_interests());
	}

	/**
	 * Password dialog: the window's content is replaced after show(), so its fields are looked up
	 * through the window rather than the builder.
	 */
	public void showAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		final EditText editText = new EditText(this);
		dlg.setView(editText);
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.fragment_my_data_edit_pw);
		final EditText old_pa = (EditText) window.findViewById(R.id.ld_pw);
		final EditText new_pa = (EditText) window.findViewById(R.id.et_new_pw);
		final EditText re_pa = (EditText) window.findViewById(R.id.old_pw);
		final TextView ok = (TextView) window.findViewById(R.id.ok);
		TextView cancle = (TextView) window.findViewById(R.id.cancel);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String old_pas = old_pa.getText().toString();
				String new_pas = new_pa.getText().toString();
				String re_pas = re_pa.getText().toString();
				// Checks run in order: new password non-empty, repeated entry matches, new differs
				// from old, then length. Example: "abc12" passes the first three checks but fails
				// here, since 5 is outside 6 to 11 inclusive.
				if (TextUtil.isEmpty(new_pas)) {
					T.showMessage(MyFragmentDataEditActivity.this, "请输入新密码");
				} else if (!new_pas.equals(re_pas)) {
					T.showMessage(MyFragmentDataEditActivity.this, "两次输入密码不一致");
				} else if (old_pas.equals(new_pas)) {
					T.showMessage(MyFragmentDataEditActivity.this, "新密码与原密码一样");
				} else if (new_pas.length() < 6 || new_pas.length() > 11) {
					T.showMessage(MyFragmentDataEditActivity.this, "密码位数必须是6到11位");
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("accessToken", SPUtils.getPrefString(MyFragmentDataEditActivity.this, "token", ""));
					// Both passwords are sent only as Md5.MD5 hashes; the reply comes back under
					// flag "change".
					map.put("old_Pass", Md5.MD5(old_pas));
					map.put("New_Pass", Md5.MD5(new_pas));
					mq.request().setFlag("change").setParams(map).byPost(Urls.CHANGEPASS, MyFragmentDataEditActivity.this);
				}
			}
		});
	}

	/**
	 * Single callback for every request made here, told apart by the flag string set on the
	 * request. Each branch acts only when NetResult.isSuccess accepts the reply.
	 */
	@Override
	public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
		if (flag.equals("upload")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				// Keeps the server's address for the uploaded avatar so the next save sends it as
				// user_pic.
				pic_url = JSONObject.parseObject(object).getString("pic_url");
			}
		} else if (flag.equals("change")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				T.showMessage(this, "修改密码成功,请重新登陆");
				// After a password change the stored token and login flag are cleared, so the user
				// must sign in again.
				SPUtils.setPrefBoolean(MyFragmentDataEditActivity.this, "islogin", false);
				SPUtils.setPrefString(MyFragmentDataEditActivity.this, "token", "");
				ActivityJump.toLogin(MyFragmentDataEditActivity.this);
				finish();

			}
		} else if (flag.equals("updata")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				// Puts the same info object back into MyFragment.info; the values typed into the
				// form were sent to the server but not copied into it.
				MyFragment.info = info;
				T.showMessage(this, NetResult.getMsg(object));
				finish();
			}

		} else if (flag.equals("info")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				JSONObject data = JSONObject.parseObject(object).getJSONObject("data");
				// Replaces the cached profile with the server's "data" object, then redraws the
				// form from it.
				MyFragment.info = JSONObject.parseObject(data.toJSONString(), UserInfo.class);
				updata();
			}
		}
	}

	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				this);
	}

	/**
	 * Left empty because the chosen date is read from datePicker when OK is pressed; this activity
	 * is only passed as the listener.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	/**
	 * Date dialog that starts on today and cannot go past it.
	 */
	private void choose_birthday() {
		Calendar calendar = Calendar.getInstance();
		dlg = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_user_birthday);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		datePicker = (DatePicker) window.findViewById(R.id.datepicker);
		datePicker.setMaxDate(calendar.getTime().getTime());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				this);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DatePicker months start at 0, hence +1; no zero padding, so 5 January 1990
				// becomes "1990-1-5".
				mq.id(R.id.user_birthday).text(
						datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
				dlg.dismiss();
			}
		});
	}

	public void choose_sex() {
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
				mq.id(R.id.user_sex).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		data.add("男");
		data.add("女");
		minute_pv.setData(data);
		seach_title.setText("请选择性别");
	}

	public void choose_height() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择身高");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_stature).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		// Heights 140cm to 249cm; the upper bound is exclusive.
		for (int i = 140; i < 250; i++) {
			data.add(i + "cm");
		}
		minute_pv.setData(data);
	}

	public void choose_blood() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择血型");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_blood).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		data.add("A");
		data.add("B");
		data.add("AB");
		data.add("O");
		minute_pv.setData(data);
	}

	public void search_marriage() {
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
				mq.id(R.id.user_marital).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		data.add("已婚");
		data.add("未婚");
		minute_pv.setData(data);
		seach_title.setText("请选择是否结婚");
	}

	private void search_income() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择收入");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_income).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		String[] income = { "保密", "1000以下", "1000~2000", "2000~3000", "3000~4000", "4000~5000", "5000~6000", "6000以上" };
		for (int i = 0; i < income.length; i++) {
			data.add(income[i]);
		}
		minute_pv.setData(data);
	}

	/**
	 * Current city uses request code 1 and home town uses 2; both clear CityFriendFragment.iscity
	 * before opening the province picker.
	 */
	private void search_city() {
		CityFriendFragment.iscity = false;
		Intent i = new Intent(this, CityFriendProvince.class);
		startActivityForResult(i, 1);
	}

	private void search_origin_city() {
		CityFriendFragment.iscity = false;
		Intent i = new Intent(this, CityFriendProvince.class);
		startActivityForResult(i, 2);
	}

	/**
	 * Posts the encoded avatar without a progress dialog; the reply is handled under flag
	 * "upload".
	 */
	public void upload() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("urlcode", newpic);
		mq.request().setFlag("upload").showDialog(false).setParams(map).byPost(Urls.UPLOADPIC, this);
	}

	public void choose_constellation() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择星座");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_constellation).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		String[] constellation = { "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "魔蝎", "水瓶", "双鱼" };
		for (int i = 0; i < constellation.length; i++) {
			data.add(constellation[i]);
		}
		minute_pv.setData(data);
	}

	private void search_education() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择学历");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_education).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		String[] education = { "小学", "初中", "高中", "大专", "本科", "研究生", "其他" };
		for (int i = 0; i < education.length; i++) {
			data.add(education[i]);
		}
		minute_pv.setData(data);
	}

	private void search_hobby() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_other);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择爱好");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mq.id(R.id.user_interests).text(minute_pv.getData());
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		String[] hobby = { "听歌", "看电影", "跑步", "聊天", "睡觉" };
		for (int i = 0; i < hobby.length; i++) {
			data.add(hobby[i]);
		}
		minute_pv.setData(data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// City results use request codes 1 and 2 with result codes 0 or 4. With code 2 and result
		// 0, province and city are joined with no separator, for example "广东" + "深圳" gives "广东深圳";
		// with result 4, only the city is shown.
		if (requestCode == 1 && resultCode == 0) {
			if (data != null) {
				mq.id(R.id.user_city).text(data.getStringExtra("city"));
			}
		} else if (requestCode == 2 && resultCode == 0) {
			if (data != null) {
				mq.id(R.id.user_native).text(data.getStringExtra("province") + data.getStringExtra("city"));
			}
		} else if (requestCode == 1 && resultCode == 4) {
			if (data != null) {
				mq.id(R.id.user_city).text(data.getStringExtra("city"));
			}
		} else if (requestCode == 2 && resultCode == 4) {

			if (data != null) {
				mq.id(R.id.user_native).text(data.getStringExtra("city"));
			}
		} else {
			// Any other result is treated as an image. Each image path scales the bitmap to 150
			// px, encodes it, uploads it and shows it in the avatar view.
			ContentResolver resolver = getContentResolver();
			if (requestCode == IMAGE_GODE) {
				try {
					uri = data.getData();
					// 先读尺寸, 按头像大小缩小解码, 读完关闭
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream in = resolver.openInputStream(uri);
					BitmapFactory.decodeStream(in, null, options);
					in.close();
					// Sample size comes from the shorter side. A 3000×4000 photo gives 3000/150 =
					// 20, so decoding is subsampled; images smaller than 150 px give 0, which
					// decodes at full size.
					options.inSampleSize = Math.min(options.outWidth, options.outHeight) / 150;
					options.inJustDecodeBounds = false;
					in = resolver.openInputStream(uri);
					bm = BitmapFactory.decodeStream(in, null, options);
					in.close();
					// The bitmap is then scaled by PhotoEditor to the 150×150 avatar size before
					// encoding.
					bm = PhotoEditor.decodeSampledBitmapFromBitmap(bm, 150, 150);
					newpic = PhotoEditor.bitmaptoString(bm);
					upload();
					img.setImageBitmap(bm);
				} catch (Exception e) {
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				try {
					// The camera intent was started without an output file, so the result carries
					// its bitmap in the "data" extra.
					bm = (Bitmap) data.getExtras().get("data");
					bm = PhotoEditor.decodeSampledBitmapFromBitmap(bm, 150, 150);
					newpic = PhotoEditor.bitmaptoString(bm);
					upload();
					img.setImageBitmap(bm);
				} catch (Exception e) {
				}

			} else if (data != null && requestCode == GET_CUT_PICTURE) {
				bm = getCutPicToBitmap(data);
				newpic = PhotoEditor.bitmaptoString(bm);
				upload();
				img.setImageBitmap(bm);

			}
		}
	}

	/**
	 * 截取图片到Bitmap
	 * @param picdata
	 * @return Bitmap
	 */
	public Bitmap getCutPicToBitmap(Intent picdata) {
		// Returns null when the result has no extras.
		Bundle extras = picdata.getExtras();
		Bitmap btimap = null;
		if (extras != null) {
			btimap = extras.getParcelable("data");
		}
		return btimap;
	}
}
