/*
 * Inflates item_popupwindows over the whole screen and hands the camera and album buttons to the
 * caller's listener, which tells them apart by view id. Cancel, and any tap outside the panel,
 * close the window.
 */
package com.landario.xiuai.photo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.landario.xiuai.R;

/**
 * 选择头像的弹窗: 拍照, 相册, 取消.
 * 包着一个PopupWindow, 只露出 showAtLocation(View,..) 和 dismiss():
 * 调用处传 findViewById(..) 的结果, PopupWindow 的 IBinder 重载会让它有歧义
 */
public class SelectPicPopupWindow {
	private PopupWindow window;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.item_popupwindows, null);
		Button camera = (Button) menuView.findViewById(R.id.item_popupwindows_camera);
		Button photo = (Button) menuView.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) menuView.findViewById(R.id.item_popupwindows_cancel);
		camera.setOnClickListener(itemsOnClick);
		photo.setOnClickListener(itemsOnClick);
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		};
		cancel.setOnClickListener(close);
		// 点按钮以外的地方关闭
		menuView.setOnClickListener(close);
		// Makes the panel consume its own taps, so they do not fall through to menuView's close
		// listener.
		menuView.findViewById(R.id.ll_popup).setClickable(true);
		// The window fills the screen, so taps outside the panel land on menuView. focusable true
		// lets it take key input such as back.
		window = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// The transparent background means only the inflated layout is visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
