// Stand-in for the Umeng Update SDK's UpdateResponse, written for this project.
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
