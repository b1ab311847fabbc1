/*
 * Fetches a device's saved report settings from the server in the background and hands them to a
 * screenReportActivity. The caller runs execute with the URL and the device ID. onPreExecute shows
 * a spinner that cannot be cancelled, and doInBackground posts the ID and parses the JSON reply
 * into the activity's setters. onPostExecute then dismisses the spinner, substitutes fallback
 * values on failure and calls updateParams on the activity.
 */
package com.renmelin.app.devicemanage.messagereport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataTask extends AsyncTask<String, Void, Boolean> {
	private Context mContext;
	/**
	 * Set in onPreExecute, which AsyncTask runs before doInBackground, so it exists by the time
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog mWaitDialog;
	/**
	 * Receives the parsed values: its setters are called on the background thread, and
	 * updateParams is called later on the UI thread.
	 */
	private screenReportActivity srAct;

	public GetDataTask(Context context, screenReportActivity act) {
		this.mContext = context;
		this.srAct = act;
	}

	private AlertDialog createInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("从服务器获取数据失败").setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	protected Boolean doInBackground(String... params) {
//		打印出发送内容
		Log.d("Debug", "in doInBackground...");
		// params[0] is the request URL and params[1] the device ID; with fewer than two values
		// this indexing throws.
		Log.d("url", params[0]);

		// Stays false unless all five JSON fields are read and passed on; an HTTP error, empty
		// body or exception leaves it false.
		Boolean retVal = false;
		String uri = params[0];

		HttpPost httpRequest = new HttpPost(uri);
		List<NameValuePair> parpmaters = new ArrayList<NameValuePair>();
		parpmaters.add(new BasicNameValuePair("device_ID", params[1]));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(parpmaters, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			// Connection timeout in milliseconds, so a server unreachable within 10 s raises
			// ConnectTimeoutException, caught below.
			client.getParams().setParameter("http.connection.timeout", 10000);
			HttpResponse response = client.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String strRes = EntityUtils.toString(entity, "utf-8");
					Log.e("debug", "result1: " + strRes);
					if (strRes != null && !strRes.equals("")) {
						try {
							// All five fields are read before any setter runs, so a missing key
							// throws JSONException before the activity is changed.
							JSONObject jObj = new JSONObject(strRes);
							String pid1 = jObj.getString("pid1");
							String minArea = jObj.getString("minArea");
							String maxArea = jObj.getString("maxArea");
							String light = jObj.getString("light");
							String minlw = jObj.getString("minlw");
							Log.d("minArea", minArea);
							Log.d("maxArea", maxArea);
							Log.d("light", light);
							Log.d("minlw", minlw);
							srAct.setMinArea(minArea);
							srAct.setMaxArea(maxArea);
							srAct.setLight(light);
							srAct.setMinlw(minlw);
							srAct.setPid1(pid1);
							retVal = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.d("debug", "result2: " + response.getStatusLine().toString());
			}
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mWaitDialog.dismiss();
		// On failure the activity gets fixed fallback values instead (pid1 is left as it was) and
		// a toast says no record was found.
		if (!result) {
			srAct.setMinArea("6");
			srAct.setMaxArea("3");
			srAct.setLight("0");
			srAct.setMinlw("");
			Toast.makeText(mContext, "未获取到历史记录", Toast.LENGTH_LONG).show();
		}
		// Runs in both outcomes, so the activity refreshes with either the server values or the
		// fallbacks.
		srAct.updateParams();
	}

	@Override
	protected void onPreExecute() {
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setMessage("正在初始化数据...");
		mWaitDialog.setIndeterminate(true);
		mWaitDialog.setTitle("");
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();
	}
}
