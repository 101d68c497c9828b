/*
 * Keeps a static registry of GUIObserver instances keyed by class name, so each concrete class has
 * at most one entry, and pushes data to all of them through notifyData.
 */
package com.landario.xiuai.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * 观察者管理类
 * 
 * 
 */
public class GUIConcrete {
	/**
	 * Starts as null; each method that reads it first replaces null with an empty map, so any call
	 * order works.
	 */
	private static Map<String, GUIObserver> GUIs;

	/**
	 * 添加观察者
	 * 
	 * @param watcher
	 */
	public static void addObserver(GUIObserver watcher) {
		if (GUIs == null)
			GUIs = new HashMap<String, GUIObserver>();
		
		GUIs.remove(watcher.getClass().getName());
		// Registering two instances of one class leaves only the later one, because both share the
		// same key.
		GUIs.put(watcher.getClass().getName(), watcher);
	}

	/**
	 * 移除观察者
	 * 
	 * @param watcher
	 */
	public static void removeObserver(GUIObserver watcher) {
		removeObserver(watcher.getClass());
	}
	
	/**
	 * 移除观察者
	 * 
	 * @param clas
	 */
	public static void removeObserver(@SuppressWarnings("rawtypes") Class clas) {
		if (GUIs == null)
			GUIs = new HashMap<String, GUIObserver>();
		GUIs.remove(clas.getName());
	}

	/**
	 * 移除所有观察者
	 */
	public static void removeAll() {
		GUIs = new HashMap<String, GUIObserver>();
	}

	/**
	 * 通知所有观察者具体方法
	 * 
	 * @param data
	 */
	public static void notifyData(Object data) {
		if (GUIs == null)
			GUIs = new HashMap<String, GUIObserver>();
		// Observers are called in HashMap order, not in the order they were added.
		for (String i : GUIs.keySet()) {
			GUIObserver ob = GUIs.get(i);
			ob.OnDataUpdate(data);
		}
	}

	/**
	 * 获得具体某个观察者
	 * 
	 * @param clas
	 */
	public static GUIObserver getObserver(@SuppressWarnings("rawtypes") Class clas) {

		if (GUIs == null)
			GUIs = new HashMap<String, GUIObserver>();
		// Returns null when no observer of that exact class is registered.
		return GUIs.get(clas.getName());
	}

}
