/*
 * Changes a user's password on the label server behind a spinner dialog. onPreExecute shows the
 * dialog and builds baseUrl from the stored address. doInBackground hands that URL to
 * MyHttpUtil.modifyPassword and extracts the "ywstatus" field from the JSON reply. onPostExecute
 * toasts success only for "1". Pressing back on the dialog cancels the task.
 */
package com.renmelin.app.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;

import org.json.JSONObject;

public class PasswordModifyTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String user, oldpassword, newpassword;
	private ProgressDialog progressDialog;
	private String baseUrl;
	private String ip, port;

	public PasswordModifyTask(Context context, String user,
			String oldpassword, String newpassword) {
		this.context = context;
		this.user = user;
		this.oldpassword = oldpassword;
		this.newpassword = newpassword;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("修改中。。。");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				// Returning false lets the dialog still handle the back key itself after cancel is
				// requested.
				return false;
			}
		});
	}

	@Override
	protected String doInBackground(Void... param) {
		// 获取post返回信息
		String postReturn = MyHttpUtil.modifyPassword(baseUrl, user, oldpassword, newpassword);
		// Stays "0" when the reply is not JSON or lacks ywstatus, which onPostExecute reports as
		// failure.
		String ywStatus = "0";
		try {
			JSONObject jsonObject = new JSONObject(postReturn);
			ywStatus = jsonObject.getString("ywstatus");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ywStatus;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		LocalAddress localAddress = AppLocalData.getLocalAddress(context);
		// Uses the label server, not the device server that GetAuthorityTask uses.
		baseUrl = "http://" + localAddress.getLabelServer() + ":"
				+ localAddress.getLabelPort() + "/twoCodemobileweb/sjba/tcqueryYwStatus.do?";

	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if ("1".equals(result)) {
			Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}
}
