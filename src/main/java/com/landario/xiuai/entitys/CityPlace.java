package com.landario.xiuai.entitys;

/**
 * 城市（地域选择第二级）
 */
public class CityPlace {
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
