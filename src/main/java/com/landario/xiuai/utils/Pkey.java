/*
 * Constant key names for stored settings, so every reader and writer of a value uses one string.
 */
package com.landario.xiuai.utils;

/**
 * 偏好设置的键
 */
public class Pkey {
	public static final String CITY = "city";
	public static final String district = "district";
	public static final String Latitude = "latitude";
	public static final String Longitude = "longitude";
	// 第一次设置隐私密码
	public static final String IsFirstSetPsw = "isFirstSetPsw";
}
