/*
 * Data holder for one reply under a party comment: who wrote it, whom it answers, and the text.
 */
package com.landario.xiuai.entitys;

/**
 * 聚会评论下的回复
 */
public class CityFriendPartyCommentList {
	/**
	 * Reads 0 when never set.
	 */
	private int message_id;
	private String user_id;
	private String user_nick;
	/**
	 * The party being replied to, kept as a string.
	 */
	private String recipient;
	private String comment_text;

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_nick() {
		return user_nick;
	}

	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getComment_text() {
		return comment_text;
	}

	public void setComment_text(String comment_text) {
		this.comment_text = comment_text;
	}
}
