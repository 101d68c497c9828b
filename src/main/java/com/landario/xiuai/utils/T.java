/*
 * Shows short, centred text toasts through one shared Toast whose view is rebuilt on every call.
 * An Activity context posts the work to its UI thread, and any other context runs it on the
 * caller's thread. hideToast cancels whatever the shared toast is currently showing.
 */
package com.landario.xiuai.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landario.xiuai.R;

/**
 * Toast统一管理类
 */
public class T {

	/**
	 * Reused across all calls. It stays null until the first showMessage, so hideToast does
	 * nothing before then.
	 */
	private static Toast toast;

	public static void hideToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public static void showMessage(final Context context, int txtMsg) {
		// Resolves the string resource id with the given context and hands the text to the String
		// overload.
		showMessage(context, context.getString(txtMsg));
	}

	/**
	 * 短暂显示Toast消息
	 */
	public static void showMessage(final Context context, final String text) {
		// With an Activity, building and showing are posted to its UI thread, so callers on other
		// threads can use this branch. The label here uses text size 14.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {

				public void run() {
					// Created once, with the application context; later calls keep its centre
					// gravity and short duration.
					if (toast == null) {
						toast = new Toast(context.getApplicationContext());
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					// A fresh layout and label are built on each call with the caller's context,
					// and the result replaces the shared toast's previous view.
					LinearLayout root = new LinearLayout(context);
					root.setOrientation(LinearLayout.HORIZONTAL);
					root.setPadding(10, 5, 10, 5);
					root.setBackgroundResource(R.drawable.bg_toast);
					root.setGravity(Gravity.CENTER);
					TextView label = new TextView(context);
					label.setGravity(Gravity.CENTER);
					label.setTextColor(context.getResources().getColor(
							android.R.color.black));
					label.setTextSize(14);
					root.addView(label);
					label.setText(text);

					toast.setView(root);
					toast.show();
				}
			});

		} else {

			// Without an Activity, the toast is built and shown on the calling thread. The label
			// here uses text size 16.
			if (toast == null) {
				toast = new Toast(context.getApplicationContext());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setPadding(10, 5, 10, 5);
			root.setBackgroundResource(R.drawable.bg_toast);
			root.setGravity(Gravity.CENTER);
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(context.getResources().getColor(
					android.R.color.black));
			label.setTextSize(16);
			root.addView(label);
			label.setText(text);

			toast.setView(root);
			toast.show();
		}
	}
}
