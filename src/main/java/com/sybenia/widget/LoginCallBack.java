package com.sybenia.widget;

/**
 * 登录结果的监听器
 * 
 */
public interface LoginCallBack {
	/**
	 * 登录成功后回调
	 */
	public void call(String message);
}
