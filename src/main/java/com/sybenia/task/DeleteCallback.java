/*
 * Tells a listener whether select-all is now on.
 */
package com.sybenia.task;

public interface DeleteCallback {
	public void update(boolean isSelectAll);
}
