/*
 * Plain data holder for one settlement line: image id, present, norms, amount and price, all
 * public strings with matching accessors.
 */
package com.landario.xiuai.entitys;

public class MallSettleBean {
	public String imgId;
	public String present;
	public String norms;
	/**
	 * Amount and price are strings, so any total needs parsing before arithmetic.
	 */
	public String amount;
	public String price;
	
	
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getPresent() {
		return present;
	}
	public void setPresent(String present) {
		this.present = present;
	}
	public String getNorms() {
		return norms;
	}
	public void setNorms(String norms) {
		this.norms = norms;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
