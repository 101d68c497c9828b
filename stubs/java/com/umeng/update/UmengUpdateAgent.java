// Stand-in for the Umeng Update SDK's UmengUpdateAgent, written for this project.
// The newest version comes from the system property "xiuai.update.version" (unset: no update).
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	// Reports 0 (update) or 1 (no update) to the listener later on the main thread, as the SDK does
	public static void update(final Context context) {
		String own = null;
		try {
			own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// own version unknown
		}
		String newest = System.getProperty("xiuai.update.version");
		final UpdateResponse response = newest != null && newest.length() > 0 && isNewer(newest, own)
				? new UpdateResponse() : null;
		if (response != null) {
			response.version = newest;
		}
		final UmengUpdateListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (target != null) {
					// Only 0 and 1 occur here; the SDK also reports other statuses, such as a
					// timeout.
					target.onUpdateReturned(response != null ? 0 : 1, response);
				}
				if (response != null && autoPopup && context instanceof Activity) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		String message = "New version: " + response.version;
		if (response.updateLog != null) {
			message += "\n" + response.updateLog;
		}
		// This dialog has only an OK button; the SDK's dialog offers to download the new version.
		new AlertDialog.Builder(context)
				.setTitle("Update")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	// Dotted numbers compare part by part; anything else just has to differ
	private static boolean isNewer(String newest, String own) {
		if (own == null) {
			return true;
		}
		String[] a = newest.trim().split("\\.");
		String[] b = own.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y) {
					return x > y;
				}
			}
			return false;
		} catch (NumberFormatException e) {
			return !newest.trim().equals(own.trim());
		}
	}
}
