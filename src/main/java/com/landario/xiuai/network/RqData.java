/*
 * Holds one request: its URL, body and header maps, method code, and an id that starts at 0.
 */
package com.landario.xiuai.network;

import java.util.Map;

class RqData {

	public String url;
	public Map postdata;
	public int method;
	public Map headdata;
	public int id = 0;
}
