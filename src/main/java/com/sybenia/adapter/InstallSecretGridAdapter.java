/*
 * Binds the one photo cell of a secret-tag record to the recorder's short_range path and forwards
 * taps to InstallSecretActivity, passing index 0 because there is only one cell.
 */
package com.sybenia.adapter;

import android.content.Context;

import com.sybenia.activity.InstallSecretActivity;
import com.sybenia.entity.NewAutoRecorder;

/**
 * 涉密标签的照片格：一格“标签近景”（short_range）；点图片拍照，点格子其余位置放大查看
 */
public class InstallSecretGridAdapter extends PhotoCellAdapter {
	private NewAutoRecorder recorder;
	private InstallSecretActivity mActivity;

	public InstallSecretGridAdapter(Context context, NewAutoRecorder recorder) {
		super(context, "标签近景");
		this.recorder = recorder;
		// Because of this cast, the adapter can only be built with an InstallSecretActivity as its
		// context.
		mActivity = (InstallSecretActivity) context;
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
