/*
 * Carries one city-friend post as plain fields: the poster's picture, title, sex, age and stature;
 * when and where it was posted; the distance and view count; and the text and picture list. The
 * fields are filled and read only through the accessors.
 */
package com.landario.xiuai.entitys;

import java.util.List;

/**
 * 同城交友帖子
 */
public class CityFriendCFBean {
	private String msg_id;
	private String user_pic;
	private String user_title;
	private String add_time;
	/**
	 * user_sex is an int code, and this class gives its values no meaning.
	 */
	private int user_sex;
	private String user_age;
	private String user_stature;
	private String district;
	/**
	 * distance and browsernum are ints that read 0 when never set, so an unset value looks the
	 * same as a real 0.
	 */
	private int distance;
	private int browsernum;
	private String content;
	/**
	 * Null until it is set. getPics returns the stored list itself, so changes made through it
	 * change this post.
	 */
	private List<String> pics;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getUser_title() {
		return user_title;
	}

	public void setUser_title(String user_title) {
		this.user_title = user_title;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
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

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getBrowsernum() {
		return browsernum;
	}

	public void setBrowsernum(int browsernum) {
		this.browsernum = browsernum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPics() {
		return pics;
	}

	/**
	 * The reference is stored as given; no copy is made.
	 */
	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
