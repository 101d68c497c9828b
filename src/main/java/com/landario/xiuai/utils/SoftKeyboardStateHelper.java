/*
 * Registers itself for a root view's layout passes. After each pass it compares the root height
 * with the visible window frame to decide whether the soft keyboard is shown. It remembers the
 * last decision and notifies the added listeners only when that changes.
 */
package com.landario.xiuai.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的弹出和收起: 比较根布局可见区域的高度
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		this.activityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		// 窗口中可见的部分
		activityRootView.getWindowVisibleDisplayFrame(r);
		// Example: a 2000 px root with a 1200 px visible frame gives 800, above the 500 threshold,
		// so listeners hear the keyboard opened at 800 px.
		final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// 高度差超过四分之一屏幕当作键盘弹出
		final int threshold = activityRootView.getRootView().getHeight() / 4;
		// The flag makes each change fire once. A difference exactly equal to the threshold
		// changes nothing.
		if (!isSoftKeyboardOpened && heightDiff > threshold) {
			isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
		} else if (isSoftKeyboardOpened && heightDiff < threshold) {
			isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed();
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}

	private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
		for (SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardOpened(keyboardHeightInPx);
			}
		}
	}

	private void notifyOnSoftKeyboardClosed() {
		for (SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardClosed();
			}
		}
	}
}
