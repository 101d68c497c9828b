/*
 * Holds one top-level party comment with its author details, time and text. The replies are nested
 * as a list of CityFriendPartyCommentList, which gives a two-level comment tree.
 */
package com.landario.xiuai.entitys;

import java.util.ArrayList;

/**
 * 聚会评论，comment_replies 为它的回复
 */
public class CityFriendPartyComments {
	private int message_id;
	/**
	 * user_id is an int here, while the reply type stores user_id as a String, so comparing the
	 * two needs a conversion.
	 */
	private int user_id;
	private String user_pic;
	private String user_nick;
	private int user_sex;
	private String user_age;
	private String comment_time;
	private String comment_text;
	/**
	 * Null when no replies have been set. The getter returns the same list, not a copy.
	 */
	private ArrayList<CityFriendPartyCommentList> comment_replies;

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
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

	public ArrayList<CityFriendPartyCommentList> getComment_replies() {
		return comment_replies;
	}

	public void setComment_replies(ArrayList<CityFriendPartyCommentList> comment_replies) {
		this.comment_replies = comment_replies;
	}
}
