/*
 * Delivers the installation task list and the server's task total.
 */
package com.sybenia.task;

import com.sybenia.entity.InstallRecord;

import java.util.List;

public interface InstallQueryCallBack {
	public void callBack(List<InstallRecord> list, int Total);
}
