/*
 * Holds one order's details as plain get/set properties for the order number, time, contact,
 * phone, address, type, payment type, privilege, price and remark. Each getter returns exactly
 * what its setter stored, with no checks or conversion.
 */
package com.landario.xiuai.entitys;

/**
 * 订单详情
 */
public class OrderDetailBean {
	private String order_no;
	private String order_time;
	private String link_man;
	private String telephone;
	private String address;
	private String order_type;
	/**
	 * This is the only numeric field. Its int default is 0 until setPay_type is called.
	 */
	private int pay_type;
	private String privilege;
	private String order_price;
	private String remark;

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

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
