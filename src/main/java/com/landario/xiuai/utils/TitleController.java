/*
 * Finds the title bar views by id once, in the given view or the activity's decor view, and offers
 * chained setters for text, images, visibility and clicks. An id missing from the layout leaves
 * its field null. Every setter skips a null view, so the same calls work on bars that lack some
 * parts.
 */
package com.landario.xiuai.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landario.xiuai.R;

/**
 * 标题栏: drives the title views layout_left (img_left), tv_title and layout_right (tv_right,
 * iv_right) of the screen or fragment view it is given.
 */
public class TitleController {
	private final View layoutLeft;
	private final ImageView imgLeft;
	private final TextView title;
	private final View layoutRight;
	private final TextView rightText;
	private final ImageView rightImg;

	public TitleController(Activity activity) {
		// The decor view covers the whole window, so the ids are found anywhere in the activity's
		// layout.
		this(activity.getWindow().getDecorView());
	}

	public TitleController(View view) {
		layoutLeft = view.findViewById(R.id.layout_left);
		imgLeft = (ImageView) view.findViewById(R.id.img_left);
		title = (TextView) view.findViewById(R.id.tv_title);
		layoutRight = view.findViewById(R.id.layout_right);
		rightText = (TextView) view.findViewById(R.id.tv_right);
		rightImg = (ImageView) view.findViewById(R.id.iv_right);
	}

	private static void show(View view, boolean shown) {
		if (view != null) {
			// GONE rather than INVISIBLE, so a hidden part gives up its space in the bar.
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	public TitleController showLImg() {
		show(imgLeft, true);
		return this;
	}

	public TitleController hideLImg() {
		show(imgLeft, false);
		return this;
	}

	public TitleController setLImg(int resId) {
		if (imgLeft != null) {
			imgLeft.setImageResource(resId);
		}
		// Setting an image also shows it, so no separate showLImg call is needed.
		return showLImg();
	}

	public TitleController setTitle(String text) {
		if (title != null) {
			title.setText(text);
		}
		return this;
	}

	public TitleController setTitle(int resId) {
		// With no title view, the empty string goes to setTitle, which then does nothing, and no
		// resource is read.
		return setTitle(title == null ? "" : title.getContext().getString(resId));
	}

	public TitleController setRText(String text) {
		if (rightText != null) {
			rightText.setText(text);
		}
		return showRText();
	}

	public TitleController setRText(int resId) {
		return setRText(rightText == null ? "" : rightText.getContext().getString(resId));
	}

	public TitleController showRText() {
		show(rightText, true);
		return this;
	}

	public TitleController hideRText() {
		show(rightText, false);
		return this;
	}

	public TitleController setRImg(int resId) {
		if (rightImg != null) {
			rightImg.setImageResource(resId);
		}
		show(rightImg, true);
		return this;
	}

	public TitleController hideRImg() {
		show(rightImg, false);
		return this;
	}

	/**
	 * Listeners go on the whole left and right layouts, so taps anywhere in them count, not only
	 * on the image or text.
	 */
	public TitleController setLClick(View.OnClickListener listener) {
		if (layoutLeft != null) {
			layoutLeft.setOnClickListener(listener);
		}
		return this;
	}

	public TitleController setRClick(View.OnClickListener listener) {
		if (layoutRight != null) {
			layoutRight.setOnClickListener(listener);
		}
		return this;
	}
}
