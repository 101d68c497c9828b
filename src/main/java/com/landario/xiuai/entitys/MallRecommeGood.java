/*
 * Holds one recommended item on a goods detail page: just the id, name and picture, all strings,
 * with no price.
 */
package com.landario.xiuai.entitys;

/**
 * 商品详情里的推荐商品
 */
public class MallRecommeGood {
	private String good_id;
	private String good_name;
	private String good_pic;

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGood_pic() {
		return good_pic;
	}

	public void setGood_pic(String good_pic) {
		this.good_pic = good_pic;
	}
}
