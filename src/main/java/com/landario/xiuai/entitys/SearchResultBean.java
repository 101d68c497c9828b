/*
 * Plain data holder for one search result row; fields are public, and each has a getter and setter
 * that reads or writes it directly.
 */
package com.landario.xiuai.entitys;

/**
 * 交友搜索结果
 * 
 * 
 */
public class SearchResultBean {
	public String user_pic;
	public String user_nick;
	/**
	 * Only the birthday is kept; unlike UserInfo there is no age field.
	 */
	public String user_birthday;
	/**
	 * user_sex and is_attention are ints that read 0 until set; this class gives no meaning to
	 * their values.
	 */
	public int user_sex;
	/**
	 * Stature and weight are kept as text, so comparisons need parsing.
	 */
	public String user_stature;
	public String user_weight;
	public String user_base;
	/**
	 * A String, the same type as UserInfo's user_id.
	 */
	public String user_id;
	public int is_attention;
	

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

	public String getUser_birthday() {
		return user_birthday;
	}

	public void setUser_birthday(String user_birthday) {
		this.user_birthday = user_birthday;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_stature() {
		return user_stature;
	}

	public void setUser_stature(String user_stature) {
		this.user_stature = user_stature;
	}

	public String getUser_weight() {
		return user_weight;
	}

	public void setUser_weight(String user_weight) {
		this.user_weight = user_weight;
	}

	public String getUser_base() {
		return user_base;
	}

	public void setUser_base(String user_base) {
		this.user_base = user_base;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public int getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}
}
