/*
 * Callback that receives a list of verification tasks.
 */
package com.sybenia.task;

import com.sybenia.entity.Verification_Task;

import java.util.List;

public interface VerificationQueryCallBack {
	
	public void callBack(List<Verification_Task> list);
	
}
