/*
 * Plain data holder for one shopping cart row; every field except inventory is public, and each
 * has a getter and setter that reads or writes it directly.
 */
package com.landario.xiuai.entitys;

public class MallShoppingCarBean {
	public int car_id;
	public int good_id;
	public String good_name;
	/**
	 * The price is kept as a string, while sum_price is a double.
	 */
	public String preferential_price;
	/**
	 * good_num (String) and goods_num (int) are separate fields; nothing here keeps them in step.
	 */
	public String good_num;
	public int goods_num;
	public String good_pic;
	public String color_name;
	public String size_name;
	/**
	 * Stored as given; nothing here derives it from price and quantity.
	 */
	public double sum_price;
	/**
	 * Private unlike the rest, so only getInventory and setInventory reach it; it reads 0 until
	 * set.
	 */
	private int inventory;

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public double getSum_price() {
		return sum_price;
	}

	public void setSum_price(double sum_price) {
		this.sum_price = sum_price;
	}

	public int getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(int goods_num) {
		this.goods_num = goods_num;
	}

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public int getGood_id() {
		return good_id;
	}

	public void setGood_id(int good_id) {
		this.good_id = good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getPreferential_price() {
		return preferential_price;
	}

	public void setPreferential_price(String preferential_price) {
		this.preferential_price = preferential_price;
	}

	public String getGood_num() {
		return good_num;
	}

	public void setGood_num(String good_num) {
		this.good_num = good_num;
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
}
