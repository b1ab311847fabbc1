/*
 * Declares three hooks for a list: one loads data during a refresh, one handles the result
 * afterwards, and one runs when the bottom is reached.
 */
package com.sybenia.widget;

public interface RefreshListener {
	/**
	 * 处于刷新中，需要返回获取的数据
	 */
	public Object refreshing();
	/**
	 * 刷新完毕，在ui线程初始化一些数据handler调用
	 * 
	 */
	public void refreshed(Object obj);
	/**
	 * 移动到底部监听器
	 */
	public void more();
}
