/*
 * Shows every bitmap in Bimp.bmp as one page and lets the user delete the current one. Deleting
 * removes the same index from bmp and drr and lowers max, then rebuilds the pager. Both exit
 * buttons just finish.
 */
package com.landario.xiuai.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.landario.xiuai.R;

/**
 * 预览已选的图片 (Bimp.bmp), 可删除当前一张; 额外参数 "ID" 是先显示的序号
 */
public class PhotoActivity extends Activity {
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PhotoAdapter());
		// An ID past the last page is clamped by ViewPager to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.photo_bt_exit).setOnClickListener(close);
		findViewById(R.id.photo_bt_enter).setOnClickListener(close);
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = pager.getCurrentItem();
				// The index check guards against a page index that bmp no longer has.
				if (index < Bimp.bmp.size()) {
					Bimp.bmp.remove(index);
					if (index < Bimp.drr.size()) {
						Bimp.drr.remove(index);
					}
					// 删掉的一张已经处理过
					if (Bimp.max > 0) {
						Bimp.max--;
					}
				}
				// Closes once nothing is left, since a pager with zero pages has nothing to show.
				if (Bimp.bmp.isEmpty()) {
					finish();
					return;
				}
				// Sets a new adapter because the default getItemPosition keeps old pages, so
				// notifyDataSetChanged alone would leave deleted pictures on screen.
				pager.setAdapter(new PhotoAdapter());
				// For example, deleting the last of 3 (index 2) leaves 2 pictures, so index 1 is
				// shown.
				pager.setCurrentItem(Math.min(index, Bimp.bmp.size() - 1));
			}
		});
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.bmp.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new ImageView, which destroyItem removes again.
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(Bimp.bmp.get(position));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
