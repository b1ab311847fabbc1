/*
 * Receives an upload's result code and pass flag as strings.
 */
package com.sybenia.task;

public interface UpdateCallBack {
	public void update(String status, String state);
}
