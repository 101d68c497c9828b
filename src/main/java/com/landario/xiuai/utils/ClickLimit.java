/*
 * Rate-limits clicks with one static timestamp shared by every caller: a click is allowed only if
 * more than time ms have passed since the last allowed one.
 */
package com.landario.xiuai.utils;

public class ClickLimit {

	private static long lastClickTime = 0;

	/**
	 * 
	 * @return 按钮是否能被点击
	 */
	public static boolean canClick() {
		return canClick(300);
	}

	/**
	 * 
	 * @return 按钮是否能被点击
	 */
	public static boolean canClick(int time) {
		boolean result = true;
		if (System.currentTimeMillis() - lastClickTime > time) {
			result = true;
			// Only allowed clicks move the timestamp. For example, with the last click at 1000 and
			// time 300, a click at 1250 is refused and a click at 1301 passes.
			lastClickTime = System.currentTimeMillis();
		} else {
			result = false;
		}
		return result;
	}

}
