/*
 * Callback that receives a single verification task.
 */
package com.sybenia.task;

import com.sybenia.entity.Verification_Task;

public interface VerificationQueryRegNumCallBack {

	public void callBack(Verification_Task task);
}
