/*
 * A subclass that adds nothing, giving a second grid its own adapter type with the same behaviour.
 */
package com.landario.xiuai.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 同城交友列表行里的图片宫格，与 MyGridViewAdapter 相同。
 */
public class MyGridViewAdapter2 extends MyGridViewAdapter {

	public MyGridViewAdapter2(Activity mActivity, ArrayList<String> list) {
		super(mActivity, list);
	}
}
