/*
 * Measures the grid at the full height of its rows, and can report taps that land on no item to a
 * listener.
 */
package com.landario.xiuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的GridView: 显示全部行, 用在列表的条目里
 */
public class NOScrollGridView extends GridView {
	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public interface OnTouchInvalidPositionListener {
		/**
		 * 点在没有图片的空白处; 返回true表示已处理
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	public NOScrollGridView(Context context) {
		super(context);
	}

	public NOScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NOScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, and AT_MOST lets the
		// grid grow to all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchInvalidPosListener == null) {
			return super.onTouchEvent(event);
		}
		if (!isEnabled()) {
			// As in the platform View rule, a disabled view still consumes touches when it is
			// clickable.
			return isClickable() || isLongClickable();
		}
		final int motionPosition = pointToPosition((int) event.getX(), (int) event.getY());
		if (motionPosition == INVALID_POSITION) {
			// The base class still receives the event. Returning true for down and move keeps the
			// gesture coming here, and on up the listener's answer becomes the result.
			super.onTouchEvent(event);
			// 抬起时交给监听者处理
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				return mTouchInvalidPosListener.onTouchInvalidPosition(event.getActionMasked());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
