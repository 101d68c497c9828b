/*
 * A browsing-history record. Every value is kept as a string, including the prices and the date;
 * the only exception is the int id.
 */
package com.landario.xiuai.entitys;

/**
 * 浏览记录，存在本地数据库（FinalDb），id 为自增主键
 */
public class GoodInfo {
	/**
	 * Reads 0 until the database assigns a value.
	 */
	private int id;
	private String goodId;
	private String goodName;
	private String goodSum;
	private String goodPrice;
	/**
	 * Both prices are strings here, unlike GoodsInfo and MallGoodListBean, which hold
	 * preferential_price as a double.
	 */
	private String preferential_price;
	private String img;
	/**
	 * A plain string; this class enforces no date format.
	 */
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodSum() {
		return goodSum;
	}

	public void setGoodSum(String goodSum) {
		this.goodSum = goodSum;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getPreferential_price() {
		return preferential_price;
	}

	public void setPreferential_price(String preferential_price) {
		this.preferential_price = preferential_price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
