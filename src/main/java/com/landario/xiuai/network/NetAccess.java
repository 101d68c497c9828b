/*
 * Each NetAccess instance builds and sends one POST. request(context) makes sure the shared Volley
 * queue exists; setFlag, setParams and showDialog configure the request; byPost or byCachePost
 * sends it. The listener gets back the flag that was set, so one activity can tell its requests
 * apart. byCachePost stores each good reply in ACache under the url plus sorted params, and hands
 * that reply back as a success when the request fails. image() loads pictures into ImageViews
 * through the same queue.
 */
package com.landario.xiuai.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.landario.xiuai.utils.ACache;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One POST to the server through Volley. The reply comes back on the main thread through
 * NetAccessListener with the flag that was set.
 */
public class NetAccess {

	public interface NetAccessListener {
		void onAccessComplete(boolean success, String object, VolleyError error, String flag);
	}

	/**
	 * Shared by all instances. post() uses this field directly, so request() must have run first.
	 */
	private static RequestQueue queue;
	/**
	 * Records which application context built the queue, so that a different one replaces it.
	 */
	private static Context queueContext;

	private final Context context;
	private final RqData data = new RqData();
	private String flag = "";
	private boolean showDialog = true;

	private NetAccess(Context context) {
		this.context = context;
		// Every request is a POST. postdata starts as an empty map, so a request with no setParams
		// call sends no fields.
		data.method = Request.Method.POST;
		data.postdata = new HashMap<String, String>();
	}

	// one queue for each application
	private static synchronized RequestQueue queue(Context context) {
		Context app = context.getApplicationContext();
		// This is a reference comparison. A new application context stops the old queue before a
		// new one is built.
		if (queue == null || queueContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return queue;
	}

	public static NetAccess request(Context context) {
		queue(context);
		return new NetAccess(context);
	}

	public NetAccess setFlag(String flag) {
		this.flag = flag;
		return this;
	}

	public NetAccess setParams(Map<String, String> params) {
		// Replaces the whole map rather than merging into it, so every parameter must be passed in
		// one call.
		data.postdata = params;
		return this;
	}

	public NetAccess showDialog(boolean show) {
		this.showDialog = show;
		return this;
	}

	public void byPost(String url, NetAccessListener listener) {
		post(url, listener, false);
	}

	// 缓存: the last good reply stands in when the server can't be reached
	public void byCachePost(String url, NetAccessListener listener) {
		post(url, listener, true);
	}

	// 清除缓存
	public void clearCache(String key) {
		ACache.get(context).clear();
	}

	private void post(String url, final NetAccessListener listener, final boolean cache) {
		data.url = url;
		// The key is taken once, before sending, from the url and params as they are at this
		// moment.
		final String key = cache ? cacheKey() : null;
		// no dialog from a worker thread (MyIssueParty uploads from one)
		final ProgressDialog dialog = showDialog && context instanceof Activity && Looper.myLooper() == Looper.getMainLooper()
				&& !((Activity) context).isFinishing() ? ProgressDialog.show(context, null, "加载中...") : null;
		StringRequest request = new StringRequest(data.method, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				dismiss(dialog);
				if (cache) {
					ACache.get(context).put(key, response);
				}
				listener.onAccessComplete(true, response, null, flag);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dismiss(dialog);
				// A cached reply is reported with success true and a null error, so the listener
				// cannot tell stale text from a fresh reply.
				String cached = cache ? ACache.get(context).getAsString(key) : null;
				if (cached != null) {
					listener.onAccessComplete(true, cached, null, flag);
				} else {
					listener.onAccessComplete(false, null, error, flag);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return data.postdata;
			}
		};
		// Volley's own HTTP cache is turned off, so ACache is the only cache that byCachePost
		// consults.
		request.setShouldCache(false);
		queue.add(request);
	}

	private String cacheKey() {
		// TreeMap sorts the keys, so the same params in any insertion order give the same key. For
		// example, url U with page=1 and accessToken=t gives "U{accessToken=t, page=1}".
		Map<String, String> sorted = new TreeMap<String, String>();
		if (data.postdata != null) {
			sorted.putAll(data.postdata);
		}
		return data.url + sorted;
	}

	private static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				// Dismissing fails with IllegalArgumentException once the window is detached. It
				// is swallowed because there is nothing left to close.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the screen is gone already
			}
		}
	}

	// 加载网络图片
	public static void image(final ImageView view, String url) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		// A relative path such as "a.jpg" becomes Urls.ImageROOT + "a.jpg"; a full http or https
		// url is used as given.
		if (!url.startsWith("http")) {
			url = Urls.ImageROOT + url;
		}
		// The tag marks the latest url asked for this view. If a recycled view has since asked for
		// another picture, the older bitmap is ignored when it arrives.
		view.setTag(url);
		final String tag = url;
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			public void onResponse(Bitmap bitmap) {
				if (tag.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, null);
		queue(view.getContext()).add(request);
	}
}
