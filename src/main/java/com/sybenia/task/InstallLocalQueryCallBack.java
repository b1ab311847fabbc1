/*
 * Delivers records found by the local installation search to its caller.
 */
package com.sybenia.task;

import com.sybenia.entity.InstallRecord;

import java.util.List;

public interface InstallLocalQueryCallBack {
	public void localCallBack(List<InstallRecord> list);
}
