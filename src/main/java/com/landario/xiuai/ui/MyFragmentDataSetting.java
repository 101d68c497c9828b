/*
 * Settings screen for the privacy password, cache clearing, update checks and the help and about
 * screens. Tapping the privacy row opens a password dialog. Its OK button posts the MD5 of the
 * entry to a set or a check endpoint, and onAccessComplete matches the reply by its request flag,
 * then updates the "isprivacy" preference and the icon. Cache clearing goes through
 * cleancachehandler in two messages, a spinner first and the cleanup two seconds later. A
 * download-complete receiver is registered in initView and unregistered in onDestroy; it installs
 * a downloaded APK only when its package name and signatures match this app.
 */
package com.landario.xiuai.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.GoodInfo;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.DataCleanManager;
import com.landario.xiuai.utils.Md5;
import com.landario.xiuai.utils.Pkey;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;
import com.landario.xiuai.utils.YNDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.tsz.afinal.FinalDb;

/**
 * 用户数据设置
 * 
 * 清理数据
 */
public class MyFragmentDataSetting extends BaseActivity implements
		View.OnClickListener, NetAccess.NetAccessListener {
	/**
	 * Handles both view lookups and posted requests; each request carries a flag that comes back
	 * to onAccessComplete.
	 */
	private MQuery mq;

	boolean isOpen = true;
	/**
	 * One dialog is reused for every privacy tap; showDialog replaces its window content each
	 * time.
	 */
	private AlertDialog dlg;
	private Window window;
	/**
	 * Assigned only in showDialog, so the tv_ok branch relies on the dialog having been shown
	 * first.
	 */
	private EditText pw;
	private TextView cancel;
	private TextView ok;
	/**
	 * Used by the cleanup handler to delete stored GoodInfo rows.
	 */
	FinalDb db;
	boolean isprivacy;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_my_settings);
	}

	@Override
	public void initData() {
		db = FinalDb.create(this);

	}

	@Override
	public void initView() {

		// Must exist before downloadApk runs, because downloadApk writes save_path into it.
		completeReceiver = new CompleteReceiver();

		//设置广播监听
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		mq = new MQuery(this);

		mq.id(R.id.privacy).clicked(this);
		mq.id(R.id.clean_cache).clicked(this);
		mq.id(R.id.layout_update).clicked(this);
		mq.id(R.id.about).clicked(this);
		mq.id(R.id.usehelp).clicked(this);

		dlg = new AlertDialog.Builder(this).create();
		new TitleController(this).showLImg().setTitle("设置").hideRText()
				.setLClick(this);

		// The icon mirrors the saved state; the default of false shows the off icon until a
		// password has been set.
		if (SPUtils.getPrefBoolean(this, "isprivacy", false)) {
			mq.id(R.id.privacy).image(R.drawable.user_setting_privacy_on);
		} else {
			mq.id(R.id.privacy).image(R.drawable.user_setting_privacy_off);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.privacy:
			showDialog();
			break;
		case R.id.clean_cache:

			// Nothing is cleared on this click; confirming only posts message 0 to
			// cleancachehandler.
			final YNDialog yndialog = new YNDialog(MyFragmentDataSetting.this);

			yndialog.show("确定要清空缓存?", "确定", "取消", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					yndialog.dismiss();

					cleancachehandler.sendEmptyMessage(0);
				}
			}, null);

			break;
		case R.id.layout_update:
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("检查更新中...");
			// With auto popup off, the result goes to the listener below, which decides between
			// the update dialog and a toast.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					dialog.dismiss();
					// Any other status only dismisses the progress dialog.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(
								MyFragmentDataSetting.this, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(MyFragmentDataSetting.this, "当前为最新版",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(MyFragmentDataSetting.this, "超时",
								Toast.LENGTH_SHORT).show();
						break;
					}

				}
			});
			// The listener is set before update is called so that the reply reaches it; the
			// progress dialog is dismissed in that callback.
			UmengUpdateAgent.update(this);
			dialog.show();

			break;
		case R.id.usehelp:

			Intent intent2 = new Intent(MyFragmentDataSetting.this,
					UseHelpActivity.class);
			startActivity(intent2);
			break;
		case R.id.about:
			Intent intent = new Intent(MyFragmentDataSetting.this,
					AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_cancel:
			dlg.dismiss();
			break;
		case R.id.tv_ok:
			// Length is the only check here, so "123" is rejected with a prompt and the dialog
			// stays open.
			if (pw.getText().toString().length() != 4) {
				T.showMessage(this, "请输入四位数字密码");
				return;
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accessToken",
					SPUtils.getPrefString(MyFragmentDataSetting.this, "token",
							""));
			map.put("privacyPass",
					Md5.MD5(pw.getText().toString()));
			// IsFirstSetPsw defaults to true, so the first OK tap sets a password with flag "set";
			// after a successful set, later taps verify with flag "check".
			if (SPUtils.getPrefBoolean(this, Pkey.IsFirstSetPsw, true))
				mq.request().setFlag("set").setParams(map)
						.byPost(Urls.SETPRIVACY, this);
			else
				mq.request().setFlag("check").setParams(map)
						.byPost(Urls.CHECKPRIVACY, this);

			// The dialog closes as soon as the request is queued and does not wait for the reply.
			dlg.dismiss();
			break;
		}
	}

	CompleteReceiver completeReceiver;

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	@Override
	public void onAccessComplete(boolean success, String data, VolleyError error,
			String flag) {
		if (flag.equals("set")) {
			if (NetResult.isSuccess(this, success, data, error)) {
				T.showMessage(this, "设置隐私密码成功");

				mq.id(R.id.privacy).image(R.drawable.user_setting_privacy_on);
				SPUtils.setPrefBoolean(MyFragmentDataSetting.this,
						"isprivacy", true);
				// Clearing this flag sends the next OK tap to CHECKPRIVACY instead of SETPRIVACY.
				SPUtils.setPrefBoolean(MyFragmentDataSetting.this,
						Pkey.IsFirstSetPsw, false);
			}

		} 
		else if (flag.equals("check")) {

			if (NetResult.isSuccess(this, success, data, error)) {

				// A verified password toggles the stored state, so on becomes off and off becomes
				// on, with the icon and toast to match.
				if (SPUtils.getPrefBoolean(MyFragmentDataSetting.this,
						"isprivacy", true)) {
					T.showMessage(this, "密码保护已关闭");
					mq.id(R.id.privacy).image(R.drawable.user_setting_privacy_off);
					SPUtils.setPrefBoolean(MyFragmentDataSetting.this,
							"isprivacy", false);
				} else {
					T.showMessage(this, "密码保护已打开");
					mq.id(R.id.privacy).image(R.drawable.user_setting_privacy_on);
					SPUtils.setPrefBoolean(MyFragmentDataSetting.this,
							"isprivacy", true);
				}

			}

		} else if (flag.equals("update")) {
			JSONObject json = JSONObject.parseObject(data);

			// An is_upgrade of "0" offers to download upgrade_url; any other value reports that
			// the app is up to date.
			if (json.getString("is_upgrade").equals("0")) {
				final String update_url = json.getString("upgrade_url");

				final YNDialog dialog = new YNDialog(MyFragmentDataSetting.this);
				dialog.show("发现新版本，请及时更新", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Any exception from starting the download is ignored, and the dialog
							// is cancelled either way.
							downloadApk(update_url);
						} catch (Exception e) {
						}
						dialog.cancel();
					}
				}, null);

			} else {
				T.showMessage(MyFragmentDataSetting.this, "当前是最新版本");
			}
		}

	}

	public void showDialog() {

		dlg.setView(new EditText(MyFragmentDataSetting.this));
		dlg.show();
		window = dlg.getWindow();
		// The password layout replaces the window content only after show(), and the field and
		// buttons are looked up in that window, so pw, cancel and ok are new on every call.
		window.setContentView(R.layout.fragment_my_settings_protect_password);

		pw = (EditText) window.findViewById(R.id.ld_pw);

		cancel = (TextView) window.findViewById(R.id.tv_cancel);
		ok = (TextView) window.findViewById(R.id.tv_ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

	}

	/**
	 * 接受下载完成后的intent
	 */
	class CompleteReceiver extends BroadcastReceiver {
		/**
		 * Set by downloadApk before the download is queued and empty until then.
		 */
		public String save_path = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("download OK: " + save_path);
			// Acts on save_path and not on anything in the intent.
			downComplete(save_path);
		}

		private void downComplete(String filePath) {
			System.out.println("filePath : " + filePath);
			File _file = new File(filePath);

			Intent intent = new Intent();
			System.out.println("安装apk ："
					+ _file.getName()
					+ " : "
					+ _file.length()
					+ "--"
					+ _file.getPath()
					+ "--"
					+ _file.canRead()
					+ "--"
					+ _file.exists());

			// The installer starts only when the file passes the signature check; otherwise
			// nothing happens.
			if (!isSignedLikeThisApp(_file)) {
				return;
			}

			intent.setAction("android.intent.action.VIEW");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory("android.intent.category.DEFAULT");

			Uri apkUri = Uri.fromFile(_file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			startActivity(intent);

		}

		private boolean isSignedLikeThisApp(File file) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(
						file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
				// A null archive covers a missing or unreadable file, for example while save_path
				// is still empty.
				if (archive == null || archive.signatures == null
						|| archive.signatures.length == 0
						|| !getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				if (installed.signatures == null) {
					return false;
				}
				// Compared as sets, so order does not matter but membership must be identical:
				// archive {A} against installed {A, B} fails.
				return new HashSet<Signature>(Arrays.asList(archive.signatures))
						.equals(new HashSet<Signature>(Arrays
								.asList(installed.signatures)));
			} catch (Exception e) {
				// Any failure during the lookup counts as a mismatch, so nothing is installed.
				return false;
			}
		}
	}

	/**
	 * 如果服务器端有更新的软件，进行下载
	 */
	private void downloadApk(String url) {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		String dir = isFolderExist("xiuai");
		System.out.println("Tester ===> " + dir);
		// The receiver's path and the DownloadManager destination both name "xiuai.apk" in the
		// public "xiuai" directory, so they point at the same file.
		completeReceiver.save_path = dir + "/xiuai.apk";
		File f = new File(dir + "/xiuai.apk");
		// An older copy is removed first, so the file the receiver checks is the new download.
		if (f.exists()) {
			f.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		/**
		 * 设置在什么网络情况下进行下载
		 */
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setDestinationInExternalPublicDir("xiuai", "xiuai.apk");
		request.allowScanningByMediaScanner();
		request.setTitle("同城秀爱更新");
		request.setDescription("同城秀爱正在下载至:" + dir);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}

	/**
	 * 检查文件夹是否存在，不存在则创建，返回其绝对路径
	 */
	private String isFolderExist(String strFolder) {
		// The absolute path is returned in every branch, whether or not mkdirs succeeds.
		File file = Environment.getExternalStoragePublicDirectory(strFolder);

		if (!file.exists()) {
			if (file.mkdirs()) {
				return file.getAbsolutePath();
			}
		} else {
			return file.getAbsolutePath();
		}

		return file.getAbsolutePath();
	}

	private ProgressDialog mdialog;

	/**
	 * Message 0 shows a cancelable spinner and posts message 1 after 2000 ms; any other message
	 * does the cleanup on the main thread, then dismisses the spinner.
	 */
	Handler cleancachehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 弹出loading
				mdialog = ProgressDialog.show(MyFragmentDataSetting.this, null,
						"清理中...", true, true, null);
				mdialog.show();
				cleancachehandler.sendEmptyMessageDelayed(1, 2000);

			} else {
				DataCleanManager.cleanInternalCache(MyFragmentDataSetting.this);
				DataCleanManager.cleanFiles(MyFragmentDataSetting.this);
				DataCleanManager.cleanExternalCache(MyFragmentDataSetting.this);
				// Deletes the stored GoodInfo rows, the browsing records.
				if (db.findAll(GoodInfo.class) != null)
					/**
					 * 清除浏览记录
					 */
					db.deleteAll(GoodInfo.class);
				// Clears the network layer's cache as well as the files on disk.
				NetAccess.request(MyFragmentDataSetting.this)
						.clearCache(null);

				if (mdialog != null)
					mdialog.dismiss();

				T.showMessage(MyFragmentDataSetting.this, "清理完成");

			}
			super.handleMessage(msg);
		}
	};

	private int versionCode = 0;
	private String versionName = "v1.0";

}
