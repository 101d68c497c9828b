/*
 * Holds one delivery address as seven strings: contact, phone, province, city, area, street detail
 * and postal code.
 */
package com.landario.xiuai.entitys;

/**
 * 收货地址
 */
public class MallAddAddressBean {
	private String link_man;
	/**
	 * The spelling telphone is kept as written, and the getter and setter names follow it.
	 */
	private String telphone;
	/**
	 * province, city and area hold names as strings, with no check here that they belong together.
	 */
	private String province;
	private String city;
	private String area;
	private String address_detail;
	private String zip_code;

	public String getLink_man() {
		return link_man;
	}

	public void setLink_man(String link_man) {
		this.link_man = link_man;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}
}
