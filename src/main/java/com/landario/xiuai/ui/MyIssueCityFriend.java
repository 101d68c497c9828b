/*
 * Publishes a same-city friend post made of the text in et_content plus up to nine pictures from
 * the camera or TestPicActivity. Picture paths collect in the static Bimp.drr. loadPics compresses
 * them one at a time on a worker thread, and the handler appends each result to Bimp.bmp, which
 * the grid shows, and passes it to upload. Each upload reply stores the returned pic_url in
 * picUrls. Bimp.max counts how many leading drr paths are done, so drr and bmp stay index-aligned.
 * Publishing waits through waitSend and checkSend until no compression or upload is pending, then
 * send posts the content, picture addresses and saved location.
 */
package com.landario.xiuai.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.photo.Bimp;
import com.landario.xiuai.photo.FileUtils;
import com.landario.xiuai.photo.PhotoActivity;
import com.landario.xiuai.photo.SelectPicPopupWindow;
import com.landario.xiuai.photo.TestPicActivity;
import com.landario.xiuai.utils.PhotoEditor;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TextUtil;
import com.landario.xiuai.utils.TitleController;

import java.io.File;
import java.util.HashMap;

/**
 * 描述: 我的发布--> 同城交友。文字加最多九张图片(相册或拍照)。
 * 图片同 MyIssueParty: 路径进 Bimp.drr，压缩后进 Bimp.bmp 并上传(UPLOADPIC)；发布时带上已上传图片的地址。
 */
