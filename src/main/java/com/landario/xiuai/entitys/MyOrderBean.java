/*
 * Holds one order summary: the order id and number, time, status text, payment type and total,
 * plus the picture, name, count and attributes of its goods.
 */
package com.landario.xiuai.entitys;

/**
 * 我的订单
 */
public class MyOrderBean {
	/**
	 * order_id and order_no are separate strings, and nothing here ties one to the other.
	 */
	private String order_id;
	private String order_no;
	private String order_time;
	private String order_type;
	/**
	 * pay_type is the only int field and reads 0 when not set.
	 */
	private int pay_type;
	private String order_price;
	private String good_pic;
	private String goods_name;
	private String good_num;
	/**
	 * good_attr is a single string, unlike GoodsInfo, which keeps colour and size apart.
	 */
	private String good_attr;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getGood_pic() {
		return good_pic;
	}

	public void setGood_pic(String good_pic) {
		this.good_pic = good_pic;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
	}

	public String getGood_attr() {
		return good_attr;
	}

	public void setGood_attr(String good_attr) {
		this.good_attr = good_attr;
	}
}
