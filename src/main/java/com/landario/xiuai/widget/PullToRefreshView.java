/*
 * Wraps one scrolling content view between a header and a footer and turns vertical drags at the
 * content's ends into refresh requests. The header is hidden by a negative top margin equal to its
 * height. Pulling down raises that margin to reveal it; pulling up lowers it further, shifting
 * everything up until the footer shows. A pull starts only past the touch slop with the content at
 * the matching end, and finishPull then snaps back or enters REFRESHING and calls the listener,
 * which lasts until onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.landario.xiuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landario.xiuai.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical LinearLayout wrapping one AdapterView/ScrollView with a
 * pull-down header and a pull-up footer.
 */
public class PullToRefreshView extends LinearLayout {

	// header / footer states
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	/**
	 * While either end is REFRESHING, canPull refuses new pulls until the matching complete method
	 * resets that end.
	 */
	private static final int REFRESHING = 4;

	// pull directions
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	// drag resistance
	private static final float PULL_RATIO = 0.5f;
	// fallback height (dp) when a header cannot be measured
	private static final int DEFAULT_HEIGHT = 60;

	private View mHeaderView;
	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderUpdated;
	/**
	 * Also the resting header margin, −mHeaderHeight, from which every pull threshold is measured.
	 */
	private int mHeaderHeight;
	private int mHeaderState = PULL_TO_REFRESH;

	private View mFooterView;
	private ImageView mFooterImage;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	/**
	 * A pull-up must push the header margin to −(header + footer) before a footer refresh is
	 * armed.
	 */
	private int mFooterHeight;
	private int mFooterState = PULL_TO_REFRESH;

	// "no data" view shown instead of the list
	private View mStatView;

