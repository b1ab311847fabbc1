/*
 * Sends a read record to the label server's uploadTcNoteInfoMobile.do using
 * MyHttpUtil.uploadTcNote. The caller passes user id, project id and type as execute arguments, in
 * that order.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.os.AsyncTask;

import com.sybenia.util.MyHttpUtil;

/**
 * 异步上传阅读记录 uploadTcNoteInfoMobile.do
 */
public class MessageUploadTask extends AsyncTask<String, Void, String> {

	private String ip;
	private String port;
	/**
	 * Left null until onPreExecute, which runs on the UI thread before doInBackground reads it.
	 */
	private String baseUrl;

	public MessageUploadTask(String labelServer, String labelPort) {
		ip = labelServer;
		port = labelPort;
	}

	@Override
	protected String doInBackground(String... params) {
		// params needs at least three entries; fewer throws an index error on the worker thread.
		String result = MyHttpUtil.uploadTcNote(baseUrl, params[0], // 用户号
				params[1], // 项目号
				params[2]); // 类型
		return result;
	}

	@Override
	protected void onPreExecute() {
		baseUrl = "http://" + ip + ":" + port + "/twoCodemobileweb/sjba/uploadTcNoteInfoMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {
	}

}
