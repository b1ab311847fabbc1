/*
 * Runs one extraction as an AsyncTask. onPreExecute shows a progress dialog. doInBackground makes
 * three kinds of form POSTs through post: one request, a polling loop, then one download per part.
 * It records deviceId, pid and video in fields. onPostExecute runs on the UI thread after
 * doInBackground returns and reads those fields. It saves pid and a flag to preferences, copies
 * them into remoteMonitorActivity's static fields, appends the file paths to the history in
 * "settings", and reloads the gallery. Any failure surfaces as a null result and the Pic_Fail
 * broadcast.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.PrefSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 经设备服务器提取当前设备的图像或视频：请求提取得到pid，查询是否就绪，下载到
 * sdcard/dtba/设备号/pid/，加入图片监控界面的相册，并发出"Pic_Success"或"Pic_Fail"广播
 */
public class Picpick_serviceTask extends AsyncTask<String, Void, List<String>> {
	private Context context;
	private remoteMonitorActivity activity;
	private ProgressDialog progressDialog;
	/**
	 * deviceId, pid and video are written in doInBackground and read in onPostExecute, which
	 * AsyncTask runs only after doInBackground has returned.
	 */
	private String deviceId;
	private String pid;
	private boolean video;

	public Picpick_serviceTask(Context context, remoteMonitorActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在提取，请稍候...");
		progressDialog.show();
	}

	/** 参数：账号, 设备号, opt, 摄像头, 图片张数或视频时长, "图像"或"视频" */
	@Override
	protected List<String> doInBackground(String... params) {
		deviceId = params[1];
		// Only the exact string "视频" selects video; any other value is treated as an image
		// request. This changes the form key and the URL.
		video = "视频".equals(params[5]);
		try {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("account", params[0]));
			form.add(new BasicNameValuePair("device_ID", deviceId));
			form.add(new BasicNameValuePair("opt", params[2]));
			form.add(new BasicNameValuePair("cameraIndex", params[3]));
			form.add(new BasicNameValuePair(video ? "videoTime" : "picNumber", params[4]));
			JSONObject reply = new JSONObject(new String(post(video ? remoteMonitorActivity.RemoteMonitor_GET_VIDEO_URL
					: remoteMonitorActivity.RemoteMonitor_GET_PARAMS_URL, form), "UTF-8"));
			// Only a message of "1" continues. Any other reply returns null, which onPostExecute
			// turns into Pic_Fail.
			if (!"1".equals(reply.getString("message"))) {
				return null;
			}
			pid = reply.getString("pid");
			// 等待设备把图像传到服务器
			JSONObject ready = null;
			// Polls at most 30 times and sleeps 1 s after each not-ready reply, so it waits about
			// 30 s plus request time. Cancelling the task stops the loop with ready still null.
			for (int i = 0; i < 30 && ready == null && !isCancelled(); i++) {
				form.clear();
				form.add(new BasicNameValuePair("device_ID", deviceId));
				form.add(new BasicNameValuePair("pid", pid));
				ready = new JSONObject(new String(post(remoteMonitorActivity.RemoteMonitor_CHECK_INFO_URL, form), "UTF-8"));
				if (!"1".equals(ready.getString("ready"))) {
					ready = null;
					Thread.sleep(1000);
				}
			}
			if (ready == null) {
				return null;
			}
			String time = ready.getString("time");
			// A time that does not match the pattern throws ParseException, which the catch below
			// turns into a null result.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			// The folder is named after the device and then pid, so each extraction gets its own
			// folder; mkdirs reuses folders that already exist.
			File dir = new File(Environment.getExternalStorageDirectory(), "dtba/" + deviceId + "/" + pid);
			dir.mkdirs();
			List<String> paths = new ArrayList<String>();
			// seq counts from 1 up to picNum, one POST per part. A picNum of 0 yields an empty
			// list, which onPostExecute treats as failure.
			for (int seq = 1; seq <= ready.getInt("picNum"); seq++) {
				form.clear();
				form.add(new BasicNameValuePair("did", deviceId));
				form.add(new BasicNameValuePair("time", time));
				form.add(new BasicNameValuePair("seq", String.valueOf(seq)));
				byte[] data = post(remoteMonitorActivity.RemoteMonitor_GET_IMAGES_URL, form);
				// 视频文件名: 2个字符 + 日期yy-MM-dd + _ + 时间HH-mm-ss, 相册按此显示时间
				String name = video ? "sp" + new SimpleDateFormat("yy-MM-dd_HH-mm-ss").format(date) + ".flv"
						: new SimpleDateFormat("yyyyMMddHHmmss").format(date) + "_" + seq + ".jpg";
				File file = new File(dir, name);
				// A write error throws out of the loop. Files already saved stay on disk, but the
				// task still returns null.
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				paths.add(file.getPath());
			}
			return paths;
		} catch (Exception e) {
			Log.e("Picpick_serviceTask", "提取失败 " + e);
			return null;
		}
	}

	/**
	 * Uses a fresh client for each call: 10 s to connect and 30 s per read. Any status other than
	 * 200 throws, so callers see HTTP errors as exceptions.
	 */
	private byte[] post(String url, List<NameValuePair> form) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception(url + " " + response.getStatusLine());
			}
			return EntityUtils.toByteArray(response.getEntity());
		} finally {
			// Shutting down in finally releases the connection whether the body was read or an
			// exception was thrown.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(List<String> paths) {
		// The dialog is dismissed first on both the success path and the failure path.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (paths == null || paths.isEmpty()) {
			context.sendBroadcast(new Intent("Pic_Fail"));
			return;
		}
		PrefSaver prefSaver = new PrefSaver(context);
		// Keys carry the device id, so each device keeps its own last pid and its own image or
		// video flag.
		prefSaver.write("remoteMonitorActivity_pid_" + deviceId, pid, "String");
		prefSaver.write((video ? "remoteMonitorActivity_flag2_" : "remoteMonitorActivity_flag_") + deviceId, true, "Boolean");
		remoteMonitorActivity.pid = pid;
		if (video) {
			remoteMonitorActivity.flag2 = true;
		} else {
			remoteMonitorActivity.flag = true;
		}
		// 追加到相册历史(与remoteMonitorActivity.saveArray同一格式)
		SharedPreferences sp = context.getSharedPreferences("settings", 0);
		// The count is stored under the bare prefix and entries under prefix plus index. With a
		// count of 4 and 2 new paths, keys ..._4 and ..._5 are written and the count becomes 6.
		int size = sp.getInt(deviceId + "historyNumber_", 0);
		SharedPreferences.Editor editor = sp.edit();
		for (String path : paths) {
			editor.putString(deviceId + "historyNumber_" + size++, path);
		}
		editor.putInt(deviceId + "historyNumber_", size);
		editor.commit();
		// Both history lists are rebuilt from preferences after commit, so they include the
		// entries just added.
		activity.loadArray(context, remoteMonitorActivity.historyPictureItems);
		activity.loadArray2(context, remoteMonitorActivity.historyPictureItems2);
		remoteMonitorActivity.gallery.setAdapter(new ImageAdapter(context, remoteMonitorActivity.historyPictureItems2));
		if (!video) {
			// For images only, the viewer resets to position 0 and shows entry 0 of the reloaded
			// historyPictureItems2.
			remoteMonitorActivity.curposition = 0;
			remoteMonitorActivity.mImageView.setImageBitmap(BitmapFactory
					.decodeFile(remoteMonitorActivity.historyPictureItems2.get(0)));
			activity.pictureFlag = 1;
		}
		context.sendBroadcast(new Intent("Pic_Success"));
	}
}
