/*
 * Yes/no confirmation dialog built from the attention_delete layout, with a message and two text
 * buttons. show calls super.show first, because the views are looked up only in onCreate, which
 * runs on the first show. Only after that does it fill in the message, labels and click handlers.
 * Any button given a null listener falls back to one that only dismisses.
 */
package com.landario.xiuai.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landario.xiuai.R;

public class YNDialog extends Dialog {

	/**
	 * False unless the Activity constructor sets it; dismiss reads it.
	 */
	private boolean closewhenDismiss;
	/**
	 * These view fields stay null until onCreate runs. The text setters below need the dialog to
	 * have been shown at least once.
	 */
	private TextView content;
	private TextView btnCancel;
	private TextView btnSure;
	private Context mContext;

	public YNDialog(Context context) {
		super(context, R.style.dialog_default);
		mContext = context;
	}
	public YNDialog(Activity context , boolean closewhenDismiss) {
		super(context, R.style.dialog_default);
		mContext = context;
		this.closewhenDismiss = closewhenDismiss;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_delete);
		// Sets the window width to 90% of the display width; for example, a 1080-pixel-wide
		// display gives (int) 972.0 = 972.
		WindowManager m = ((Activity) mContext).getWindowManager();
		DisplayMetrics d = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(d);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.widthPixels * 0.9);
		content = (TextView) findViewById(R.id.content);
		btnCancel = (TextView) findViewById(R.id.cancel);
		btnSure = (TextView) findViewById(R.id.del);
	}

	public void setLeftTxt(String text) {
		btnCancel.setText(text);
	}

	public void setRightTxt(String text) {
		btnSure.setText(text);
	}

	public void setPromptMessage(String text) {
		content.setText(text);
	}

	public void setCancelButtonListener(android.view.View.OnClickListener listener) {
		// A supplied listener replaces any earlier one. With null, the button only dismisses,
		// which can also finish the Activity. Before onCreate the button is null, so nothing is
		// attached.
		if (btnCancel != null && listener != null) {
			btnCancel.setOnClickListener(listener);
		} else if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public void dismiss() {
		super.dismiss();
		// With closewhenDismiss set, dismissing also finishes the host Activity, including from the
		// fallback button handlers.
		if (closewhenDismiss){
			if(mContext instanceof Activity){
				((Activity) mContext).finish();
			}
		}
	}

	public void setSureButtonListener(android.view.View.OnClickListener listener) {
		if (btnSure != null && listener != null) {
			btnSure.setOnClickListener(listener);
		} else if (btnSure != null) {
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public void show(String content, String leftBottonTxt, String rightBottomTxt, View.OnClickListener adoptListener, View.OnClickListener rejectListener) {
		// Returns without showing when there is no context or the host Activity is already
		// finishing.
		if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
			return;
		}

		super.show();
		// Not cancelable, so back presses and outside touches do not close it; only the buttons or
		// an explicit dismiss do.
		setCancelable(false);
		setPromptMessage(content);
		setLeftTxt(leftBottonTxt);
		setRightTxt(rightBottomTxt);
		// The first listener goes to the left (cancel) button and the second to the right (sure)
		// button.
		setCancelButtonListener(adoptListener);
		setSureButtonListener(rejectListener);
	}

}
