/*
 * Builds the server root address used for both requests and pictures; the system property is read
 * on every call, so a later change takes effect on the next call.
 */
package com.landario.xiuai;

/**
 * 服务器地址: the root comes from the system property "xiuai.server" and defaults to this
 * machine. It always ends with "/", as Urls needs.
 */
public class Constant {
	public static final String DEFAULT_ROOT = "http://127.0.0.1:8077/";

	public static String GetWebRoot() {
		String root = System.getProperty("xiuai.server", DEFAULT_ROOT);
		return root.endsWith("/") ? root : root + "/";
	}

	// 图片地址: pictures are served by the same server
	public static String GetWebImageRoot() {
		return GetWebRoot();
	}
}
