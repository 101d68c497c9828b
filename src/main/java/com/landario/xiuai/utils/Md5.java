/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the hex text.
 */
package com.landario.xiuai.utils;

import java.security.MessageDigest;

/**
 * MD5, as 32 lower-case hex digits.
 */
public class Md5 {
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a signed byte into 0 to 255, so -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
