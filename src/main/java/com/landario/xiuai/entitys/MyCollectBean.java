/*
 * Holds one favourite item with the same six fields as MallGoodListBean, except that every field
 * here is a string.
 */
package com.landario.xiuai.entitys;

/**
 * 我的收藏
 */
public class MyCollectBean {
	private String good_id;
	private String good_name;
	private String good_pic;
	private String good_price;
	/**
	 * A string here, so it must be parsed before it can be formatted with DecimalFormat, unlike
	 * the double in MallGoodListBean.
	 */
	private String preferential_price;
	private String sales_num;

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

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getPreferential_price() {
		return preferential_price;
	}

	public void setPreferential_price(String preferential_price) {
		this.preferential_price = preferential_price;
	}

	public String getSales_num() {
		return sales_num;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}
}
