/*
 * Holds one comment on a post in flat form. Threading is carried by pid and recipient rather than
 * by nesting, so replies sit beside top-level comments in one list.
 */
package com.landario.xiuai.entitys;

/**
 * 帖子评论，pid 为空或 "0" 时是顶层评论
 */
public class CityFriendPostComments {
	/**
	 * pid is a string, so the top-level test must compare text, not numbers.
	 */
	private String pid;
	private String user_id;
	private String user_pic;
	private String user_nick;
	/**
	 * user_sex is the only int field; age and stature are kept as strings.
	 */
	private int user_sex;
	private String user_age;
	private String user_stature;
	/**
	 * recipient names the person a reply answers, kept as a string.
	 */
	private String recipient;
	private String comment_time;
	private String comment_text;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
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

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_age() {
		return user_age;
	}

	public void setUser_age(String user_age) {
		this.user_age = user_age;
	}

	public String getUser_stature() {
		return user_stature;
	}

	public void setUser_stature(String user_stature) {
		this.user_stature = user_stature;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getComment_text() {
		return comment_text;
	}

	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}
}
