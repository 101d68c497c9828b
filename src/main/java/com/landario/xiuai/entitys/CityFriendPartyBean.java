/*
 * Plain data holder for one party list entry; every field is public, so direct field access and
 * the getters and setters read and write the same values.
 */
package com.landario.xiuai.entitys;

public class CityFriendPartyBean {
	/**
	 * Reads 0 until set, as browsernum does.
	 */
	public int meet_id;
	public String title;
	public String user_pic;
	public String meetType;
	/**
	 * meetType and meet_type are independent fields with their own accessors; setting one leaves
	 * the other unchanged.
	 */
	public String meet_type;
	public String link_man;
	public String address;
	public int browsernum;
	/**
	 * Kept as a raw string; nothing here parses it.
	 */
	public String end_time;

	public int getMeet_id() {
		return meet_id;
	}

	public void setMeet_id(int meet_id) {
		this.meet_id = meet_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getMeetType() {
		return meetType;
	}

	public void setMeetType(String meetType) {
		this.meetType = meetType;
	}

	public String getMeet_type() {
		return meet_type;
	}

	public void setMeet_type(String meet_type) {
		this.meet_type = meet_type;
	}

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getBrowsernum() {
		return browsernum;
	}

	public void setBrowsernum(int browsernum) {
		this.browsernum = browsernum;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
