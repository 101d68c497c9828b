/*
 * Lets the user set search filters, such as sex, age, height, constellation, hobby, cities,
 * certification, marriage, education and income, and then starts SearchResultActivity with them.
 * Each picker method opens its own dialog and reuses the shared dlg, minute_pv, second_pv, ok and
 * seach_title fields. Its OK listener writes the label shown on screen and turns the chosen text
 * into a request value in one of the String fields. The search button checks the label views in a
 * fixed order and copies the stored values into the intent extras. City and native place come
 * instead from CityFriendProvince through onActivityResult.
 */
package com.landario.xiuai.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.fragment.CityFriendFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.PickerView;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索条件
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
	/**
	 * View helper made in initView; every handler selects a view with id(...) and then sets text
	 * or reads it through this object.
	 */
	private MQuery mq;
	//自定义年龄、星座等选择器
	PickerView minute_pv, second_pv;
	/**
	 * The dialog fields below are overwritten each time a picker opens, so they always point at
	 * the most recently shown dialog.
	 */
	private TextView ok;
	private TextView seach_title;
	private AlertDialog dlg;
	/**
	 * Dialog width in pixels, fixed once in initView; for a 1080 px wide screen it is
	 * (int)(1080*0.8) = 864.
	 */
	private int width;
	//星座
	String[] constellation = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女","天秤", 
			"天蝎", "射手", "魔蝎", "水瓶", "双鱼", "不限制"};
	/**
	 * Constellation request value: -1 until a constellation is picked, then its position in the
	 * constellation array plus one, so 白羊 gives 1 and 双鱼 gives 12.
	 */
	int index = -1;
	/**
	 * The fields below hold the request values sent as extras; they stay empty strings until their
	 * picker is confirmed, and "-1" means the user picked "不限制" or its equivalent.
	 */
	String height = "";
	String sex = "";
	String isauth = "";
	String marital = "";
	String startAge = "";
	String endAge = "";
	String hobby = "";
	String income = "";
	String education = "";

	@Override
	public void createActivity(Bundle SavedInstanceState) {
		setContentView(R.layout.activity_search);

	}

	@Override
	public void initData() {
	}
	

	@Override
	public void initView() {
		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Dialog width is 80% of the current display width; it is read here once, so each picker
		// method depends on initView having run first.
		width = (int) (dm.widthPixels*0.8);
		
		mq = new MQuery(this);
		// The left title click also comes to onClick, where the layout_left case finishes the
		// activity.
		new TitleController(this).setTitle(R.string.search).hideRImg()
				.setLClick(this);
		mq.id(R.id.btn_search).clicked(this);
		//年龄
		mq.id(R.id.age).clicked(this);
		mq.id(R.id.user_head).clicked(this);
		//性别
		mq.id(R.id.choose_sex).clicked(this);
		//身高
		mq.id(R.id.height).clicked(this);
		//星座
		mq.id(R.id.search_constellation).clicked(this);
		//兴趣爱好
		mq.id(R.id.search_hobby).clicked(this);
		//所在城市
		mq.id(R.id.search_city).clicked(this);
		//学历
		mq.id(R.id.search_education).clicked(this);
		//籍贯
		mq.id(R.id.search_origin_city).clicked(this);
		//是否认证
		mq.id(R.id.search_certification).clicked(this);
		//婚姻状况
		mq.id(R.id.search_marriage).clicked(this);
		//收入
		mq.id(R.id.search_income).clicked(this);

	}
	
	@Override
	public void onClick(View v) {
		// ClickLimit.canClick gates every click in this activity, so a rejected click does nothing
		// at all, including back and search.
		if(ClickLimit.canClick()){
			Intent intent = null;
			switch (v.getId()) {
			case R.id.user_head:
				// Shows the login prompt only when the "islogin" preference is false and
				// MyFragmentRegister.templogin is true; in every other combination it goes on to
				// ActivityJump.toShake.
				if(!SPUtils.getPrefBoolean(SearchActivity.this, "islogin", false) 
						&& MyFragmentRegister.templogin ){
					T.showMessage(SearchActivity.this, "请先登陆");
				}else{
					ActivityJump.toShake(this);
				}
				break;
			case R.id.choose_sex:
				choose_sex();
				break;
			case R.id.age:
				showDialog();
				break;
			case R.id.height:
				choose_height();
				break;
			case R.id.search_hobby:
				search_hobby();
				break;
			case R.id.search_constellation:
				choose_constellation();
				break;
			case R.id.search_city:
				search_city();
				break;
			case R.id.search_origin_city:
				search_origin_city();
				break;
			case R.id.search_certification:
				search_certification();
				break;
			case R.id.search_marriage:
				search_marriage();
				break;
			case R.id.search_education:
				search_education();
				break;
			case R.id.search_income:
				search_income();
				break;
			case R.id.btn_search:
				// Checks the label views in order and stops at the first one whose getText() is
				// null, so at most one message is shown per tap and no intent is built in that
				// case.
				if(mq.id(R.id.set_sex).getText() == null){
					T.showMessage(SearchActivity.this, "请选择性别");
					return;
				}else if(mq.id(R.id.search_age).getText() == null){
					T.showMessage(SearchActivity.this, "请选择年龄");
					return;
				}else if(mq.id(R.id.hei).getText() == null){
					T.showMessage(SearchActivity.this, "请选择身高");
					return;
				}else if(mq.id(R.id.interest).getText() == null){
					T.showMessage(SearchActivity.this, "请选择爱好");
					return;
				}else if(mq.id(R.id.constellation).getText() == null){
					T.showMessage(SearchActivity.this, "请选择星座");
					return;
				}else if(mq.id(R.id.city).getText() == null){
					T.showMessage(SearchActivity.this, "请选择城市");
					return;
				}else if(mq.id(R.id.search_origin).getText() == null){
					T.showMessage(SearchActivity.this, "请选择籍贯");
					return;
				}else if(mq.id(R.id.auto).getText() == null){
					T.showMessage(SearchActivity.this, "请选择是否认证");
					return;
				}else if(mq.id(R.id.marry).getText() == null){
					T.showMessage(SearchActivity.this, "请选择婚姻状况");
					return;
				}else if(mq.id(R.id.education).getText() == null){
					T.showMessage(SearchActivity.this, "请选择学历");
					return;
				}else if(mq.id(R.id.income).getText() == null){
					T.showMessage(SearchActivity.this, "请选择收入");
					return;
				}
				//传递数据到搜索结果页面
				intent = new Intent(this,SearchResultActivity.class);
				// The extras come from the stored request values, not from the labels, so a picker
				// never confirmed sends its initial empty string.
				intent.putExtra("user_sex", sex);
				intent.putExtra("start_age", startAge);
				intent.putExtra("end_age", endAge);
				intent.putExtra("user_stature", height);
				intent.putExtra("user_interests", hobby);
				// If no constellation was picked, index is still -1 and an empty string is sent;
				// otherwise the 1-based index is sent as text, for example "3" for 双子.
				if (index == -1) {
					intent.putExtra("user_constellation", "");
				} else {
					intent.putExtra("user_constellation", index + "");
				}
				// City and native place are read back from the label text that onActivityResult
				// wrote, because no separate field holds them.
				intent.putExtra("user_city", mq.id(R.id.city).getText());
				intent.putExtra("user_native", mq.id(R.id.search_origin).getText());
				intent.putExtra("user_isauth", isauth);
				intent.putExtra("user_marital", marital);
				intent.putExtra("user_education", education);
				intent.putExtra("user_income", income);
				startActivity(intent);
				break;
			case R.id.layout_left:
				finish();
				break;
			}
		}
	}
	
	//选择年龄
	public void showDialog() {
		// The custom layout is installed on the dialog window after show(), replacing the dialog's
		// default content; the size is then set to the shared width and to content height.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_search_age);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		second_pv = (PickerView) window.findViewById(R.id.second_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startAge = minute_pv.getData();
				endAge = second_pv.getData();
				// The label shows the raw picker text, while the stored values turn "不限制" into
				// "-1"; picking 不限制 and 30 displays "不限制~30" and stores startAge "-1" and endAge
				// "30".
				mq.id(R.id.search_age).text(
						minute_pv.getData() + "~" + second_pv.getData());
				if(startAge.equals("不限制")){
					startAge = "-1";
				}
				if(endAge.equals("不限制")){
					endAge = "-1";
				}
				dlg.dismiss();

			}
		});
		// Both columns list "不限制" first, then ages 16 through 50 inclusive, because the loop stops
		// before 51. The two ends are not checked against each other.
		List<String> data = new ArrayList<String>();
		List<String> seconds = new ArrayList<String>();
		data.add("不限制");
		seconds.add("不限制");
		for (int i = 16; i < 51; i++) {
			data.add(i + "");
		}
		for (int i = 16; i < 51; i++) {
			seconds.add(i + "");
		}
		minute_pv.setData(data);
		second_pv.setData(seconds);
	}
	
	//选择性别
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
				// Sex request value: 男 gives "0", 女 gives "1" and 男女不限 gives "-1"; any other text
				// leaves sex unchanged.
				mq.id(R.id.set_sex).text(minute_pv.getData());
				if(minute_pv.getData().equals("男")){
					sex = "0";
				}else if(minute_pv.getData().equals("女")){
					sex = "1";
				}else if(minute_pv.getData().equals("男女不限")){
					sex = "-1";
				}
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		data.add("男");
		data.add("女");
		data.add("男女不限");
		minute_pv.setData(data);
		seach_title.setText("请选择性别");
	}
	//选择身高
	public void choose_height() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// Reuses the two-column age layout, retitled for height.
		window.setContentView(R.layout.activity_search_age);
		dlg.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
		seach_title = (TextView) window.findViewById(R.id.search_title);
		seach_title.setText("请选择身高");
		minute_pv = (PickerView) window.findViewById(R.id.minute_pv);
		second_pv = (PickerView) window.findViewById(R.id.second_pv);
		ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String first = minute_pv.getData();
				String second = second_pv.getData();
				mq.id(R.id.hei).text(
						first + "~" + second);
				if(first.equals("不限制")){
					first = "-1";
				}
				if(second.equals("不限制")){
					second = "-1";
				}
				// Height is sent as one "start~end" string with "-1" for an open end; picking 不限制
				// and 180 stores "-1~180".
				height = first + "~" + second;
				dlg.dismiss();
			}
		});
		List<String> data = new ArrayList<String>();
		List<String> sec = new ArrayList<String>();
		data.add("不限制");
		sec.add("不限制");
		// Each column lists "不限制" and then heights 150 through 229 inclusive.
		for (int i = 150; i < 230; i++) {
			data.add(i + "");
		}
		for (int i = 150; i < 230; i++) {
			sec.add(i + "");
		}
		minute_pv.setData(data);
		second_pv.setData(sec);
	}
	//选择星座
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
				mq.id(R.id.constellation).text(minute_pv.getData());
				// Finds the picked text in the constellation array and stores its position plus
				// one; when nothing matches, index keeps its previous value.
				for (int i = 0; i < constellation.length; i++) {
					if (minute_pv.getData().equals(constellation[i])) {
						index = i + 1;
						break;
					}
				}
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		// Only the first 12 entries of constellation are offered, so "不限制" at position 12 never
		// appears in this picker.
		for (int i = 0; i < 12; i++) {
			data.add(constellation[i]);
		}
		minute_pv.setData(data);
	}
	
	//选择爱好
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
				// Hobby, income and education send the picked label text itself as the request
				// value, and only "不限制" becomes "-1".
				hobby = minute_pv.getData();
				if (hobby.equals("不限制")) {
					hobby = "-1";
				}
				mq.id(R.id.interest).text(minute_pv.getData());
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		String[] hobbies = {"听歌", "看电影", "跑步", "聊天", "睡觉","不限制"};
		for (int i = 0; i < hobbies.length; i++) {
			data.add(hobbies[i]);
		}
		minute_pv.setData(data);
	}
	
	//选择收入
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
				income = minute_pv.getData();
				if (income.equals("不限制")) {
					income = "-1";
				}
				mq.id(R.id.income).text(minute_pv.getData());
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		String[] incomes = {"1000以下","1000~2000","2000~3000", "3000~4000", "4000~5000", "5000~6000", "6000以上", "不限制" };
		for (int i = 0; i < incomes.length; i++) {
			data.add(incomes[i]);
		}
		minute_pv.setData(data);
	}
	
	//选择学历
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
				education = minute_pv.getData();
				if (education.equals("不限制")) {
					education = "-1";
				}
				mq.id(R.id.education).text(minute_pv.getData());
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		String[] educations = { "小学", "初中", "高中", "大专", "本科", "研究生", "其他", "不限制"};
		for (int i = 0; i < educations.length; i++) {
			data.add(educations[i]);
		}
		minute_pv.setData(data);
	}
	//婚姻状况
	private void search_marriage() {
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
				mq.id(R.id.marry).text(minute_pv.getData());
				// Marital value: 已婚 gives "1", 未婚 gives "0" and 不限制 gives "-1".
				if(minute_pv.getData().equals("已婚")){
					marital = "1";
				}else if(minute_pv.getData().equals("未婚")){
					marital = "0";
				}else if (minute_pv.getData().equals("不限制")) {
					marital = "-1";
				}
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		data.add("已婚");
		data.add("未婚");
		data.add("不限制");
		minute_pv.setData(data);
		seach_title.setText("请选择是否结婚");
	}
	
	//是否认证
	private void search_certification() {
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
				mq.id(R.id.auto).text(minute_pv.getData());
				// Certification value: 是 gives "1", 否 gives "0" and 不限制 gives "-1".
				if(minute_pv.getData().equals("是")){
					isauth = "1";
				}else if(minute_pv.getData().equals("否")){
					isauth = "0";
				}else if (minute_pv.getData().equals("不限制")) {
					isauth = "-1";
				}
				dlg.dismiss();

			}
		});
		List<String> data = new ArrayList<String>();
		data.add("是");
		data.add("否");
		data.add("不限制");
		minute_pv.setData(data);
		seach_title.setText("请选择是否认证");
	}
	
	
	/**
	 * Native place uses request code 2; onActivityResult uses that code to write into the
	 * search_origin label.
	 */
	private void search_origin_city() {
		// CityFriendFragment.iscity is a static flag, and it is cleared before CityFriendProvince
		// is launched by either city picker.
		CityFriendFragment.iscity = false;
		Intent i = new Intent(this,CityFriendProvince.class);
		startActivityForResult(i, 2);
	}
	
	/**
	 * Current city uses request code 1, which onActivityResult writes into the city label.
	 */
	private void search_city() {
		CityFriendFragment.iscity = false;
		Intent i = new Intent(this,CityFriendProvince.class);
		startActivityForResult(i, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 0 and 4 are handled; any other code, or a null data intent, leaves
		// both labels unchanged.
		if(requestCode == 1 && resultCode ==0){
			if(data != null){
				mq.id(R.id.city).text(data.getStringExtra("city"));
			}
		}else if(requestCode == 2 && resultCode == 0){
			if(data != null){
				// For result code 0 on the native-place request, 北京市 shows the province alone; any
				// other province is joined directly with the city, for example province plus city
				// name with no separator.
				if(data.getStringExtra("province").equals("北京市")){
					mq.id(R.id.search_origin).text(data.getStringExtra("province"));
				}else{
					mq.id(R.id.search_origin).text(data.getStringExtra("province") + 
							data.getStringExtra("city"));
				}
			}
		}else if(requestCode == 1 && resultCode ==4){
			if(data != null){
				mq.id(R.id.city).text(data.getStringExtra("city"));
			}
		}else if(requestCode == 2 && resultCode == 4){
			if(data != null){
				mq.id(R.id.search_origin).text(data.getStringExtra("city"));
			}
		}
		// The superclass is called after this activity's handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
