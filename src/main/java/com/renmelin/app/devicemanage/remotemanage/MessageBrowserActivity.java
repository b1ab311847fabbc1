/*
 * Shows one text message instead of pictures and records that it was read. It reuses the alarm
 * picture layout with the grid hidden, putting the time in the title view and the message in the
 * address view. The read record uses type "msg" and is uploaded every time the screen is created.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;

public class MessageBrowserActivity extends Activity {

	private String pid;
	private String uid;
	private String time;
	private String messageContext;
	private TextView messageTitle;
	private TextView messageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The alarm browser layout is reused, so the grid must be hidden here.
		setContentView(R.layout.alarm_image_browser);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
		Intent intent = getIntent();
		pid = (String) intent.getStringExtra("pid"); // 项目号
		messageContext = (String) intent.getStringExtra("messageContext"); // 消息
		time = (String) intent.getStringExtra("time"); // 时间
		SharedPreferences prefs = this.getSharedPreferences(
				"androidpn_client", Context.MODE_PRIVATE);

		messageTitle = (TextView) findViewById(R.id.alarm_image_title);
		messageInfo = (TextView) findViewById(R.id.alarm_image_addr);

		// The user comes from the saved "userId" preference, defaulting to "0", not from the
		// intent.
		uid = prefs.getString("userId", "0");
		messageTitle.setText("消息  " + time);
		messageTitle.setTextSize(18);
		messageInfo.setText(messageContext);
		messageInfo.setTextSize(14);

		// 上传阅读记录
		LocalAddress la = AppLocalData.getLocalAddress(this);
		// The upload always targets the label server's address, whatever device the message
		// concerns.
		MessageUploadTask messageUploadTask = new MessageUploadTask(
				la.getLabelServer(), la.getLabelPort());
		messageUploadTask.execute(uid, pid, "msg");

	}
}
