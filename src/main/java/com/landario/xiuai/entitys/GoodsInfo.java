/*
 * Holds one line of an order as OrderInfoAdapter shows it: picture, name, colour and size,
 * quantity and price.
 */
package com.landario.xiuai.entitys;

/**
 * 订单详情里的商品
 */
public class GoodsInfo {
	private String good_id;
	private String good_name;
	private String good_pic;
	private String color_name;
	private String size_name;
	/**
	 * Kept as a string and printed as is after "x".
	 */
	private String good_num;
	/**
	 * A double, so OrderInfoAdapter can format it to two decimals. It defaults to 0.0, which shows
	 * as "￥0.00".
	 */
	private double preferential_price;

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

	public String getColor_name() {
		return color_name;
	}

	public void setColor_name(String color_name) {
		this.color_name = color_name;
	}

	public String getSize_name() {
		return size_name;
	}

	public void setSize_name(String size_name) {
		this.size_name = size_name;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	public double getPreferential_price() {
		return preferential_price;
	}

	public void setPreferential_price(double preferential_price) {
		this.preferential_price = preferential_price;
	}
}
