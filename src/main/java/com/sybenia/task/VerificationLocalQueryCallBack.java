/*
 * Receives locally found verification tasks and the search's first flag.
 */
package com.sybenia.task;

import com.sybenia.entity.Verification_Task;

import java.util.List;

public interface VerificationLocalQueryCallBack {

	public void localCallBack(List<Verification_Task> localList, boolean first);
}
