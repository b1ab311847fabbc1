/*
 * Signal DispatchQueryTask sends after refilling the list, so listeners can redraw.
 */
package com.sybenia.fragment;

public interface DispatchCallBack {
	public void call();
}
