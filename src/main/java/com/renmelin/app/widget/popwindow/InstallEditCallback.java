/*
 * Lets InstallEditDialog report the entered number and request a scroll.
 */
package com.renmelin.app.widget.popwindow;

public interface InstallEditCallback {

	void editCallback(String component);

	void scrollDown();
}
