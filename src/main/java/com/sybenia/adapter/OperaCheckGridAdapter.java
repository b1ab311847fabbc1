/*
 * Binds the single photo cell of an inspection record to its imgPath and sends taps to
 * OperaCheckActivity, always with cell index 0.
 */
package com.sybenia.adapter;

import android.content.Context;

import com.sybenia.activity.OperaCheckActivity;
import com.sybenia.entity.OperaRecord;

/**
 * 巡检记录的照片格：一格“巡检照片”（imgPath）；点图片拍照，点格子其余位置放大查看
 */
public class OperaCheckGridAdapter extends PhotoCellAdapter {
	private OperaRecord recorder;
	private OperaCheckActivity mActivity;

	public OperaCheckGridAdapter(Context context, OperaRecord recorder) {
		super(context, "巡检照片");
		this.recorder = recorder;
		// Building it with any other context type throws ClassCastException here.
		mActivity = (OperaCheckActivity) context;
	}

	@Override
	protected String photo() {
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
