/*
 * The same single photo cell for a verification record without a task: it shows the short_range
 * path and routes taps to VerificationRecordNewActivity with cell index 0.
 */
package com.sybenia.adapter;

import android.content.Context;

import com.sybenia.activity.VerificationRecordNewActivity;
import com.sybenia.entity.Verification_Task_Record;

/**
 * 无任务核查记录的照片格：一格“核查近景”（short_range）；点图片拍照，点格子其余位置放大查看
 */
public class VerificationGridNewAdapter extends PhotoCellAdapter {
	private Verification_Task_Record recorder;
	private VerificationRecordNewActivity mActivity;

	public VerificationGridNewAdapter(Context context, Verification_Task_Record recorder) {
		super(context, "核查近景");
		this.recorder = recorder;
		// Needs a VerificationRecordNewActivity context; passing the task-based activity throws
		// here.
		mActivity = (VerificationRecordNewActivity) context;
	}

	@Override
	protected String photo() {
		return recorder.short_range;
	}

	@Override
	protected void takepic() {
		mActivity.takepic(0);
	}

	@Override
	protected void zoompic(String path) {
		mActivity.zoompic(path);
	}
}
