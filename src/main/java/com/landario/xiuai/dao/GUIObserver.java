package com.landario.xiuai.dao;

/**
 * 观察者概念的抽象接口
 * 
 * 
 */
public interface GUIObserver {
	/**
	 * 数据发送时实现的具体接口
	 * 
	 * @param object
	 */
	public void OnDataUpdate(Object object);

	/**
	 * 通知观察者有数据需要传送过来
	 * 
	 * @param object
	 */
	public void notifyData(Object object);
}
