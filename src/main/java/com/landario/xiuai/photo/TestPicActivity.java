/*
 * Lists every device image, newest first, in a grid and toggles selection on tap. On 完成 it appends
 * the selected paths to Bimp.drr without exceeding 9 in total. The limit counts pictures already
 * in Bimp.drr, so earlier picks use up part of the 9. Thumbnails are decoded on the UI thread
 * inside getView and cached by path.
 */
package com.landario.xiuai.photo;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.xiuai.R;
import com.landario.xiuai.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图片: 选中的路径在"完成"时加进 Bimp.drr, 总数最多9张
 */
public class TestPicActivity extends Activity {
	private static final int MAX = 9;
	private List<ImageItem> dataList = new ArrayList<ImageItem>();
	/**
	 * Paths in tap order, which becomes the order they are appended to Bimp.drr.
	 */
	private List<String> selected = new ArrayList<String>();
	private ImageGridAdapter adapter;
	private Button bt;
	/**
	 * The default sizeOf counts entries, so up to 60 thumbnails are kept.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					// Removes the first equal path string.
					selected.remove(item.imagePath);
				} else if (Bimp.drr.size() + selected.size() >= MAX) {
					T.showMessage(TestPicActivity.this, "最多只能选择" + MAX + "张图片");
					return;
				} else {
					item.isSelected = true;
					selected.add(item.imagePath);
				}
				// The label counts only this visit's picks, not what drr already holds.
				bt.setText("完成(" + selected.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		// bt is assigned after the item listener is registered. The listener only runs on a tap
		// after onCreate returns, so bt is set by then.
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (String path : selected) {
					// Stops adding once drr reaches MAX, so any extra paths are dropped.
					if (Bimp.drr.size() < MAX) {
						Bimp.drr.add(path);
					}
				}
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 相册里的图片, 新的在前
	private void loadImages() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Rows without a file path are skipped, so every grid item has a path to decode.
				if (item.imagePath != null) {
					dataList.add(item);
				}
			}
		} finally {
			cursor.close();
		}
	}

	// 缩略图, 边长约200像素
	private Bitmap thumbnail(String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled. An unreadable
			// file leaves them at -1, so the loop never runs.
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles while one more halving still keeps both sides at least 200. For example,
			// 4000x3000 goes 2, 4, 8; at 16 the sides would be 250x187, so it stops at 8, giving
			// 500x375.
			while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode is not cached, so it is tried again on the next getView.
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private class ImageGridAdapter extends BaseAdapter {

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = dataList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView isselected = (ImageView) convertView.findViewById(R.id.isselected);
			TextView text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			image.setImageBitmap(thumbnail(item.imagePath));
			// Views are recycled, so both marks are set either way to clear a previous row's
			// state.
			isselected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			text.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
