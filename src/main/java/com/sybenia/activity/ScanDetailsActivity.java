/*
 * Shows the action menu for a scanned lift code. It takes a 24-character code ID from the scanned
 * string after the "ZYT" marker, and its buttons open the lift info, maintenance, history and
 * evaluation screens, passing on the scanned string, the title or the code ID. An emergency alarm
 * needs a confirmation dialog. It then shows a progress dialog and calls the alarm service on a
 * worker thread. On success the worker saves an AlarmRecord through DBManager, and it always posts
 * a result code to a UI-thread handler, which closes the dialog and shows a toast. urlString is
 * shared by onCreate, the click handlers and the worker, so the padding applied in onCreate is
 * what later substring reads see.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.AlarmRecord;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ScanDetailsActivity extends Activity {

	private TextView title;
	private Button operation_liftinfo_bt, operation_maintaininfo_bt,
			operation_history_bt, operation_back_bt, operation_alarm_bt;

	/**
	 * Defaults to true, and onCreate overwrites it from the "containsAlarm" extra, whose default
	 * is also true. So only an explicit false from the caller hides the alarm button for this
	 * reason.
	 */
	private boolean containsAlarm = true;
	/**
	 * codeID is set only when "ZYT" is found; otherwise it stays null and the evaluate screen
	 * receives a null "codeId" extra.
	 */
	private String urlString = null, codeID;
	private int index;
	private String title_tv;

	/**
	 * Rebuilt on every alarm() call from the stored server host and port, so a changed server
	 * address takes effect on the next alarm.
	 */
	private String basciURL = "";

	private DBManager dbManager;

	private Button evaluateButton;
	private ProgressDialog progressDialog;

	private static final int AlarmTimeOut = 60000;
	private long alarmTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scandetails_activity);

		// The "version" preference selects an app variant; with nothing stored it reads as "main",
		// which keeps the alarm button visible.
		SharedPreferences preferences = getSharedPreferences("androidpn_client",Activity.MODE_PRIVATE);
		String version = preferences.getString("version", "main");
		containsAlarm = getIntent().getBooleanExtra("containsAlarm", true);

		urlString = getIntent().getStringExtra("urlString");
		title_tv = getIntent().getStringExtra("title");

		// The code ID starts 7 characters after the start of the marker; for example, a marker at
		// 10 gives an ID running from 17 up to 41.
		index = urlString.indexOf("ZYT");
		if (index != -1) {
			// A string reaching at least index + 31 is taken to hold the full 24-character ID; a
			// shorter one only holds 6 characters (index + 7 to index + 13), so it is padded with
			// 18 zeros to reach 24.
			if (urlString.length() >= index + 31) {
				codeID = urlString.subSequence(index + 7, index + 31)
						.toString();
			} else {
				codeID = urlString.subSequence(index + 7, index + 13)
						.toString() + "000000000000000000";
				// urlString is padded as well, so that alarm() can later cut index+7 to index+31
				// from it. For example, a string that ended exactly at index+13 grows to end at
				// index+31.
				urlString += "000000000000000000";
			}
		}

		title = (TextView) findViewById(R.id.item_title_tv);
		title.setText(title_tv);

		dbManager = new DBManager(ScanDetailsActivity.this);

		// 获取控件
		operation_liftinfo_bt = (Button) findViewById(R.id.operation_liftinfo_bt);
		operation_maintaininfo_bt = (Button) findViewById(R.id.operation_maintaininfo_bt);
		operation_alarm_bt = (Button) findViewById(R.id.operation_alarm_bt);
		operation_back_bt = (Button) findViewById(R.id.operation_back_bt);
		operation_history_bt = (Button) findViewById(R.id.operation_history_bt);

		evaluateButton = (Button) findViewById(R.id.evaluate);
		evaluateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ScanDetailsActivity.this,
						EvaluateActivity.class);
				intent.putExtra("codeId", codeID);
				startActivity(intent);
			}
		});

		// The alarm button is hidden when the caller says the code has no alarm, or for the main3,
		// main5 and main6 variants. Every other version string, including the default "main",
		// leaves it visible.
		if (!containsAlarm || "main3".equals(version)||"main5".equals(version)||"main6".equals(version)) {
			operation_alarm_bt.setVisibility(View.GONE);
		}

		// Lift info and maintenance info both receive the possibly padded urlString together with
		// the title from the launching intent.
		operation_liftinfo_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanDetailsActivity.this,
						LiftInfoActivity.class);
				intent.putExtra("urlString", urlString);
				intent.putExtra("title", title_tv);
				startActivity(intent);
				// 实现一个activity到另一个的跳转
			}
		});
		operation_maintaininfo_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanDetailsActivity.this,
						MaintainInfoActivity.class);
				intent.putExtra("urlString", urlString);
				intent.putExtra("title", title_tv);
				startActivity(intent);
				// 实现一个activity到另一个的跳转
			}
		});

		// The alarm is sent only after the user confirms; the cancel button just closes the
		// dialog.
		operation_alarm_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alarmDialog = new AlertDialog.Builder(
						ScanDetailsActivity.this);
				alarmDialog.setTitle("提示");
				alarmDialog.setMessage("您确定要进行紧急报警?");
				alarmDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								alarm();

							}
						});
				alarmDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alarmDialog.create().show();
			}
		});
		operation_back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ScanDetailsActivity.this.finish();
			}
		});
		// History is opened with no extras, so it does not depend on the scanned code.
		operation_history_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanDetailsActivity.this,
						HistoryActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Formats the current moment as month-day hour:minute with no year, using the device's default
	 * locale and time zone, for the stored alarm record.
	 */
	private String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		return time;
	}

	/**
	 * 报警动作
	 */
	public void alarm() {
		LocalAddress localAddress = AppLocalData.getLocalAddress(this);
		basciURL = "http://" + localAddress.getLabelServer() + ":"
				+ localAddress.getLabelPort()
				+ "/twoCodemobileweb/sjba/emAlarmMobile.do?";
		Log.e("basciURL", basciURL);
		// A final local copy is taken so the anonymous worker thread can read it; it shadows the
		// field of the same name.
		final int index = urlString.indexOf("ZYT");

		if (index != -1) {
			// display progress dialog
			progressDialog = new ProgressDialog(ScanDetailsActivity.this);
			progressDialog.setMessage("正在报警...");
			progressDialog.show();

			// download return address

			new Thread() {

				@Override
				public void run() {

					try {
						// Any failure lands in the catch block and is reported as what=0. This
						// covers a substring past the end of urlString, a network error, and a
						// response that is not JSON or has no "address" key.
						String codeID = urlString.subSequence(index + 7,
								index + 31).toString();
						String addressResult = MyHttpUtil.AlarmByCode(basciURL,
								codeID, "");
						// A null response and a null address map to what=0, the same code the
						// catch block uses, so the user sees one network-failure message for all
						// of them.
						if (addressResult != null) {
							JSONObject json = new JSONObject(addressResult);
							String strAddress = json.getString("address");
							if (strAddress != null) {
								AlarmRecord alarmRecord = new AlarmRecord();
								alarmRecord.time = getTime();
								alarmRecord.urlString = urlString;
								alarmRecord.address = strAddress;
								// The record is saved before the success message is posted, so the
								// alarm history already holds it when the toast appears.
								dbManager.insertAlarmRecord(alarmRecord);
								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);

						}
					} catch (Exception e) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				};
			}.start();

		} else {
			Toast.makeText(ScanDetailsActivity.this, "电梯信息错误",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handler reporting the alarm result on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what=1 means the alarm record was saved, and what=0 means any failure. Both cases
			// first close the progress dialog, checking for null because the dialog exists only
			// once an alarm has started.
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ScanDetailsActivity.this, "报警失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(ScanDetailsActivity.this, "报警成功",
						Toast.LENGTH_SHORT).show();	
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the event here stops the default menu handling; every other key, including
		// back, still falls through to Activity.
		if (keyCode == KeyEvent.KEYCODE_MENU) { // 屏蔽菜单键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
