/*
 * Measures the list at the full height of all its rows, so an enclosing scroll container does the
 * scrolling.
 */
package com.landario.xiuai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 不滚动的ExpandableListView: 显示全部行, 放在ScrollView里用
 */
public class NOScrollExpandListView extends ExpandableListView {

	public NOScrollExpandListView(Context context) {
		super(context);
	}

	public NOScrollExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NOScrollExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec hold the mode, so shifting by 2 gives the largest size
		// that fits. AT_MOST lets the list take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
