/*
 * Adds pull-to-refresh and load-more to a ListView using two extra rows. The header row's inner
 * content height grows as the user pulls down at the top. The footer row's inner bottom margin
 * grows as the user pulls up at the bottom. onTouchEvent feeds each move's damped distance into
 * these sizes and, on release, decides whether to call onRefresh or onLoadMore. The
 * mPullRefreshing and mPullLoading flags hold those states until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.landario.xiuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landario.xiuai.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The header is always one header row, so data index = position - 1.
 */
public class XListView extends ListView {

	// header / footer states
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// drag resistance
	private static final float OFFSET_RADIO = 1.8f;
	// footer pull distance (dp) needed to load more
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * −1 means no previous y. It is set on down, cleared on up or cancel, and seeded by the first
	 * event when a down never arrived here.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// header
	private View mHeaderView;
	private LinearLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a triggered refresh until stopRefresh; it keeps the header fully open with its
	 * loading label.
	 */
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Off until setPullLoadEnable(true); the footer content stays hidden until then.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Stops a second copy of the footer row when setAdapter is called again.
	 */
	private boolean mFooterAdded = false;
	/**
	 * 50 dp in pixels, e.g. 100 px at density 2.
	 */
	private int mLoadMoreDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);

		// header: the content's height is the visible part of the header
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// The content's layout height is the fully open height. A non-positive value means it
		// sizes to its content, so it is measured instead.
		mHeaderHeight = lp.height;
		if (mHeaderHeight <= 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderHeight = mHeaderContent.getMeasuredHeight();
		}
		// The header starts collapsed; the same height field later shows how far it is pulled.
		setHeaderVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
		// Added in the constructor before any setAdapter call, and not selectable, so it is always
		// row 0.
		addHeaderView(mHeaderView, null, false);

		// footer: added in setAdapter
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footer must be the last row, add it once
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before the adapter is set so it becomes the last row.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header content's current height and only hides what is drawn.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Clears any load in progress, so re-enabling starts from NORMAL.
			mPullLoading = false;
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		} else {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			// tap the footer to load more
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through startLoadMore, so a tap during a load does not start another.
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header at once, with no animation.
		setHeaderVisibleHeight(0);
		setHeaderState(STATE_NORMAL);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		setFooterBottomMargin(0);
		setFooterState(STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			// The header takes priority: once it is partly open, upward moves shrink it again. The
			// footer grows only while no load runs.
			if (mEnablePullRefresh && isAtTop()
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// pulling down at the top
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && isAtBottom()
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// pulling up at the bottom
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			releaseHeader();
			releaseFooter();
			break;
		default:
			break;
		}
		// The ListView still handles every event, so it scrolls and clicks as usual alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// Row 0 is the header row, so this holds whenever the header row is on screen.
		return getFirstVisiblePosition() == 0;
	}

	private boolean isAtBottom() {
		// The count includes the header and footer rows, so this holds when the footer row is
		// showing.
		return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	private void releaseHeader() {
		int height = getHeaderVisibleHeight();
		if (height <= 0) {
			return;
		}
		// Example with a 120 px header: releasing at 150 starts a refresh and snaps to 120;
		// releasing at 80 collapses it.
		if (mEnablePullRefresh && !mPullRefreshing && height >= mHeaderHeight) {
			mPullRefreshing = true;
			setHeaderState(STATE_LOADING);
			setHeaderVisibleHeight(mHeaderHeight);
			if (mListViewListener != null) {
				mListViewListener.onRefresh();
			}
		} else if (mPullRefreshing) {
			// keep the loading header fully shown
			setHeaderVisibleHeight(mHeaderHeight);
		} else {
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	private void releaseFooter() {
		if (getFooterBottomMargin() <= 0) {
			return;
		}
		// The margin is cleared in both branches; reaching mLoadMoreDelta at release is what
		// starts the load.
		if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() >= mLoadMoreDelta) {
			setFooterBottomMargin(0);
			startLoadMore();
		} else {
			setFooterBottomMargin(0);
			// A load already running keeps its loading label.
			if (!mPullLoading) {
				setFooterState(STATE_NORMAL);
			}
		}
	}

	private void startLoadMore() {
		// Shared by pull and tap, so onLoadMore runs once until stopLoadMore or setPullLoadEnable
		// clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Example: a 90 px move adds 90 / 1.8 = 50 px. Fractions are dropped, so a 1 px move adds
		// nothing. setSelection(0) keeps the growing header row on screen.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing, the loading label stays however far the header is dragged.
			setHeaderState(getHeaderVisibleHeight() >= mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// keep the header in view
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		// Reached only while no load runs, so the loading label is never overwritten here.
		setFooterState(getFooterBottomMargin() >= mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to 0, so pushing up past closed keeps the header collapsed.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		// The cast requires the footer content's parent to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(state == STATE_READY
					? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/** Callbacks for pull refresh and load more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
