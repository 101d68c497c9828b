/*
 * Builds the mall screen from seven category tabs, a grid of subcategories for the chosen tab, and
 * a banner pager. Clicking a tab highlights it and calls getDate with the tab's 1-based position;
 * the "category_two" response then refills the grid adapter. getBanner requests banners for the
 * saved city under the "banner" flag, at setup and again on every resume. Banner taps use the list
 * from the latest banner response: a numeric id opens the goods list for that id, and any other id
 * is passed as a URL to FragmentMallGoodBanner.
 */
package com.landario.xiuai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.FragmMallFragmAdapter;
import com.landario.xiuai.dao.BaseFragment;
import com.landario.xiuai.entitys.Banner;
import com.landario.xiuai.entitys.FragmentMallFragmBean;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.ui.FragmentMallGoodBanner;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ImgnagViewPager;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class MallFragment extends BaseFragment implements NetAccess.NetAccessListener {
	private View view;
	private MQuery mq;
	private ArrayList<FragmentMallFragmBean> list;
	private ArrayList<Banner> banner;
	private FragmMallFragmAdapter adapter;
	private FrameLayout[] fl;
	private RadioButton[] rbs;
	/**
	 * Frame and tab ids are paired by index, with flid[i] wrapping rbsid[i]; the loops walk
	 * flid.length and index rbsid with the same i, so both arrays must stay the same length.
	 */
	private int[] flid = { R.id.fl, R.id.fl2, R.id.fl3, R.id.fl4, R.id.fl5,
			R.id.fl6, R.id.fl7 };
	private int[] rbsid = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4,
			R.id.tab5, R.id.tab6, R.id.tab7 };
	private ImgnagViewPager bannerimage;
	/**
	 * Set only to 1, by getDate, and sent with each category request.
	 */
	int page = 0;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mall, container, false);
		return view;
	}

	@Override
	public void initData() {
	}
	public void getBanner(){
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("city", SPUtils.getPrefString(getActivity(), Pkey.CITY, ""));
		mq.request().setParams(map2).setFlag("banner")
		.byCachePost(Urls.BANNER,this);
	}
	@Override
	public void initView() {
		mq = new MQuery(view);
		new TitleController(view).hideLImg().setTitle(R.string.mall).hideRImg();
		bannerimage = (ImgnagViewPager) view.findViewById(R.id.imgnagViewPager1);
		adapter = new FragmMallFragmAdapter(getActivity());
		// The adapter is attached once here; each category response swaps its data through
		// setdata.
		mq.id(R.id.gv_item).adapter(adapter);

		fl = new FrameLayout[flid.length];
		rbs = new RadioButton[rbsid.length];
		for (int i = 0; i < flid.length; i++) {
			fl[i] = (FrameLayout) view.findViewById(flid[i]);
			rbs[i] = (RadioButton) view.findViewById(rbsid[i]);
			rbs[i].setOnClickListener(new TabClickListener());
		}
		// The first tab's category, id 1, is loaded at start, matching tab index 0.
		getDate(1);
		getBanner();
		bannerimage.setOnclick(new ImgnagViewPager.OnItemClick() {
			
			@Override
			public void onClick(int index) {
				// banner is the list from the latest "banner" response, and index is the pager
				// position. Example: an id of "12" opens the goods list for 12, while "a1" opens
				// the banner page with "a1" as good_url.
				if(isNumeric(banner.get(index).getId())){
					temindex = index;
					ActivityJump.toGoodsList(getActivity(),banner.get(index).getId());
				}else{
					Intent intent = new Intent(getActivity(),FragmentMallGoodBanner.class);
					intent.putExtra("good_url", banner.get(index).getId());
					startActivity(intent);
				}
			}
		});
		
	}
	/**
	 * Banners are fetched again every time the fragment resumes, in addition to the request made
	 * in initView.
	 */
	@Override  
    public void onResume() {  
        super.onResume();  
        getBanner();
    } 
	int temindex ;
	/**
	 * Returns true when every character is a digit; an empty string also returns true, because the
	 * loop never runs. Character.isDigit accepts any Unicode digit, not only 0 to 9.
	 */
	public static boolean isNumeric(String str)
	{
		for (int i = 0; i < str.length(); i++)
		{
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Loads page 1 of the subcategories for a top-level category; the id is sent as text, so the
	 * third tab sends "3".
	 */
	public void getDate(int category_id) {
		page = 1;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(getActivity(), "token", ""));
		map.put("page", page + "");
		map.put("category_id", category_id + "");
		mq.request().setFlag("category_two").setParams(map)
				.byCachePost(Urls.CATEGORY_TWO, this);
	}

	public class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Walks all tabs. The clicked one gets the selected frame background, is checked and
			// loads category i + 1, so tab3 at index 2 loads 3. Every other tab is unchecked and
			// its frame background cleared.
			int id = v.getId();
			for (int i = 0; i < flid.length; i++) {
				if (id == rbsid[i]) {
					fl[i].setBackgroundResource(R.drawable.mall_left_sel);
					rbs[i].setBackgroundResource(0);
					rbs[i].setChecked(true);
					getDate(i + 1);
				} else {
					fl[i].setBackgroundResource(0);
					rbs[i].setBackgroundColor(getResources().getColor(R.color.white));
					rbs[i].setChecked(false);
				}
			}

		}

	}
	
	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		if (flag.equals("category_two")) {
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("categorys");
				// Each response replaces the grid's data entirely, with no merge with earlier
				// categories.
				list = (ArrayList<FragmentMallFragmBean>) JSON.parseArray(
						jsarr.toJSONString(), FragmentMallFragmBean.class);
				adapter.setdata(list);
			}
		}else if(flag.equals("banner")){
			if (NetResult.isSuccess(getActivity(), success, object, error)) {
				JSONArray jsarr = JSONObject.parseObject(object)
						.getJSONObject("data").getJSONArray("banner");
				banner = (ArrayList<Banner>) JSON.parseArray(
						jsarr.toJSONString(), Banner.class);
				// The new banners are passed to the pager starting at position 0, and the same
				// list backs the click handler.
				bannerimage.setimsges(banner,0);
			}
		}
	}

}
