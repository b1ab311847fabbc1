/*
 * Deletes the messages whose ids the adapter has marked, along with any alarm image file each one
 * names, on a background thread behind a spinner dialog. doInBackground removes each id from the
 * database and then reloads the messages of the adapter's type into a field. onPostExecute hands
 * that list to the adapter and calls the callback with false. Pressing back on the dialog cancels
 * the task.
 */
package com.android.jpush.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.android.jpush.entity.PushMessage;
import com.android.jpush.entity.Push_Extra;
import com.pelvitra.db.DBManager;
import com.sybenia.task.DeleteCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 删除信息
 */
public class DeleteMessageTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;

	private DBManager dbManager;

	private MessageAdapter messageAdapter;

	private DeleteCallback callBack;

	/** The messages left after the delete, read in the background and handed to the adapter on the UI thread. */
	private List<PushMessage> remaining;

	public DeleteMessageTask(Context context, MessageAdapter adapter) {
		this.messageAdapter = adapter;
		dbManager = new DBManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("删除中。。。");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false still lets the dialog handle the back key itself; once the task
				// is cancelled, onPostExecute is skipped and the adapter keeps its old list.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				return false;
			}
		});
	}

	public void setDeleteCallback(DeleteCallback cb) {
		this.callBack = cb;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		ArrayList<String> ids = messageAdapter.getDeleteList();
		int size = ids.size();
		// The size is read only once, and each row is deleted even when the lookup finds nothing
		// or the image file could not be removed.
		for (int i = 0; i < size; i++) {
			PushMessage push = dbManager.queryPushMessageByID(ids.get(i));// 查找到该消息
			if (push != null) {
				// The file is deleted on a best-effort basis: the result of delete is ignored and
				// any exception is only printed.
				Push_Extra pushExtra = PushMessage.ExtraFromJson(push.getExtra());
				if (pushExtra != null) {
					String fileName = pushExtra.getAlarmImgPath();// 图片路径
					if (fileName != null) {
						// 删除文件
						try {
							File sFile = new File(fileName);
							sFile.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 删除消息
			dbManager.deletePushMessageById(ids.get(i));
		}
		// Reloads the remaining messages of the adapter's type; the adapter takes them in
		// onPostExecute.
		remaining = dbManager.queryPushMessageByType(messageAdapter.getType());
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Runs on the UI thread, so the list read in the background reaches the adapter before the
		// callback is told false.
		messageAdapter.updateDelete(remaining);
		if (callBack != null) {
			callBack.update(false);
		}
	}
}
