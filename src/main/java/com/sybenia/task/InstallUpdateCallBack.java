/*
 * Receives the final status code of an install upload task once it finishes.
 */
package com.sybenia.task;

/**
 * 回调接口
 * 
 */
public interface InstallUpdateCallBack {
	void update(String msg);

}
