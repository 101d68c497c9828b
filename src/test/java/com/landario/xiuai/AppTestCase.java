/*
 * Shared base for the app tests. Before each test it takes the one shared stub server's store,
 * reseeds it, clears the failing endpoints and sets the app's templogin flag, so one test's data
 * never reaches the next. waitFor, settle and waitForToast idle the main looper, where the app's
 * replies are delivered, while real time passes for the server thread to answer. lastToast reads
 * the latest toast whether it shows plain text or its own view, and loginAs writes the preferences
 * a logged-in user has.
 */
package com.landario.xiuai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.landario.xiuai.ui.MyFragmentRegister;
import com.landario.xiuai.utils.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: a freshly seeded stub server on this machine, a clean login state,
 * and waiting for the server's replies on the main looper.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The shared server's store, reseeded before every test. Tests read and edit its tables
	 * directly.
	 */
	protected Store store;

	@Before
	public void startServer() throws Exception {
		store = StubServer.shared().store;
		// Reseeding undoes table edits made by earlier tests.
		store.reseed();
		StubServer.shared().failing.clear();
		MyFragmentRegister.templogin = true;
		// ClickLimit keeps the last click's real time across tests
		Thread.sleep(310);
	}

	/** Runs the main looper until the condition holds (the server's replies arrive there). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// There is a ten-second real-time deadline. Each round idles, checks the condition and
		// then sleeps 20 ms so the server thread can reply; the timeout assertion fails only after
		// a check has come back false past the deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Makes the server fail this endpoint (a Urls path after the root) until cleared. */
	protected static void failEndpoint(String url) throws Exception {
		// failing holds paths relative to the server root, so the Store.root() prefix is cut off.
		// The url must start with that root.
		StubServer.shared().failing.add(url.substring(Store.root().length()));
	}

	/** Lets the requests that are under way come back. */
	protected static void settle() throws Exception {
		// Fifteen rounds of idling and 20 ms of sleep give about 300 ms of real time. The final
		// idle delivers replies that arrive during the last sleep.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says this text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	/** The text of the latest toast (T shows its own view). */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			// Returns null when no toast has been shown.
			return null;
		}
		View view = toast.getView();
		// A toast with its own view has its text found in that view; otherwise the shadow's
		// recorded text is used.
		return view == null ? ShadowToast.getTextOfLatestToast() : textIn(view);
	}

	/**
	 * Searches depth-first and returns the first TextView's text, even when that text is empty.
	 * Returns null when the tree holds no TextView.
	 */
	private static String textIn(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = textIn(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Logs a seeded user in, as the login screen leaves it (token kept, auto login on). */
	protected JSONObject loginAs(String userId) {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject user = store.userById(userId);
		// The token "token-<id>", for example "token-1", goes into both the store row and the
		// preferences, so the server and the app agree.
		user.put("token", "token-" + userId);
		SPUtils.setPrefString(context, "token", "token-" + userId);
		SPUtils.setPrefString(context, "userId", userId);
		SPUtils.setPrefBoolean(context, "islogin", true);
		MyFragmentRegister.templogin = false;
		return user;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static Intent nextStarted(Activity activity) {
		// The shadow hands out each started intent once, so successive calls return later starts.
		return shadowOf(activity).getNextStartedActivity();
	}
}
