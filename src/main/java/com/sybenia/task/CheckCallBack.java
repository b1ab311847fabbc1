/*
 * Receives an upload task's result string and the record's threedscanning value.
 */
package com.sybenia.task;

public interface CheckCallBack {
	public void update(String message,String threedscanning);
}
