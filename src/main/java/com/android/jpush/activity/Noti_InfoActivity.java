/*
 * Shows the send time and text of one push message, then marks it as read when the user leaves the
 * screen. The message is found either by the database id in the intent extra "id", or by parsing
 * the JSON in the extra "message" and looking it up by its send time and pid. The parsed values
 * live in instance fields that initData fills and checkData reads later. onCreate must bind the
 * views and open the DBManager before initData runs, and onNewIntent runs initData again with the
 * new intent. Whenever a pid was read, an upload task reports it along with the stored user id.
 */
package com.android.jpush.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.jpush.entity.PushMessage;
import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.MessageEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicemanage.remotemanage.MessageUploadTask;

import org.json.JSONException;
import org.json.JSONObject;

// 通知信息
@SuppressLint("SimpleDateFormat")
public class Noti_InfoActivity extends Activity {
	/**
	 * The string fields start as "" so that, if parsing fails, the checks in initData skip both
	 * the display and the upload.
	 */
	private String notification = "";
	private String pid = "";
	private String messageContext = "";
	private String time = "";
	private int id;
	private PushMessage push;
	private DBManager db;

	private TextView noti_Time;
	private TextView noti_content;
	private Button back_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifaction_info);
		noti_Time = (TextView) findViewById(R.id.noti_Time);
		noti_content = (TextView) findViewById(R.id.noti_content);
		// Opened before initData, which queries it, and closed in onDestroy.
		db = new DBManager(this);
		Intent intent = getIntent();
		initData(intent);
		back_bt = (Button) findViewById(R.id.noti_back);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// checkData runs before finish so the database is still open when the read status
				// is written.
				checkData();
				finish();
			}
		});
	}

	private void initData(Intent intent) {
		notification = intent.getStringExtra("message");
		id = intent.getIntExtra("id", 0);
		// A missing extra yields 0, so the JSON branch handles intents without an id; with id 5
		// the query key is "5".
		if (id > 0) {
			push = db.queryPushMessageByID("" + id);
			if (push != null) {
				try {
					// A missing key throws JSONException and leaves the remaining fields at their
					// earlier values.
					JSONObject jsonobject = new JSONObject(push.getMessage());
					pid = jsonobject.getString("pid");
					messageContext = jsonobject.getString("messageContext");
					time = jsonobject.getString("sendTime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				JSONObject jsonobject = new JSONObject(notification);
				pid = jsonobject.getString("pid");
				messageContext = jsonobject.getString("messageContext");
				time = jsonobject.getString("sendTime");
				// push can still be null here; checkData repeats this lookup by the same time and
				// pid before marking the message read.
				push = db.queryPushMessageByStr(time, pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both views are cleared first, so a message without content leaves the screen blank.
		noti_Time.setText(null);
		noti_content.setText(null);
		if (!"".equals(messageContext)) {
			noti_Time.setText(time);
			noti_content.setText(messageContext);
		}
		// The user id falls back to "0" when none is stored, and the task is given the user id,
		// the pid and the literal "msg".
		if (!"".equals(pid)) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"androidpn_client", Context.MODE_PRIVATE);
			String userID = sharedPreferences.getString(
					"userId", "0");
			LocalAddress localAddress = AppLocalData
					.getLocalAddress(Noti_InfoActivity.this);
			MessageUploadTask task = new MessageUploadTask(
					localAddress.getLabelServer(), localAddress.getLabelPort());
			task.execute(userID, pid, "msg");

		}
	}

	/**
	 * Only an UnRead message changes: it is saved as Read and a MessageEvent carrying its id and
	 * Type.Info is posted, so leaving the screen a second time posts nothing.
	 */
	private void checkData() {
		if (push == null) {
			push = db.queryPushMessageByStr(time, pid);
		}
		if (push != null) {
			if (push.getStatus() == PushMessage.Status.UnRead) {
				push.setStatus(PushMessage.Status.Read);
				db.modifyPushMessage(push);
				// 通知监听
				MessageEvent event = new MessageEvent();
				event.setId(push.getId());
				event.setType(PushMessage.Type.Info);
				AppBus.getInstance().post(event);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);
	}

	@Override
	public void onBackPressed() {
		// Runs before the superclass call, which finishes the activity, so that onDestroy has not
		// yet closed the database.
		checkData();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}
}
