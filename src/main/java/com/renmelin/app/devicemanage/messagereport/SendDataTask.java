/*
 * Posts a form to a fixed URL in the background and shows a toast saying whether the server
 * accepted it. The number of values passed to execute picks which form fields are sent. A 2-value
 * call for sound prompts first saves the prompt text into soundReportActivity's shared
 * preferences. The server counts as accepting only when it answers 200 with the body 1; the
 * failure paths store a message in errorMsg, which onPostExecute shows.
 */
package com.renmelin.app.devicemanage.messagereport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SendDataTask extends AsyncTask<String, Void, Boolean> {

	private Context mContext;
	private String url;
	/**
	 * Written in doInBackground on failure paths and read in onPostExecute, which AsyncTask runs
	 * after doInBackground returns.
	 */
	private String errorMsg;

	public SendDataTask(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// 打印出发送内容
		Log.d("Debug", "in doInBackground...");
		Log.d("url", url);

		boolean retValue = false;
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> parpmaters = new ArrayList<NameValuePair>();
		// 8 values: pid1, device ID, opt, minArea, maxArea, light, nightMinArea and minlw, in that
		// order.
		if (params.length == 8) {
			parpmaters.add(new BasicNameValuePair("pid1", params[0]));
			parpmaters.add(new BasicNameValuePair("device_ID", params[1]));
			parpmaters.add(new BasicNameValuePair("opt", params[2]));
			parpmaters.add(new BasicNameValuePair("minArea", params[3]));
			parpmaters.add(new BasicNameValuePair("maxArea", params[4]));
			parpmaters.add(new BasicNameValuePair("light", params[5]));
			parpmaters.add(new BasicNameValuePair("nightMinArea", params[6]));
			parpmaters.add(new BasicNameValuePair("minlw", params[7]));
		} else if (params.length == 2) {// 声音提示
			// Reads the static settings and snd_msg of soundReportActivity, so that activity must
			// have set them first; commit writes synchronously on this background thread.
			SharedPreferences.Editor localeditor = soundReportActivity.settings.edit();// 获取SharedPreferences对象的编辑器
			localeditor.putString("volumeContext", soundReportActivity.snd_msg.getText().toString());// 设定字符串
			localeditor.commit();// 提交修改
			parpmaters.add(new BasicNameValuePair("device_ID", params[0]));
			parpmaters.add(new BasicNameValuePair("volumeContext", params[1]));
		} else if (params.length == 9) {
			parpmaters.add(new BasicNameValuePair("device_ID", params[0]));
			parpmaters.add(new BasicNameValuePair("account", params[1]));
			parpmaters.add(new BasicNameValuePair("advVoiceFunFlag", params[2]));
			parpmaters.add(new BasicNameValuePair("advScreenFlag", params[3]));
			parpmaters.add(new BasicNameValuePair("advPlayDelayTime", params[4]));
			parpmaters.add(new BasicNameValuePair("advPlayNum", params[5]));
			parpmaters.add(new BasicNameValuePair("advDirectionValue", params[6]));
			parpmaters.add(new BasicNameValuePair("advContext", params[7]));
		} else if (params[3] == "语音设置") {
			parpmaters.add(new BasicNameValuePair("device_ID", params[0]));
			parpmaters.add(new BasicNameValuePair("volumeNumber", params[1]));
			parpmaters.add(new BasicNameValuePair("volumeSpeed", params[2]));
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(parpmaters, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			// 30 s connection timeout, three times the GetDataTask limit; a timeout gets its own
			// message below.
			client.getParams().setParameter("http.connection.timeout", 30000);
			HttpResponse response = client.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String strRes = EntityUtils.toString(entity, "utf-8");
					Log.d("debug", "result1: " + strRes);
					// Only the exact body 1 means success; for example, a body of 0, or 1 followed
					// by a newline, gives the send-failed message.
					if (strRes.equals("1")) {
						retValue = true;
					} else {
						errorMsg = "发送失败!";
					}
				}
			} else {
				errorMsg = "服务器出错！";
				Log.d("debug", "result2: " + response.getStatusLine().toString());
			}
		} catch (ConnectTimeoutException cte) {
			errorMsg = "服务器未响应，请稍后再试";
			cte.printStackTrace();
		} catch (Exception e) {
			errorMsg = "未知错误";
			e.printStackTrace();
		}
		return retValue;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(mContext, "发送成功！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
		}

	}
}
