/*
 * Host-activity callback fired when a details fragment's back button is pressed.
 */
package com.sybenia.fragment;

public interface BackOnClickListener {
	
	public void OnBackClick();
}