	private int mTouchSlop;
	/**
	 * Y where the gesture began. Pulls use the total distance from it, not per-event steps.
	 */
	private float mDownY;
	/**
	 * Once this is not PULL_NONE, the intercept returns true and this view handles the rest of the
	 * gesture.
	 */
	private int mPullState = PULL_NONE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Drags shorter than this stay with the content, so taps and small scrolls still reach it.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		// header sits above the content, hidden by a negative top margin
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// Inflating with this as parent but not attaching gives the view its XML layout params,
		// which measureHeight checks first.
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams hlp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A top margin of −height lays the header out just above the visible area, and all pulls
		// work by changing this one margin.
		hlp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, hlp);

		// footer stays the last child (see addView)
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterHeight = measureHeight(mFooterView);
		// Index −1 appends. mFooterView is assigned before this call, so the addView override lets
		// it through unchanged.
		addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));

		// Sets the starting arrows, labels and hidden progress bars, and marks both ends
		// PULL_TO_REFRESH.
		resetHeader();
		resetFooter();
	}

	private int measureHeight(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A fixed XML height wins. Otherwise the view is measured without limits.
		if (lp != null && lp.height > 0) {
			return lp.height;
		}
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int h = v.getMeasuredHeight();
		if (h <= 0) {
			// Fallback of 60 dp, e.g. 180 px at density 3, when measuring yields nothing.
			h = (int) (DEFAULT_HEIGHT * getResources().getDisplayMetrics().density);
		}
		return h;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// keep the header first and the footer last
		if (child != mHeaderView && child != mFooterView) {
			if (mFooterView != null) {
				int footerIndex = indexOfChild(mFooterView);
				// Example: with children [header, list, footer], a child added at −1 or 3 goes to
				// index 2, just before the footer. Appended XML children end up there too.
				if (footerIndex >= 0 && (index < 0 || index > footerIndex)) {
					index = footerIndex;
				}
			}
			// Index 0 would place the child above the header, so it becomes 1.
			if (mHeaderView != null && index == 0 && indexOfChild(mHeaderView) == 0) {
				index = 1;
			}
		}
		super.addView(child, index, params);
	}

	/** The wrapped list / scroll view. */
	private View getTarget() {
		View other = null;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == mHeaderView || c == mFooterView || c == mStatView) {
				continue;
			}
			// The first AdapterView or ScrollView wins. Otherwise the first other child is used.
			if (c instanceof AdapterView || c instanceof ScrollView) {
				return c;
			}
			if (other == null) {
				other = c;
			}
		}
		return other;
	}

	private boolean isTargetAtTop(View t) {
		if (t instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) t;
			// An empty adapter view counts as being at both ends, so a pull still works with no
			// rows.
			if (av.getChildCount() == 0) {
				return true;
			}
			// At the top only when the first row is showing and its top has not scrolled above the
			// padding.
			return av.getFirstVisiblePosition() == 0
					&& av.getChildAt(0).getTop() >= av.getPaddingTop();
		}
		if (t instanceof ScrollView) {
			return t.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isTargetAtBottom(View t) {
		if (t instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) t;
			int count = av.getChildCount();
			if (count == 0) {
				return true;
			}
			return av.getLastVisiblePosition() >= av.getCount() - 1
					&& av.getChildAt(count - 1).getBottom() <= av.getHeight() - av.getPaddingBottom();
		}
		if (t instanceof ScrollView) {
			View c = ((ScrollView) t).getChildAt(0);
			// Example: 3000 px of content in a 1000 px ScrollView scrolled by 2000 gives 3000 ≤
			// 3000, so it is at the bottom. Other target types always count as at both ends.
			return c == null || c.getMeasuredHeight() <= t.getHeight() + t.getScrollY();
		}
		return true;
	}

	private boolean isStatShown() {
		return mStatView != null && mStatView.getVisibility() == View.VISIBLE;
	}

	/** Can a drag of dy start a pull? */
	private boolean canPull(float dy) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (isStatShown()) {
			// only refresh from the "no data" state
			return dy > 0;
		}
		View t = getTarget();
		if (t == null) {
			return false;
		}
		// Positive dy means the finger moved down, which needs the content at its top.
		return dy > 0 ? isTargetAtTop(t) : isTargetAtBottom(t);
	}

	private boolean tryStartPull(float y) {
		float dy = y - mDownY;
		// With a 16 px slop, a 10 px move does nothing yet. The check repeats on later moves until
		// one passes or the gesture ends.
		if (Math.abs(dy) < mTouchSlop || !canPull(dy)) {
			return false;
		}
		mPullState = dy > 0 ? PULL_DOWN : PULL_UP;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				tryStartPull(e.getY());
			}
			break;
		default:
			break;
		}
		// Returning true once a pull starts makes the platform cancel the child's touch and send
		// the rest of the gesture to onTouchEvent.
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// nothing below took the touch: track it here
			mDownY = y;
			mPullState = PULL_NONE;
			// Returning true here lets a pull start over a child that ignores touches.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				tryStartPull(y);
			}
			if (mPullState != PULL_NONE) {
				// dy is the total distance since down, so updatePull rebuilds the margin from
				// scratch on each move.
				updatePull(y - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishPull();
			return true;
		default:
			return true;
		}
	}

	private void updatePull(float dy) {
		// Example with a 180 px header: pulling down 400 px gives −180 + 200 = 20, at or past 0,
		// so release-to-refresh shows. Pulling up 500 px gives −430; with a 180 px footer, 430 ≥
		// 360 arms the footer.
		int margin = -mHeaderHeight + (int) (dy * PULL_RATIO);
		if (mPullState == PULL_DOWN) {
			if (margin < -mHeaderHeight) {
				// A pull-down dragged back past its start stops with the header just hidden,
				// rather than pushing the content up.
				margin = -mHeaderHeight;
			}
			setHeaderTopMargin(margin);
			if (margin >= 0) {
				// Labels and icons change only on a state change, not on every move.
				if (mHeaderState != RELEASE_TO_REFRESH) {
					mHeaderState = RELEASE_TO_REFRESH;
					mHeaderText.setText(R.string.pull_to_refresh_release_label);
					mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
				}
			} else if (mHeaderState != PULL_TO_REFRESH) {
				resetHeader();
			}
		} else if (mPullState == PULL_UP) {
			if (margin > -mHeaderHeight) {
				// Likewise, a pull-up dragged back down stops at the resting margin.
				margin = -mHeaderHeight;
			}
			setHeaderTopMargin(margin);
			if (-margin >= mHeaderHeight + mFooterHeight) {
				if (mFooterState != RELEASE_TO_REFRESH) {
					mFooterState = RELEASE_TO_REFRESH;
					mFooterText.setText(R.string.pull_to_refresh_footer_release_label);
					mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
				}
			} else if (mFooterState != PULL_TO_REFRESH) {
				resetFooter();
			}
		}
	}

	private void finishPull() {
		// The margin left by the last move decides between refreshing and snapping back.
		int margin = getHeaderTopMargin();
		if (mPullState == PULL_DOWN) {
			if (margin >= 0) {
				headerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
				resetHeader();
			}
		} else if (mPullState == PULL_UP) {
			if (-margin >= mHeaderHeight + mFooterHeight) {
				footerRefreshing();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
				resetFooter();
			}
		}
		// A release that never became a pull leaves the header untouched.
		mPullState = PULL_NONE;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 holds the header fully in view while the listener works.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			// The listener runs at once, inside the touch handling; the header stays REFRESHING
			// until onHeaderRefreshComplete.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the content shifted up by exactly the footer height, so the footer stays in view.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	private void resetFooter() {
		mFooterState = PULL_TO_REFRESH;
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
		invalidate();
	}

	public void onHeaderRefreshComplete() {
		// The header margin also positions the footer, so it is left alone while a footer refresh
		// is still showing.
		if (mFooterState != REFRESHING) {
			setHeaderTopMargin(-mHeaderHeight);
		}
		resetHeader();
		// The label resource followed by the local time as month-day hour:minute.
		String time = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
		mHeaderUpdated.setText(getResources().getString(R.string.pull_to_refresh_update_time) + time);
		mHeaderUpdated.setVisibility(View.VISIBLE);
		showList();
	}

	public void onFooterRefreshComplete() {
		if (mHeaderState != REFRESHING) {
			setHeaderTopMargin(-mHeaderHeight);
		}
		resetFooter();
		showList();
	}

	/** Shows the "no data" view in place of the list. */
	public void setNodataStat() {
		View target = getTarget();
		if (mStatView == null) {
			// Created once and reused on later calls.
			mStatView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_stat, this, false);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (target != null && target.getLayoutParams() instanceof LayoutParams) {
				LayoutParams tlp = (LayoutParams) target.getLayoutParams();
				// Copies the target's height and weight so the message takes the list's place in
				// the layout.
				lp.height = tlp.height;
				lp.weight = tlp.weight;
			}
			// Just after the target, or before the footer when there is no target. addView keeps
			// it above the footer either way.
			int index = target != null ? indexOfChild(target) + 1 : indexOfChild(mFooterView);
			addView(mStatView, index, lp);
		}
		mStatView.findViewById(R.id.view_loading).setVisibility(View.GONE);
		TextView msg = (TextView) mStatView.findViewById(R.id.status_msg);
		msg.setText(R.string.loading_nodata);
		msg.setVisibility(View.VISIBLE);
		mStatView.setVisibility(View.VISIBLE);
		if (target != null) {
			// getTarget does not check visibility, so showList can find the hidden target and show
			// it again.
			target.setVisibility(View.GONE);
		}
	}

	/** Hides the "no data" view and shows the list again. */
	private void showList() {
		if (!isStatShown()) {
			return;
		}
		mStatView.setVisibility(View.GONE);
		View target = getTarget();
		if (target != null) {
			target.setVisibility(View.VISIBLE);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
