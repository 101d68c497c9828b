/*
 * Holds one followed user: the id, display name and picture, all strings set and read through
 * plain accessors.
 */
package com.landario.xiuai.entitys;

/**
 * 我的关注
 */
public class MyFragmentAttentionBean {
	private String user_id;
	private String user_name;
	private String user_pic;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
