/*
 * Data holder for one banner entry. Its two string fields are read and written only through
 * getters and setters.
 */
package com.landario.xiuai.entitys;

/**
 * 广告图：id 为纯数字时是分类 id，否则是网页地址
 */
public class Banner {
	private String id;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
