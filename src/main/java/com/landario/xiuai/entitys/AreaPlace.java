/*
 * Plain holder for the name of one district in the place picker.
 */
package com.landario.xiuai.entitys;

/**
 * 区县（地域选择第三级）
 */
public class AreaPlace {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
