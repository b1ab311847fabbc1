/*
 * Sends a receipt for one evaluation in the background. onPreExecute builds the endpoint from ip
 * and port, then doInBackground passes it with the first two parameters to
 * MyHttpUtil.ReceiptEvalute.
 */
package com.android.jpush.activity;

import android.os.AsyncTask;

import com.sybenia.util.MyHttpUtil;

public class EvaluteReceiptTask extends AsyncTask<String, Void, String> {
	private String ip, port, baseUrl;

	public EvaluteReceiptTask(String ip, String port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	protected String doInBackground(String... param) {
		// Callers must pass at least two strings; Noti_EvaluteActivity passes the user id and then
		// the pid.
		String result = MyHttpUtil.ReceiptEvalute(baseUrl, param[0], param[1]);
		return result;
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs before doInBackground, so baseUrl is set by the time it is read.
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/viewremarkMobile2.do?";
	}

	@Override
	protected void onPostExecute(String result) {
	}

}
