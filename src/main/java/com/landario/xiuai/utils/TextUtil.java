/*
 * Checks whether a string is blank, with null or whitespace-only counting as blank, and whether it
 * is a mobile number.
 */
package com.landario.xiuai.utils;

import java.util.regex.Pattern;

/**
 * 字符串检查
 */
public class TextUtil {
	/**
	 * Exactly 11 digits: 1, then 3–9, then nine more. Spaces or a country prefix fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	// 手机号: 11 digits starting with 1
	public static boolean isMobileNumber(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isPhoneNumber(String number) {
		return isMobileNumber(number);
	}
}
