/*
 * Turns the raw NetAccessListener arguments into a yes or no for callers, and shows a message
 * through T for each kind of failure.
 */
package com.landario.xiuai.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.utils.T;

/**
 * Judges a server reply {"status":1|0,"message":"...",...}: status 1 is success; otherwise the
 * message is shown.
 */
public class NetResult {

	public static boolean isSuccess(Context context, boolean success, String object, VolleyError error) {
		// A failed transport and a null body are both reported as 网络连接失败. The VolleyError itself
		// is never read.
		if (!success || object == null) {
			T.showMessage(context, "网络连接失败");
			return false;
		}
		JSONObject job;
		try {
			// Both a parse exception and a null result from parseObject end as 数据异常.
			job = JSON.parseObject(object);
		} catch (Exception e) {
			job = null;
		}
		if (job == null) {
			T.showMessage(context, "数据异常");
			return false;
		}
		// getIntValue gives 0 when status is missing, so a reply without status counts as a
		// failure.
		if (job.getIntValue("status") == 1) {
			return true;
		}
		String msg = job.getString("message");
		if (msg != null && msg.length() > 0) {
			T.showMessage(context, msg);
		}
		return false;
	}

	// never null
	public static String getMsg(String object) {
		// Any exception, including the one from calling getString on a null parse result, yields
		// empty text.
		try {
			String msg = JSON.parseObject(object).getString("message");
			return msg == null ? "" : msg;
		} catch (Exception e) {
			return "";
		}
	}
}
