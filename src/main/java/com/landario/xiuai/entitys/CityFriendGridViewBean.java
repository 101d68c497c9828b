/*
 * Holds one pics string, readable through the public field or the accessors.
 */
package com.landario.xiuai.entitys;

public class CityFriendGridViewBean {
	public String pics;

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
}
