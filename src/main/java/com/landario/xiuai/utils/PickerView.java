/*
 * Draws a vertical list of strings centred on the selected item and lets the user drag it to
 * change the selection. onSizeChanged derives the text sizes from the view height. onDraw places
 * each item at a multiple of the item spacing plus the live drag offset mMoveLen. drawText shrinks
 * and fades items along a parabola. doMove turns the accumulated offset into selection steps, and
 * lifting the finger drops the leftover offset so the selection snaps back to the centre.
 */
package com.landario.xiuai.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: 中间一项为选中项, 上下拖动切换
 */
public class PickerView extends View {
	/** 两项之间的距离是最小字号的倍数 */
	private static final float MARGIN_ALPHA = 2.8f;
	private static final int TEXT_COLOR = 0xff333333;

	/**
	 * Holds the caller's list itself, because setData stores it without copying.
	 */
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize = 40;
	private float mMinTextSize = 20;
	private float mMaxTextAlpha = 255;
	private float mMinTextAlpha = 120;
	private int mViewHeight;
	private int mViewWidth;
	/**
	 * Y of the previous touch event, so each move passes only the distance since the last one.
	 */
	private float mLastDownY;
	/** 拖动的距离 */
	private float mMoveLen = 0;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	/**
	 * 设置数据, 选中第一项
	 */
	public void setData(List<String> datas) {
		mDataList = datas == null ? new ArrayList<String>() : datas;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 当前选中的一项
	 */
	public String getData() {
		if (mDataList.isEmpty()) {
			return "";
		}
		return mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the height DensityUtil.dip2px gives for 160. resolveSize keeps it unless the
		// parent fixes the height or caps it lower.
		int height = resolveSize(DensityUtil.dip2px(getContext(), 160), heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
		// 字号随控件高度变化
		mMaxTextSize = mViewHeight / 6.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		// 选中项
		drawText(canvas, mCurrentSelected, 0);
		// 上面的项
		for (int i = 1; mCurrentSelected - i >= 0; i++) {
			drawText(canvas, mCurrentSelected - i, -i);
		}
		// 下面的项
		for (int i = 1; mCurrentSelected + i < mDataList.size(); i++) {
			drawText(canvas, mCurrentSelected + i, i);
		}
	}

	/**
	 * offset: 与选中项相隔的项数, 上为负
	 */
	private void drawText(Canvas canvas, int index, int offset) {
		float d = MARGIN_ALPHA * mMinTextSize * offset + mMoveLen;
		// Scale falls to 0 at a quarter of the height, 150 px for a 600 px view. The neighbour at
		// 140 px gets 1 − (140/150)² ≈ 0.13, giving size about 56 and alpha about 137. Items two
		// steps away, at 280 px, are skipped.
		float scale = parabola(mViewHeight / 4.0f, d);
		if (scale <= 0) {
			return;
		}
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setColor(TEXT_COLOR);
		mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
		float x = mViewWidth / 2.0f;
		float y = mViewHeight / 2.0f + d;
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// top is negative and bottom positive, so subtracting their midpoint puts the glyphs'
		// vertical centre on y.
		float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
		canvas.drawText(mDataList.get(index), x, baseline, mPaint);
	}

	/**
	 * 抛物线: 离中间越远越小, zero 处为0
	 */
	private float parabola(float zero, float x) {
		if (zero <= 0) {
			return 0;
		}
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over a drag that starts here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doMove(event.getY() - mLastDownY);
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后回到选中项的位置
			mMoveLen = 0;
			invalidate();
			break;
		}
		// Returning true for every action keeps the move and up events coming to this view.
		return true;
	}

	private void doMove(float dy) {
		// Example with space 140: an offset of 80 passes 70, so the previous item is selected and
		// the offset becomes −60, keeping the drawing continuous.
		float space = MARGIN_ALPHA * mMinTextSize;
		mMoveLen += dy;
		if (space <= 0 || mDataList.isEmpty()) {
			mMoveLen = 0;
			return;
		}
		// 向下拖动: 上一项移到中间
		while (mMoveLen > space / 2) {
			if (mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= space;
			} else {
				// At the first item the offset is held at half a space, so dragging further has no
				// effect.
				mMoveLen = space / 2;
				break;
			}
		}
		// 向上拖动: 下一项移到中间
		while (mMoveLen < -space / 2) {
			if (mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += space;
			} else {
				mMoveLen = -space / 2;
				break;
			}
		}
		invalidate();
	}
}
