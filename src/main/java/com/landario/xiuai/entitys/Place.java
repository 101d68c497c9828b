/*
 * Holds one province for the first level of region selection, as a code paired with its display
 * name.
 */
package com.landario.xiuai.entitys;

/**
 * 省份（地域选择第一级）
 */
public class Place {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
