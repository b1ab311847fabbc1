/*
 * Callback that receives a query result as one JSON string.
 */
package com.sybenia.task;

public interface QueryCallBack {
	public void query(String jsonStr);
}
