/*
 * Hosts two child lists behind a pair of tabs, nearby people (CityFriendCFFragment) and meets
 * (CityFriendPartyFragment), and keeps the user's position in shared preferences for them.
 * initView adds both children to one container, shows the first, and starts a Baidu location
 * request. Each location fix, and each city picked in CityFriendProvince and then geocoded, writes
 * latitude and longitude to preferences and calls getdata. getdata makes the people list read
 * those keys again and reload from page 1. Tab clicks only swap which child is visible, and the
 * issue button opens the publishing screen that matches the checked tab.
 */
package com.landario.xiuai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.landario.xiuai.MainActivity;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.ui.CityFriendProvince;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;

public class CityFriendFragment extends BaseFragment implements
		View.OnClickListener, OnGetGeoCoderResultListener {

	private GeoCoder mSearch = null; // 搜索模块
	private MQuery mq;
	/**
	 * getdata() reaches the list child here. Each initView replaces the array with new instances.
	 */
	private Fragment[] fragments;
	private FragmentManager fmanger;
	/**
	 * 引用当前activity
	 */
	private MainActivity mActivity = null;
	/**
	 * RadioBtn id
	 */
	private int[] tabIds = { R.id.rb_city_friend, R.id.rb_meet };
	/**
	 * 当前显示fragment
	 */
	private int currindex = -1;
	private View view;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here, given its listener in initView, used for geocoding in onActivityResult and
		// destroyed in onDestroy.
		mSearch = GeoCoder.newInstance();
		view = inflater.inflate(R.layout.fragment_city_friend, container, false);
		return view;
	}

	@Override
	public void initData() {
		mActivity = (MainActivity) getActivity();
		SPUtils.setPrefBoolean(getActivity(), "isdetail", true);
	}

	private RadioButton[] radioBtns;
	/**
	 * Set at the end of tab setup in initView; until then tab clicks are ignored, because
	 * fragments and radioBtns are not yet built.
	 */
	private boolean initdone;

	@Override
	public void initView() {
		mq = new MQuery(view);
		mq.id(R.id.layout_left).clicked(this);
		mq.id(R.id.layout_right).clicked(this);
		mq.id(R.id.rb_city_friend).clicked(this);
		mq.id(R.id.rb_meet).clicked(this);
		// Shows the last saved city at once, before a new fix arrives; if the saved value is
		// empty, the layout's own text stays.
		if(!SPUtils.getPrefString(getActivity(), Pkey.CITY, "").equals("")){
			mq.id(R.id.city_location).text(SPUtils.getPrefString(getActivity(), Pkey.CITY, ""));
		}
		
		fmanger = getChildFragmentManager();
		// Both children are added once, with tags "0" and "1", and are then only shown or hidden,
		// so each keeps its view and rows while the other is on screen.
		fragments = new Fragment[2];
		fragments[0] = new CityFriendCFFragment();
		fragments[1] = new CityFriendPartyFragment();
		radioBtns = new RadioButton[tabIds.length];
		radioBtns[0] = (RadioButton) view.findViewById(tabIds[0]);
		radioBtns[1] = (RadioButton) view.findViewById(tabIds[1]);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.add(R.id.fragm_city_friend, fragments[0], "0");
		ft.add(R.id.fragm_city_friend, fragments[1], "1");
		ft.show(fragments[0]).hide(fragments[1]).commit();
		initdone = true;

		mSearch.setOnGetGeoCodeResultListener(this);
		// 获取定位
		mLocationClient = new LocationClient(getActivity());
		// The address options are needed because the listener reads getCity and getDistrict from
		// each fix; coordinates come back as gcj02 and are saved as they are.
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setAddrType("detail");
		// 设置坐标类型
		option.setCoorType("gcj02");

		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);

		// The listener stays registered, so every later fix, including those started by the
		// "local" button, overwrites the saved city, district and coordinates and reloads the
		// list.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {

				// Saves city, district and coordinates, then reloads the list near them.
				if (bdLocation != null) {
					mq.id(R.id.city_location).text(bdLocation.getCity());
					SPUtils.setPrefString(getActivity(), Pkey.CITY,
							bdLocation.getCity());
					SPUtils.setPrefString(getActivity(), Pkey.district,
							bdLocation.getDistrict());
					SPUtils.setPrefString(getActivity(), Pkey.Latitude,
							bdLocation.getLatitude() + "");
					SPUtils.setPrefString(getActivity(), Pkey.Longitude,
							bdLocation.getLongitude() + "");
					getdata();
				}
			}
		});
		// 开始定位
		mLocationClient.start();
		// 主动触发一次定位请求
		mLocationClient.requestLocation();

		mq.id(R.id.issue).clicked(this);
		mq.id(R.id.city).clicked(this);
		mq.id(R.id.local).clicked(this);
		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time this fragment becomes visible again, the people list reloads from page 1 with
		// the saved coordinates.
		if (!hidden) {
			getdata();
		}
	}

	/**
	 * Only the people list is reloaded here; the meets list reloads itself in its own
	 * onHiddenChanged when it becomes visible.
	 */
	public void getdata() {
		((CityFriendCFFragment) fragments[0]).getData();

	}

	private LocationClient mLocationClient = null;// 定位
	/**
	 * Static and public, so its value is shared across instances; onClick clears it just before
	 * opening the city picker.
	 */
	public static boolean iscity;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city:
			iscity = false;
			Intent toCity = new Intent(getActivity(), CityFriendProvince.class);
			// Request code 0 is matched in onActivityResult, which reads the chosen city from the
			// "city" extra.
			startActivityForResult(toCity, 0);
			break;
		// Calling start and requestLocation again delivers a fresh fix to the listener registered
		// in initView, which saves it and reloads the list.
		case R.id.local:
			/**
			 * 重新定位
			 */
			T.showMessage(getActivity(), "正在定位...");
			// 开始定位
			mLocationClient.start();
			// 主动触发一次定位请求
			mLocationClient.requestLocation();
			break;

		case R.id.layout_right:
			ActivityJump.toSearch(mActivity);
			break;
		case R.id.rb_city_friend:
			if (initdone) {
				// The switch happens only when ClickLimit.canClick(200) returns true; otherwise
				// the click is dropped.
				if (ClickLimit.canClick(200)) {
					FragmentTransaction ft = fmanger.beginTransaction();
					ft.show(fragments[0]).hide(fragments[1]).commit();
					// Checked states are set explicitly because the issue button reads radioBtns
					// to pick the publishing screen; each tab also applies its own pair of
					// backgrounds.
					radioBtns[0].setChecked(true);
					radioBtns[1].setChecked(false);
					radioBtns[0]
							.setBackgroundResource(R.drawable.users_sexbar_city2);
					radioBtns[1]
							.setBackgroundResource(R.drawable.users_sexbar_party2);
				}

			}
			break;
		case R.id.rb_meet:
			if (initdone) {
				if (ClickLimit.canClick(200)) {
					FragmentTransaction ft1 = fmanger.beginTransaction();
					ft1.show(fragments[1]).hide(fragments[0]).commit();
					radioBtns[1].setChecked(true);
					radioBtns[0].setChecked(false);
					radioBtns[0]
							.setBackgroundResource(R.drawable.users_sexbar_city);
					radioBtns[1]
							.setBackgroundResource(R.drawable.users_sexbar_party);
				}

			}
			break;
		case R.id.issue:
			// Logged-in users go straight to the publishing screen for the checked tab. Other
			// users go there too unless MyFragmentRegister.templogin is set, in which case only a
			// login prompt appears. If neither button is checked, nothing opens.
			if (SPUtils.getPrefBoolean(getActivity(), "islogin", false)) {
				if (radioBtns[0].isChecked()) {
					ActivityJump.toMyIssueCityFriend(getActivity());

				} else if (radioBtns[1].isChecked()) {
					ActivityJump.toMyIssueParty(getActivity());
				}
			} else {
				if (!MyFragmentRegister.templogin) {
					if (radioBtns[0].isChecked()) {
						ActivityJump.toMyIssueCityFriend(getActivity());
					} else if (radioBtns[1].isChecked()) {
						ActivityJump.toMyIssueParty(getActivity());
					}
				} else {
					T.showMessage(getActivity(), "请先登陆");
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the city picker. Result 0, or 4 for 天津市, 香港, 台湾省 and 澳门,
		// shows the city and geocodes it, and onGetGeoCodeResult then saves the coordinates and
		// reloads.
		if (requestCode == 0) {
			if (resultCode == 0 || resultCode == 4) {
				if (data != null) {
					mq.id(R.id.city_location).text(data.getStringExtra("city"));
					mSearch.geocode(new GeoCodeOption().city(
							data.getStringExtra("city"))
							.address(data.getStringExtra("city")));
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// The location client is stopped and cleared only if it is still running; a stopped client
		// is left as it is.
		mSearch.destroy();
		super.onDestroy();
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
				mLocationClient = null;
			}
		}
	}

	/**
	 * 将输入的地址信息转换成经纬度
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

		// On a null result or any search error, the saved coordinates stay unchanged and no reload
		// happens; only the error is logged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Log.i("error", result == null ? "null result" : result.error.toString());
			return;
		}
		SPUtils.setPrefString(getActivity(), Pkey.Latitude,
				result.getLocation().latitude + "");
		SPUtils.setPrefString(getActivity(), Pkey.Longitude,
				result.getLocation().longitude + "");
		// Reloads the people list so it uses the coordinates just saved.
		getdata();
	}

	/**
	 * 将坐标转换成地址
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}
}
