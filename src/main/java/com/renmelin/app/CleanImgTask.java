/*
 * In the background, gathers every image path referenced by the local record tables into one set,
 * then deletes picture files. The base picture directory is cleared without exceptions. The
 * compressed and install picture directories keep only files whose paths appear in the set.
 */
package com.renmelin.app;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.AutoRecorder;
import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.util.PicHelper;

import java.util.HashSet;

/**
 * 启动时在后台清理存储卡上的照片：拍照原图全部删除，压缩图和标签图只保留本地记录中还引用的。
 */
public class CleanImgTask extends AsyncTask<Void, Void, Void> {

	private Context context;

	public CleanImgTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Duplicate paths collapse in the set; records without an image may add a null entry.
		HashSet<String> recordImg = new HashSet<String>();
		DBManager dbManager = new DBManager(context);
		for (OperaRecord record : dbManager.queryOperaAll()) {
			recordImg.add(record.imgPath);
		}
		for (AutoRecorder record : dbManager.queryAutoRecords()) {
			recordImg.add(record.long_range);
			recordImg.add(record.short_range);
		}
		for (NewAutoRecorder record : dbManager.queryNewAutoRecords()) {
			recordImg.add(record.long_range);
			recordImg.add(record.short_range);
			recordImg.add(record.certificate);
		}
		for (InstallCheckRecorder record : dbManager.queryInstallCheckRecorders()) {
			recordImg.add(record.long_range);
			recordImg.add(record.short_range);
			recordImg.add(record.certificate);
		}
		for (Verification_Task_Record record : dbManager.queryVerificationTaskRecords()) {
			recordImg.add(record.short_range);
		}
		// Unlike the two calls after it, this takes no exclusion set. The set is complete before
		// any deletion starts.
		PicHelper.deletePicBaseFile();
		PicHelper.deletePicCompressFile_Exclude(recordImg);
		PicHelper.deletePicInstallFile_Exclude(recordImg);
		return null;
	}
}
