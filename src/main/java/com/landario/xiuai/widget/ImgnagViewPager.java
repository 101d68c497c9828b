/*
 * Shows a paged strip of images, two per page, with a row of radio-button dots marking the current
 * page. setimsges does the work: it clears old content, builds one dot and one page per pair of
 * entries, starts image loads through NetAccess, and attaches the inflated layout to this view. A
 * page-change listener keeps the dot backgrounds and oldcurrindex in step with the pager and
 * forwards the page index to an OnPageChange. Image taps report the entry's flat index in urls to
 * an OnItemClick, and mHandler can step the pager forward, wrapping from the last page to the
 * first.
 */
package com.landario.xiuai.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.entitys.Banner;
import com.landario.xiuai.network.NetAccess;

import java.util.ArrayList;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ImgnagViewPager extends LinearLayout {
	private View fatherview;
	private Context context;
	private ViewPager viewpager;
	private ArrayList<RadioButton> radiodata;
	private ArrayList<ViewPagerData> viewdata;
	private RadioGroup radiogroup;
	private OnPageChange listener;
	private OnItemClick clicklistener;
	private MyViewPagerAdapter adapter;
	/**
	 * Page index last reported by the pager; oldcurrindex holds the page whose dot is currently
	 * drawn as selected.
	 */
	private int currindex;
	private int oldcurrindex;
	/**
	 * Background for the selected dot; nocurrimage is the background for every other dot.
	 */
	private final static int currimage = R.drawable.mall_list_detail_circle_down;
	private final static int nocurrimage = R.drawable.mall_list_detail_circle_nor;


	public interface OnItemClick {
		void onClick(int index);
	}

	public interface OnPageChange {
		void onPageSelected(int index);
	}

	/**
	 * Holds the views of one page and the URLs of its first and second image; imageurl2 and name2
	 * are filled only when the page has a second entry.
	 */
	class ViewPagerData {
		public View view;
		public ImageView imageview;
		public ImageView imageView2;
		public String imageurl;
		public String imageurl2;
		public TextView name;
		public TextView name2;
	}

	private class MyViewPagerAdapter extends PagerAdapter {
		private ArrayList<ViewPagerData> data;

		public MyViewPagerAdapter(ArrayList<ViewPagerData> data) {
			this.data = data;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once in setimsges and kept in the list, so the pager only detaches
			// and reattaches the same views.
			container.removeView(data.get(position).view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position).view, 0);
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return data.get(position).view;
		}

		@Override
		public int getCount() {
			return data.size();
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
		// auto-advance task; created but never scheduled
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// Inflated with no parent; setimsges removes it and adds it back to this layout on every
		// call.
		fatherview = LayoutInflater.from(this.context).inflate(
				R.layout.layout_imgnagviewpager, null);
		radiogroup = (RadioGroup) fatherview.findViewById(R.id.radiogroup);
		viewpager = (ViewPager) fatherview.findViewById(R.id.vPager);

	}

	public synchronized void setimsges(ArrayList<Object> urls,
			ArrayList<String> nameList, int defcurrindex) {
		oldcurrindex = defcurrindex;
		// Clears this layout and the old dots so repeated calls replace the content instead of
		// stacking it.
		removeAllViews();
		radiogroup.removeAllViews();
		radiodata = new ArrayList<RadioButton>();
		viewdata = new ArrayList<ImgnagViewPager.ViewPagerData>();
		// Width 15 and the margins below are raw pixel values.
		LayoutParams redioGroupParams = new RadioGroup.LayoutParams(
				15, LayoutParams.WRAP_CONTENT);
		redioGroupParams.setMargins(10, 0, 10, 0);

		// each page shows two images, so one indicator per pair
		if (urls.size() % 2 == 0) {
			for (int i = 0; i < urls.size() / 2; i++) {
				{
					RadioButton radiobutton = new RadioButton(context);
					radiobutton.setGravity(Gravity.CENTER);
					// An empty drawable replaces the radio mark, so only the background resource
					// is seen.
					radiobutton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
					if (i == defcurrindex)
						radiobutton.setBackgroundResource(currimage);
					else
						radiobutton.setBackgroundResource(nocurrimage);
					radiodata.add(radiobutton);
					radiogroup.addView(radiobutton, redioGroupParams);
				}
			}
		} else {
			for (int i = 0; i < urls.size() / 2 + 1; i++) {
				RadioButton radiobutton = new RadioButton(context);
				radiobutton.setGravity(Gravity.CENTER);
				radiobutton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
				if (i == defcurrindex)
					radiobutton.setBackgroundResource(currimage);
				else
					radiobutton.setBackgroundResource(nocurrimage);
				radiodata.add(radiobutton);
				radiogroup.addView(radiobutton, redioGroupParams);
			}
		}

		int k = 0;
		// Runs n - n/2 times, which is the same rounded-up page count as the dots: 5 entries give
		// 3 pages.
		for (int j = 0; j < urls.size() - urls.size() / 2; j++) {
			final int viewindex = j;
			ViewPagerData vdata = new ViewPagerData();
			vdata.view = LayoutInflater.from(context).inflate(R.layout.viewpageritem,
					null);
			vdata.imageview = (ImageView) vdata.view.findViewById(R.id.iv1);
			vdata.imageView2 = (ImageView) vdata.view.findViewById(R.id.iv2);
			vdata.name = (TextView) vdata.view.findViewById(R.id.name);
			vdata.name2 = (TextView) vdata.view.findViewById(R.id.name2);
			// Before the increment below, k equals j, so the first image is entry 2j. Other value
			// types leave imageurl null. nameList must have an entry for every index read here.
			Object value = urls.get(j + k);
			if (value instanceof String) {
				vdata.imageurl = (String) value;
			} else if (value instanceof Banner) {
				vdata.imageurl = ((Banner) value).getImage();
			}

			vdata.name.setText(nameList.get(j + k));
			final int index = j + k;
			// After the increment k is j + 1, so the second image's click reports viewindex +
			// secondOffset = 2j + 1.
			final int secondOffset = ++k;
			vdata.imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) { 
					if (clicklistener != null)
						clicklistener.onClick(index);
				}
			});
			vdata.imageView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clicklistener != null)
						clicklistener.onClick(viewindex + secondOffset);
				}
			});

			// With 5 entries, page j=2 checks 2*2+1 = 5, which equals the size, so the last page
			// gets no second image or name.
			if ((j + k) != urls.size()) {
				vdata.imageView2.setVisibility(View.VISIBLE);
				vdata.name2.setVisibility(View.VISIBLE);
				Object value2 = urls.get(j + k);
				if (value2 instanceof String) {
					vdata.imageurl2 = (String) value2;
				} else if (value2 instanceof Banner) {
					vdata.imageurl2 = ((Banner) value2).getImage();
				}
				NetAccess.request(context);
				NetAccess.image(vdata.imageView2, vdata.imageurl2);
				vdata.name2.setText(nameList.get(j + k));

			}
			NetAccess.request(context);
			NetAccess.image(vdata.imageview, vdata.imageurl);
			viewdata.add(vdata);
		}

		adapter = new MyViewPagerAdapter(viewdata);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The dot for defcurrindex was already given the selected background in the loop; a
		// nonzero index also moves the pager there.
		if (defcurrindex != 0) {
			setCurrentItem(defcurrindex);
			radiodata.get(defcurrindex).setBackgroundResource(currimage);
		}
		addView(fatherview);
	}

	public void setCurrentItem(int index) {
		viewpager.setCurrentItem(index);
	}

	public void setOnclick(OnItemClick clicklistener) {
		this.clicklistener = clicklistener;
	}

	public void setOnPageChangeListener(OnPageChange listener) {
		this.listener = listener;
	}

	private class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The new page's dot is marked first, then the previous one is cleared, and oldcurrindex
		 * advances so the next change clears the right dot.
		 */
		@Override
		public void onPageSelected(int index) {
			currindex = index;
			radiodata.get(currindex).setBackgroundResource(currimage);
			radiodata.get(oldcurrindex).setBackgroundResource(nocurrimage);
			oldcurrindex = index;
			if (listener != null)
				listener.onPageSelected(currindex);
		}
	}

	/**
	 * A Handler made with no Looper argument is bound to the thread that builds this view, so
	 * messages run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(viewpager != null 
				&& radiodata != null && radiodata.size()>1)
				{
				int next = viewpager.getCurrentItem();
				// Wraps to the first page after the last, using the dot count as the page count.
				if(next == radiodata.size()-1) next = 0;
				else next++;
				viewpager.setCurrentItem(next);
				}
			}
		}
	};
}