public class MyIssueCityFriend extends BaseActivity implements View.OnClickListener,
		NetAccess.NetAccessListener {

	private static final int TAKE_PICTURE = 0x000000;
	private MQuery mq;
	private GridView gridView;
	private GridAdapter adapter;
	private SelectPicPopupWindow menuWindow;
	private ProgressDialog dialog;
	/**
	 * Path of the last camera shot; photo sets it before launching the camera and onActivityResult
	 * adds it to Bimp.drr, so each launch overwrites the previous value.
	 */
	private String path = "";
	// 正在压缩一张图片
	private boolean loading;
	// 图片上传完后再发布
	private boolean waitSend;
	/**
	 * Gives each upload request a distinct flag such as upload0 or upload1, so every reply finds
	 * its own bitmap in uploading.
	 */
	private int uploadSeq;
	// 上传中的图片，键为请求的 flag
	private HashMap<String, Bitmap> uploading = new HashMap<String, Bitmap>();
	// 已上传图片的地址
	private HashMap<Bitmap, String> picUrls = new HashMap<Bitmap, String>();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.my_issue_city_friend);
	}

	@Override
	public void initData() {
		// Bimp 是静态的：丢掉上一个发布页留下的、已处理过的路径，没处理的(刚选的)保留
		while (Bimp.max > 0 && Bimp.drr.size() > 0) {
			Bimp.drr.remove(0);
			Bimp.max--;
		}
		// Reset even when drr ran out first: with max 3 and 5 paths the loop removes three and
		// leaves two for loadPics, while with max 3 and 2 paths it stops early and only this line
		// zeroes the counter.
		Bimp.max = 0;
		// The grid restarts empty; the kept paths are compressed again when initView calls
		// loadPics.
		Bimp.bmp.clear();
	}

	@Override
	public void initView() {
		new TitleController(this).showLImg().setTitle("我的发布-同城交友").hideRText().setLClick(this);
		mq = new MQuery(this);
		mq.id(R.id.add_img).clicked(this);
		mq.id(R.id.issue_cityfriend).clicked(this);
		gridView = (GridView) findViewById(R.id.issue_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyIssueCityFriend.this, PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		});
		loadPics();
	}

	/**
	 * Clears the shared picture state and temp files so the next publishing page starts empty;
	 * worker results that arrive afterwards are dropped by the handler's isFinishing check.
	 */
	@Override
	public void finish() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
		FileUtils.deleteDir();
		super.finish();
	}

	@Override
	protected void onRestart() {
		// 从相册或预览回来: 处理新加的路径，刷新删掉的
		adapter.notifyDataSetChanged();
		loadPics();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.add_img:
			// The limit counts selected paths, including ones not yet compressed, the same count
			// onActivityResult checks.
			if (Bimp.drr.size() >= 9) {
				T.showMessage(this, "最多只能上传九张图片");
			} else {
				menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				menuWindow.showAtLocation(gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.issue_cityfriend:
			if (TextUtil.isEmpty(mq.id(R.id.et_content).getText())) {
				T.showMessage(this, "请输入内容");
			} else if (picsReady()) {
				send();
			} else {
				// 等图片上传完
				waitSend = true;
				// The non-cancelable dialog stays until checkSend, which runs after every
				// compression and every upload reply, sends the post and dismisses it.
				dialog = new ProgressDialog(this);
				dialog.setMessage("发布中，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.item_popupwindows_camera:
				photo();
				break;
			case R.id.item_popupwindows_Photo:
				startActivity(new Intent(MyIssueCityFriend.this, TestPicActivity.class));
				break;
			}
		}
	};

	public void photo() {
		// The shot is named by the current millisecond time under myimage on external storage, and
		// EXTRA_OUTPUT tells the camera to write it there.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		path = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			// startActivityForResult throws ActivityNotFoundException, a RuntimeException, when no
			// camera app handles the intent.
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} catch (RuntimeException e) {
			T.showMessage(this, "无法打开相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			// A tenth shot is not added, but loadPics still runs for any pending paths.
			if (Bimp.drr.size() < 9) {
				Bimp.drr.add(path);
			}
			loadPics();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 图片都已压缩并上传完
	private boolean picsReady() {
		// Example: 3 paths, max 3, no compression running and uploading empty gives true; a failed
		// upload also leaves uploading, so it does not hold up publishing.
		return !loading && Bimp.max >= Bimp.drr.size() && uploading.isEmpty();
	}

	/**
	 * 逐张处理 Bimp.drr 里还没处理的路径: 在子线程压缩，回到主线程加入 Bimp.bmp 并上传。
	 */
	public void loadPics() {
		// Only one worker runs at a time, and the next path is drr[max] because the first max
		// paths are already done.
		if (loading || Bimp.max >= Bimp.drr.size()) {
			return;
		}
		loading = true;
		final String pic = Bimp.drr.get(Bimp.max);
		new Thread(new Runnable() {
			public void run() {
				Bitmap b = null;
				String code = null;
				try {
					b = PhotoEditor.CompressionQuality(Bimp.revitionImageSize(pic));
					code = PhotoEditor.bitmaptoString(b);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception leaves b null, which the handler treats as an unreadable
					// picture.
					b = null;
				}
				// The result goes back through handler so Bimp, the adapter and the maps are
				// changed on the main thread.
				handler.obtainMessage(1, new Object[] { b, code }).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			Object[] obj = (Object[]) msg.obj;
			// Cleared before loadPics below so the next path can start.
			loading = false;
			if (obj[0] != null && obj[1] != null) {
				// Raising max and appending to bmp together keeps bmp[i] the picture of drr[i].
				Bimp.max += 1;
				Bitmap b = (Bitmap) obj[0];
				Bimp.bmp.add(b);
				adapter.notifyDataSetChanged();
				upload(b, (String) obj[1]);
			} else {
				// 读不出的图片不再留在选中的路径里
				Bimp.drr.remove(Bimp.max);
			}
			// After a removal the same index now points at the following path.
			loadPics();
			checkSend();
		}
	};

	// 上传图片，同 MyIssueParty: 参数 urlcode
	public void upload(Bitmap b, String base) {
		// The bitmap is registered under its flag before the request, so picsReady counts the
		// upload as pending until its reply.
		String flag = "upload" + (uploadSeq++);
		uploading.put(flag, b);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("urlcode", base);
		mq.request().setFlag(flag).showDialog(false).setParams(map).byPost(Urls.UPLOADPIC, this);
	}

	private void checkSend() {
		if (waitSend && picsReady()) {
			// Cleared first so later calls cannot send a second time.
			waitSend = false;
			if (dialog != null) {
				dialog.dismiss();
			}
			send();
		}
	}

	// 发布信息
	public void send() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accessToken", SPUtils.getPrefString(this, "token", ""));
		map.put("content", mq.id(R.id.et_content).getText());
		// Only pictures whose upload returned an address are in picUrls.
		map.put("pic_url", Bimp.picUrls(picUrls));
		map.put("lat", SPUtils.getPrefString(this, Pkey.Latitude, ""));
		map.put("lng", SPUtils.getPrefString(this, Pkey.Longitude, ""));
		mq.request().setFlag("publish").setParams(map).byPost(Urls.ISSURECITYFRIEND, this);
	}

	@Override
	public void onAccessComplete(boolean success, String object,
			VolleyError error, String flag) {
		// Replies are matched by flag prefix; removing the entry ends the pending upload whether
		// it succeeded or not.
		if (flag.startsWith("upload")) {
			Bitmap b = uploading.remove(flag);
			String url = null;
			if (success && object != null) {
				try {
					// Malformed JSON counts the same as a failed upload.
					url = JSONObject.parseObject(object).getString("pic_url");
				} catch (Exception e) {
					url = null;
				}
			}
			if (TextUtil.isEmpty(url)) {
				T.showMessage(this, "图片上传失败");
			} else if (b != null) {
				// Keyed by the same bitmap object held in Bimp.bmp.
				picUrls.put(b, url);
			}
			checkSend();
		} else if (flag.equals("publish")) {
			if (NetResult.isSuccess(this, success, object, error)) {
				String msg = NetResult.getMsg(object);
				// Falls back to a default text when the server message is empty; finish also
				// clears the picture state.
				T.showMessage(this, msg.length() > 0 ? msg : "发布成功");
				finish();
			}
		}
	}

	/**
	 * Shows compressed bitmaps rather than paths, so a pick appears only after loadPics handles
	 * it; a grid position is the bmp and drr index passed to PhotoActivity as ID.
	 */
	public class GridAdapter extends BaseAdapter {

		public int getCount() {
			return Bimp.bmp.size();
		}

		public Object getItem(int position) {
			return Bimp.bmp.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MyIssueCityFriend.this).inflate(
						R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			image.setImageBitmap(Bimp.bmp.get(position));
			return convertView;
		}
	}
}
