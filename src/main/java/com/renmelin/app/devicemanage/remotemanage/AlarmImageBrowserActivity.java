/*
 * Shows the pictures attached to one alarm. The launching intent supplies the alarm type, device
 * number, project, time, picture count and user; when a push notification message is present, its
 * JSON replaces the device number, time and picture count and adds an address. Those values then
 * pick the image server and build one request URL per picture. The URLs feed an ImageAdapter grid,
 * and tapping a cell opens zoomActivity. The JSON parse must run before the URL and title steps
 * because it rewrites the fields they read.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmImageBrowserActivity extends Activity {

	private String alarmType;
	private String did;
	private String pid;
	private String time;
	private String fix_Addr;
	private int picNum;
	private TextView alarmImageTitle;
	private TextView alarm_image_addr;
	/**
	 * Static, so every instance shares it; each onCreate rebuilds it before any URL is made from
	 * it.
	 */
	private static String URL;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_image_browser);

		Intent intent = getIntent();
		alarmType = (String) intent.getStringExtra("type"); // 警报类型
		did = (String) intent.getStringExtra("did"); // 设备号
		pid = (String) intent.getStringExtra("pid"); // 项目号
		time = (String) intent.getStringExtra("time"); // 时间
		picNum = intent.getIntExtra("picNum", 0);
		String uid = (String) intent.getStringExtra("uid"); // 用户名
		LocalAddress la = AppLocalData.getLocalAddress(this);
		LocalCheck lc = AppLocalData.getLocalCheck(this);

		alarmImageTitle = (TextView) findViewById(R.id.alarm_image_title);
		alarm_image_addr = (TextView) findViewById(R.id.alarm_image_addr);

		String notificationId = (String) intent
				.getStringExtra("NOTIFICATION_ID");
		String notificationApiKey = (String) intent
				.getStringExtra("NOTIFICATION_API_KEY");
		String notificationTitle = (String) intent
				.getStringExtra("NOTIFICATION_TITLE");
		String notificationMessage = (String) intent
				.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = (String) intent
				.getStringExtra("NOTIFICATION_URI");
		// parseJsonData first sets picNum to 0, so a notification whose JSON fails before "picNum"
		// is read shows no pictures, even if the intent carried a count.
		if (notificationMessage != null) {
			parseJsonData(notificationMessage);
			Log.e("did", did + " : " + picNum);
		}

		// 根据设备号长度选用不同的图片地址
		if (did != null && did.length() > 6) {
			// Device numbers longer than six characters use the device server's alarm image
			// servlet. Six characters or fewer, or a null number, use the label server's servlet.
			URL = "http://" + la.getDeviceServer() + ":" + la.getDevicePort()
					+ "/czbamobileweb/servlet/alarmImage.jpg"; // 用于获取图片绝对路径
		} else
			URL = "http://" + la.getLabelServer() + ":" + la.getLabelPort()
					+ "/twoCodemobileweb/servlet/ywImage.jpg";

		// This branch runs for any type other than "tc". The last two characters of time are cut,
		// e.g. "12:30:45.0" becomes "12:30:45". Only the type name is coloured red, and the title
		// is separated from the time by a full-width space. A null type or "tc" goes to the else
		// branch, which shows the time with the number and address lines.
		if (alarmType != null && !alarmType.equals("tc")) {
			time = time.substring(0, time.length() - 2);
			String alarmTitleString = alarmType + "　" + time;
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
					alarmTitleString);
			ssBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0,
					alarmType.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			alarmImageTitle.setText(ssBuilder);
			alarmImageTitle.setTextSize(18);
			alarm_image_addr.setVisibility(View.GONE);
		} else {
			alarmImageTitle.setText(time);
			alarm_image_addr.setText("编号:" + did + "\n地址:" + fix_Addr);
		}

		// 定义图片地址
		urls = new ArrayList<String>();
		Log.d("警报传参", "notificationId=" + notificationId);
		Log.d("警报传参", "notificationApiKey=" + notificationApiKey);
		Log.d("警报传参", "notificationTitle=" + notificationTitle);
		Log.d("警报传参", "notificationMessage=" + notificationMessage);
		Log.d("警报传参", "notificationUri=" + notificationUri);

		if (picNum <= 0) {
			Toast.makeText(this, "没有图片!", Toast.LENGTH_SHORT).show();
		}

		// Six-character devices get one URL keyed by registNumber and startTime, added picNum
		// times, so every cell requests the same image. Three more characters are cut from time
		// first, e.g. "12:30:45" becomes "12:30".
		if (did != null && did.length() == 6) {
			time = time.substring(0, time.length() - 3);// 三代设备不需要秒信息
			for (int i = 1; i <= picNum; i++) {
				String strurl = URL + "?registNumber=" + did + "&startTime="
						+ time;
				urls.add(strurl);
			}
		} else {
			// Other devices get one URL per picture with seq counting from 1, e.g. picNum 2 gives
			// "&seq=1" and "&seq=2".
			for (int i = 1; i <= picNum; i++) {
				String strurl = URL + "?did=" + did + "&time=" + time + "&seq="
						+ i;
				urls.add(strurl);
			}
		}

		GridView gridview = (GridView) findViewById(R.id.gridview);
		if (picNum > 0) {
			// The adapter keeps the GridView so its load callbacks can find cells by their URL
			// tag.
			gridview.setAdapter(new ImageAdapter(urls, gridview));
			alarm_image_addr.setVisibility(View.GONE);
			// 点击事件
			gridview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Toast.makeText(AlarmImageBrowserActivity.this, "" + position,
							Toast.LENGTH_SHORT).show();
					// 查看大图
					Intent intent = new Intent();
					Log.d("debug", (String) parent.getItemAtPosition(position));
					// The item comes from ImageAdapter.getItem, which is a local cache file path
					// built from the URL, not the URL itself; that path is what zoomActivity
					// receives.
					intent.putExtra("path", (String) parent
							.getItemAtPosition(position));
					intent.setClass(AlarmImageBrowserActivity.this,
							zoomActivity.class);
					startActivity(intent);
				}
			});
		} else {
			Toast.makeText(this, "没有图片!", Toast.LENGTH_SHORT).show();
			gridview.setVisibility(View.GONE);
		}

		// 上传阅读记录
		SharedPreferences prefs = this.getSharedPreferences(
				"androidpn_client", Context.MODE_PRIVATE);
		// The role stored under "role" defaults to "0" when nothing has been saved.
		String currRole = prefs.getString("role", "0");

		// The read record is uploaded only for role "18" when the local check is not a system one,
		// with type "alarm".
		if (!lc.isSystem() && "18".equals(currRole)) {
			MessageUploadTask messageUploadTask = new MessageUploadTask(
					la.getLabelServer(), la.getLabelPort());
			messageUploadTask.execute(uid, pid, "alarm");
		}
	}

	/**
	 * Overwrites fix_Addr, did, time and picNum in that order. On a JSONException, fields read
	 * before the failing key keep their new values, and picNum stays 0.
	 */
	private void parseJsonData(String json) {
		try {
			picNum = 0;
			JSONObject jsonObject;
			jsonObject = new JSONObject(json);
			Log.i("jsonobject", jsonObject.toString());
			fix_Addr = jsonObject.getString("fix_Addr");
			did = jsonObject.getString("device_id");
			time = jsonObject.getString("warn_Timer");
			picNum = jsonObject.getInt("picNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
