/*
 * Plain data holder for one party's detail fields, all public and paired with getters and setters
 * that read and write them directly.
 */
package com.landario.xiuai.entitys;

public class CityFriendPartyDetailBean {
	/**
	 * A String here, unlike the int meet_id of CityFriendPartyBean, so moving a value between the
	 * two needs a conversion.
	 */
	public String meet_id;
	public String title;
	public String user_pic;
	public String meetType;
	public String pay_type;
	public String link_man;
	public String telphone;
	/**
	 * Kept as a string, so any arithmetic on it needs parsing first.
	 */
	public String person_num;
	public String meet_sex;
	public String address;
	/**
	 * Both times are stored as received strings, with no parsing.
	 */
	public String meet_time;
	public String end_time;
	/**
	 * The three counters are Integer objects, so they stay null until set rather than 0; unboxing
	 * a null one into an int throws NullPointerException.
	 */
	public Integer browsernum;
	public Integer comments;
	public Integer praise_num;
	public String meet_detail;

	public String getMeet_id() {
		return meet_id;
	}

	public void setMeet_id(String meet_id) {
		this.meet_id = meet_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This class has only meetType, with no meet_type field beside it as in CityFriendPartyBean.
	 */
	public String getMeetType() {
		return meetType;
	}

	public void setMeetType(String meetType) {
		this.meetType = meetType;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getPerson_num() {
		return person_num;
	}

	public void setPerson_num(String person_num) {
		this.person_num = person_num;
	}

	public String getMeet_sex() {
		return meet_sex;
	}

	public void setMeet_sex(String meet_sex) {
		this.meet_sex = meet_sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMeet_time() {
		return meet_time;
	}

	public void setMeet_time(String meet_time) {
		this.meet_time = meet_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Returns the Integer as stored, which may be null.
	 */
	public Integer getBrowsernum() {
		return browsernum;
	}

	public void setBrowsernum(Integer browsernum) {
		this.browsernum = browsernum;
	}

	public Integer getComments() {
		return comments;
	}

	public void setComments(Integer comments) {
		this.comments = comments;
	}

	public Integer getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(Integer praise_num) {
		// Stores the given reference, including null.
		this.praise_num = praise_num;
	}

	public String getMeet_detail() {
		return meet_detail;
	}

	public void setMeet_detail(String meet_detail) {
		this.meet_detail = meet_detail;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
