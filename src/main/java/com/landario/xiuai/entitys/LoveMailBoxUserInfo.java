/*
 * Wraps a list of LoveMailBoxContent children; the setter keeps the given list itself, not a copy.
 */
package com.landario.xiuai.entitys;

import java.util.ArrayList;

/**
 * 用户信息的组包
 * 
 * 
 */
public class LoveMailBoxUserInfo {
	public ArrayList<LoveMailBoxContent> children;

	public ArrayList<LoveMailBoxContent> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<LoveMailBoxContent> children) {
		this.children = children;
	}
}
