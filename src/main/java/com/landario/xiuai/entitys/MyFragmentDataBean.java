/*
 * A name and value pair set by the constructor, with public fields and no accessors.
 */
package com.landario.xiuai.entitys;

/**
 * 我的侧栏的内容
 * 
 * 
 */
public class MyFragmentDataBean {
	public String info_name;
	public String info_data;

	public MyFragmentDataBean(String info_name, String info_data) {
		this.info_name = info_name;
		this.info_data = info_data;
	}
}
