/*
 * Holds one message in a letter thread: the sender's id and picture, the content and time, and an
 * is_myself flag.
 */
package com.landario.xiuai.entitys;

/**
 * 信件详情里的一条信
 */
public class LoveMailBoxContent {
	private String message_id;
	private String user_id;
	private String user_pic;
	private String message_content;
	private String message_time;
	/**
	 * An int flag rather than a boolean; it reads 0 when never set.
	 */
	private int is_myself;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_time() {
		return message_time;
	}

	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}

	public int getIs_myself() {
		return is_myself;
	}

	public void setIs_myself(int is_myself) {
		this.is_myself = is_myself;
	}
}
