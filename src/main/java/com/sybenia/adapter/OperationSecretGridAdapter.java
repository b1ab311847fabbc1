/*
 * Binds the single photo cell of a secret maintenance record to its imgPath and sends taps to
 * OperationSecretActivity with cell index 0.
 */
package com.sybenia.adapter;

import android.content.Context;

import com.sybenia.activity.OperationSecretActivity;
import com.sybenia.entity.OperaRecord;

/**
 * 涉密运维记录的照片格：一格“运维照片”（imgPath）；点图片拍照，点格子其余位置放大查看
 */
public class OperationSecretGridAdapter extends PhotoCellAdapter {
	private OperaRecord recorder;
	private OperationSecretActivity mActivity;

	public OperationSecretGridAdapter(Context context, OperaRecord recorder) {
		super(context, "运维照片");
		this.recorder = recorder;
		mActivity = (OperationSecretActivity) context;
	}

	@Override
	protected String photo() {
		// Read on every redraw, so a new path set on the record shows after notifyDataSetChanged.
		return recorder.imgPath;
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
