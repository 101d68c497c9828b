/*
 * Tracks every activity from creation to destruction through lifecycle callbacks registered in
 * onCreate. It publishes itself as mApp so exit() can be reached from anywhere.
 */
package com.landario.xiuai;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application: keeps the open screens so that exit() can finish them all.
 */
public class XAApp extends Application {
	/**
	 * Set in onCreate; null before the application has been created.
	 */
	public static XAApp mApp;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only creation and destruction change the list; the other callbacks are empty.
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	// 退出: finishes every open screen
	public void exit() {
		// Loops over a copy, so removals made by onActivityDestroyed cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
