/*
 * Image carousel view. init inflates a ViewPager and a dot strip into this layout. setimsges
 * builds one page and one dot per item and selects the start page, and the page listener moves the
 * highlighted dot. Page views are built once per call, and the adapter adds and removes those same
 * views. A click on a page image reports its index to the listener set by setOnclick.
 */
package com.landario.xiuai.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.Banner;
import com.landario.xiuai.network.NetAccess;

import java.util.ArrayList;

/**
 * 轮播图: 每页一张图片, 下方圆点指示当前页
 */
public class ImgnagViewPager extends LinearLayout {
	private Context context;
	private View fatherview;
	private ViewPager viewpager;
	private LinearLayout dots;
	private ArrayList<ImageView> dotviews;
	private OnItemClick clicklistener;
	/**
	 * Index of the highlighted dot, so onPageSelected can reset it.
	 */
	private int oldindex;
	private final static int currimage = R.drawable.mall_circle_selected;
	private final static int nocurrimage = R.drawable.mall_circle_normal;

	public interface OnItemClick {
		void onClick(int index);
	}

	private class MyViewPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyViewPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is the page key, compared by identity in isViewFromObject; the same
			// prebuilt view is re-added whenever the pager needs it.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public ImgnagViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImgnagViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImgnagViewPager(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		fatherview = LayoutInflater.from(context).inflate(
				R.layout.layout_imageviewpager, this, false);
		viewpager = (ViewPager) fatherview.findViewById(R.id.vp_activity);
		dots = (LinearLayout) fatherview.findViewById(R.id.ll);
		addView(fatherview, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * list: entitys.Banner (图片取 getImage()) 或图片地址 String; defindex: 默认显示的页
	 */
	public void setimsges(ArrayList<?> list, int defindex) {
		ArrayList<View> views = new ArrayList<View>();
		dotviews = new ArrayList<ImageView>();
		// Drops the dots of any earlier list so repeated calls do not stack them.
		dots.removeAllViews();
		// Each dot is 8 dp square with 4 dp on either side.
		int size = DensityUtil.dip2px(context, 8);
		int margin = DensityUtil.dip2px(context, 4);
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			Object value = list.get(i);
			String url = null;
			if (value instanceof Banner) {
				url = ((Banner) value).getImage();
			} else if (value != null) {
				// Other non-null items are used through toString; a null item leaves url null.
				url = value.toString();
			}
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_imageviewpager, null);
			ImageView image = (ImageView) view.findViewById(R.id.ivp_image);
			NetAccess.image(image, url);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked at click time, so setOnclick may come before or after setimsges.
					if (clicklistener != null)
						clicklistener.onClick(index);
				}
			});
			views.add(view);

			ImageView dot = new ImageView(context);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			dot.setImageResource(nocurrimage);
			dots.addView(dot, params);
			dotviews.add(dot);
		}
		// 只有一张图时不显示圆点
		dots.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
		viewpager.setAdapter(new MyViewPagerAdapter(views));
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// An out-of-range start page falls back to the first; for example, 5 with three images
		// becomes 0.
		if (defindex < 0 || defindex >= views.size())
			defindex = 0;
		oldindex = defindex;
		// An empty list gets no page and no highlighted dot.
		if (views.size() > 0) {
			dotviews.get(defindex).setImageResource(currimage);
			viewpager.setCurrentItem(defindex);
		}
	}

	public void setOnclick(OnItemClick clicklistener) {
		this.clicklistener = clicklistener;
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Covers the empty list, where oldindex is 0 but there are no dots.
			if (oldindex < dotviews.size())
				dotviews.get(oldindex).setImageResource(nocurrimage);
			dotviews.get(index).setImageResource(currimage);
			oldindex = index;
		}
	}
}
