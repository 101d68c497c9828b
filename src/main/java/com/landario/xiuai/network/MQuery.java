/*
 * Wraps an Activity or a root View and keeps one current view. Each chained setter acts on that
 * view only when it is of the matching kind, so callers write id(..) followed by setters.
 * request() passes the same context on to NetAccess, so one MQuery can both fill a screen and
 * start its POSTs.
 */
package com.landario.xiuai.network;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View helper: id() picks a view (in the activity or under the given root view), and the
 * other calls act on it. An id that is not there makes the calls do nothing.
 */
public class MQuery {
	/**
	 * Exactly one of activity and root is set, by whichever constructor was used. getContext() and
	 * id() pick the one that is non-null.
	 */
	private Activity activity;
	private View root;
	/**
	 * The current target is replaced by every id() call. It stays null until the first id(), so
	 * any setter called before that does nothing.
	 */
	private View view;

	public MQuery(Activity activity) {
		this.activity = activity;
	}

	public MQuery(View root) {
		this.root = root;
	}

	private Context getContext() {
		return activity != null ? activity : root.getContext();
	}

	public MQuery id(int id) {
		// Root takes priority, so a query built on a list row (as in MallAddress's adapter)
		// searches only inside that row.
		view = root != null ? root.findViewById(id) : activity.findViewById(id);
		return this;
	}

	public MQuery id(View view) {
		this.view = view;
		return this;
	}

	public MQuery text(String text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return this;
	}

	public String getText() {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Returns empty text rather than null when the view is not a TextView, so callers can
		// compare the result without a null check.
		return "";
	}

	public MQuery clicked(View.OnClickListener listener) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
		return this;
	}

	public MQuery itemClicked(AdapterView.OnItemClickListener listener) {
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setOnItemClickListener(listener);
		}
		return this;
	}

	public MQuery image(String url) {
		if (view instanceof ImageView) {
			// A null or empty url loads nothing. A path not starting with "http" gets
			// Urls.ImageROOT put in front inside NetAccess.image.
			NetAccess.image((ImageView) view, url);
		}
		return this;
	}

	public MQuery image(int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}
		return this;
	}

	public MQuery visibility(int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
		return this;
	}

	public MQuery backgroundColor(int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
		return this;
	}

	public MQuery clickable(boolean clickable) {
		if (view != null) {
			view.setClickable(clickable);
		}
		return this;
	}

	public MQuery checked(boolean checked) {
		if (view instanceof CompoundButton) {
			((CompoundButton) view).setChecked(checked);
		}
		return this;
	}

	public boolean isChecked() {
		// Returns false both for an unchecked box and for a view that is not a CompoundButton.
		return view instanceof CompoundButton && ((CompoundButton) view).isChecked();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MQuery adapter(Adapter adapter) {
		if (view instanceof AdapterView) {
			((AdapterView) view).setAdapter(adapter);
		}
		return this;
	}

	public MQuery setSelection(int position) {
		if (view instanceof AdapterView) {
			((AdapterView<?>) view).setSelection(position);
		}
		return this;
	}

	/**
	 * Makes a fresh NetAccess on every call, so flag, params and dialog settings never carry over
	 * from one request to the next.
	 */
	public NetAccess request() {
		return NetAccess.request(getContext());
	}
}
