/*
 * Callback interface with one method receiving a message string.
 */
package com.sybenia.task;

public interface UpdateEvaluateCallBack {
	public void update(String message);
}
