/*
 * Holds one sub-category for the mall grid. FragmMallFragmAdapter shows its picture and name and,
 * on click, passes its id to the goods list.
 */
package com.landario.xiuai.entitys;

/**
 * 商城二级分类
 */
public class FragmentMallFragmBean {
	private String category_id;
	private String category_name;
	/**
	 * The picture address is passed unchanged to MQuery's image call.
	 */
	private String category_pic;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_pic() {
		return category_pic;
	}

	public void setCategory_pic(String category_pic) {
		this.category_pic = category_pic;
	}
}
