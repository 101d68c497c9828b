/*
 * Serializable holder for one user's profile. Every field is private, so the getters and setters
 * are the only access, and each reads or writes its field directly. All fields are String or int,
 * so the whole object can go through Java serialization.
 */
package com.landario.xiuai.entitys;

import java.io.Serializable;

public class UserInfo implements Serializable{
	/***
	 * user_pic 头像地址 user_nick 昵称 user_birthday
	 * 生日 user_stature 身高 user_sex 性别 user_weight 体重 user_marital 婚姻状况
	 * user_income 收入 user_native 籍贯 user_constellation 星座 user_education 学历
	 * use_interests 兴趣爱好 user_number 交友编号
	 */

	private String user_nick;
	/**
	 * Birthday and user_age are stored separately; nothing here computes one from the other.
	 */
	private String user_birthday;
	private String user_stature;
	private String user_resume;
	/**
	 * user_sex, user_isauth, user_age and is_attention are ints that read 0 until set.
	 */
	private int user_sex;
	private String user_weight;
	private String user_marital;
	/**
	 * A plain string; no image loading happens here.
	 */
	private String user_pic;
	/**
	 * Income, like stature and weight, is stored as text rather than a number.
	 */
	private String user_income;
	private String user_native;
	private String user_constellation;
	private String user_education;
	/**
	 * use_interests and user_interests are two separate fields with their own accessors; setting
	 * one leaves the other as it was.
	 */
	private String use_interests;
	private String user_number;
	private int user_isauth;
	/**
	 * A String, the same type as SearchResultBean's user_id, so values copy over without
	 * conversion.
	 */
	private String user_id;
	private String user_city;
	/**
	 * Keeps its own value apart from use_interests.
	 */
	private String user_interests;
	private String user_blood;
	/**
	 * Set only through setUser_age and never derived from user_birthday.
	 */
	private int user_age;
	private int is_attention;

	/**
	 * Returns the stored age, or 0 if it was never set.
	 */
	public int getUser_age() {
		return user_age;
	}

	public void setUser_age(int user_age) {
		this.user_age = user_age;
	}

	/**
	 * Reads user_interests, not use_interests.
	 */
	public String getUser_interests() {
		return user_interests;
	}

	public void setUser_interests(String user_interests) {
		this.user_interests = user_interests;
	}

	/**
	 * Returns 0 until setIs_attention is called.
	 */
	public int getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

	public String getUser_blood() {
		return user_blood;
	}

	public void setUser_blood(String user_blood) {
		this.user_blood = user_blood;
	}

	public String getUser_city() {
		return user_city;
	}

	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getUser_resume() {
		return user_resume;
	}

	public void setUser_resume(String user_resume) {
		this.user_resume = user_resume;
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

	public String getUser_stature() {
		return user_stature;
	}

	public void setUser_stature(String user_stature) {
		this.user_stature = user_stature;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_weight() {
		return user_weight;
	}

	public void setUser_weight(String user_weight) {
		this.user_weight = user_weight;
	}

	public String getUser_marital() {
		return user_marital;
	}

	public void setUser_marital(String user_marital) {
		this.user_marital = user_marital;
	}

	public String getUser_income() {
		return user_income;
	}

	public void setUser_income(String user_income) {
		this.user_income = user_income;
	}

	public String getUser_native() {
		return user_native;
	}

	public void setUser_native(String user_native) {
		this.user_native = user_native;
	}

	public String getUser_constellation() {
		return user_constellation;
	}

	public void setUser_constellation(String user_constellation) {
		this.user_constellation = user_constellation;
	}

	public String getUser_education() {
		return user_education;
	}

	public void setUser_education(String user_education) {
		this.user_education = user_education;
	}

	/**
	 * Reads use_interests, not user_interests.
	 */
	public String getUse_interests() {
		return use_interests;
	}

	public void setUse_interests(String use_interests) {
		this.use_interests = use_interests;
	}

	public String getUser_number() {
		return user_number;
	}

	public void setUser_number(String user_number) {
		this.user_number = user_number;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Returns 0 if it was never set.
	 */
	public int getUser_isauth() {
		return user_isauth;
	}

	public void setUser_isauth(int user_isauth) {
		this.user_isauth = user_isauth;
	}

}
