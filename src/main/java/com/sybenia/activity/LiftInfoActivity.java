/*
 * Shows an elevator's registration details for a scanned code and, when the code is linked to a
 * device, lets the user open device management. onCreate cuts a code id out of the scanned URL,
 * builds two request URLs from the stored label server host and port, and starts two background
 * threads. getListInfomation fetches the details and posts to handler, which fills the text views.
 * getDevice fetches the device link and online state and posts to handler1, which shows or hides
 * the enter button. The threads only write fields and send messages, and all view updates happen
 * in the handlers.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.deviceManageActivity;
import com.renmelin.app.utility.Config_URL;
import com.renmelin.app.utility.PrefSaver;

import org.json.JSONObject;

public class LiftInfoActivity extends Activity {

	/**
	 * Filled from the detail response on a worker thread and read by handler and by the enter
	 * button click; deviceID is also written by getDevice.
	 */
	private String deviceID = null;
	private String fixAddr = null;
	private String ver = null;
	private String inspectUnit = null;
	private String useNumber = null;
	private String inspector = null;
	private String nextInspectDate = null;
	private String urlString = "";
	private String title_tv = "";
	private String basciURL1 = "";
	private String basciURL2 = "";
	private TextView title;
	private Button back_bt;
	private Button enterButton;
	private TextView deviceIDTextView;
	private TextView fixAddrTextView;
	private TextView vertTextView;
	private TextView inspectUnitTextView;
	private TextView useNumberTextView;
	private TextView inspectorTextView;
	private TextView nextInspectDateTextView;
	private ProgressDialog progressDialog;

	private String codeID = "";
	/**
	 * Online state from getDevice, already mapped to "在线" or "离线" before it is saved.
	 */
	private String onLine = "";
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liftinfo_activity);
		// The title and scanned URL come from the launching intent; a null or empty title leaves
		// the layout's heading.
		title_tv = getIntent().getStringExtra("title");
		urlString = getIntent().getStringExtra("urlString");
		// Expects "ZYT" in the URL. If it is missing, the screen is closed. The 24 characters
		// after the 7-character offset are taken as codeID. For example, with "ZYT" at 10,
		// codeID is chars 17 to 40. A URL that is too short also closes the screen.
		int index = urlString.indexOf("ZYT");
		if (index < 0 || urlString.length() < index + 31) {
			Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		codeID = urlString.subSequence(index + 7, index + 31).toString();
		version = Config_URL.getVersionConfigProperties().getProperty("version");
		title = (TextView) findViewById(R.id.item_title_tv);
		if (title_tv != null && !title_tv.equals("")) {
			title.setText(title_tv);
		}
		back_bt = (Button) findViewById(R.id.liftinfo_back_bt);
		enterButton = (Button) findViewById(R.id.enter);
		// Stays hidden until getDevice reports a linked device through handler1 message 1.
		enterButton.setVisibility(View.GONE);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deviceIDTextView = (TextView) findViewById(R.id.deviceIDTextView);
		fixAddrTextView = (TextView) findViewById(R.id.fixAddrTextView);
		vertTextView = (TextView) findViewById(R.id.vertTextView);
		inspectUnitTextView = (TextView) findViewById(R.id.inspectUnitTextView);
		useNumberTextView = (TextView) findViewById(R.id.useNumberTextView);
		inspectorTextView = (TextView) findViewById(R.id.inspectorTextView);
		nextInspectDateTextView = (TextView) findViewById(R.id.nextInspectDateTextView);

		LocalAddress localAddress = AppLocalData.getLocalAddress(this);
		// Both endpoints share the label server host and port from AppLocalData and differ only in
		// path; the code id is handed to MyHttpUtil.getInfoByCode separately.
		basciURL1 = "http://" + localAddress.getLabelServer() + ":" + localAddress.getLabelPort()
				+ "/twoCodemobileweb/sjba/queryEleInfoMobile1.do?";
		basciURL2 = "http://" + localAddress.getLabelServer() + ":" + localAddress.getLabelPort()
				+ "/twoCodemobileweb/sjba/isRealationDevMobile.do?";
		Log.e("onResume", "接口： " + basciURL1);
		// The two requests run in parallel with no ordering between them. Both assign deviceID, so
		// later reads see whichever response was parsed last.
		getListInfomation();
		getDevice();
		
		// 点击进入设备管理界面
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LiftInfoActivity.this, deviceManageActivity.class);
				// Sends the fields as they are at click time, so any field the detail request has
				// not filled is still null.
				intent.putExtra("deviceID", deviceID);
				intent.putExtra("from", "scanner");
				intent.putExtra("codeID", codeID);
				intent.putExtra("fixAddr", fixAddr);
				intent.putExtra("inspectUnit", inspectUnit);
				intent.putExtra("useNumber", useNumber);
				intent.putExtra("inspector", inspector);
				intent.putExtra("nextInspectDate", nextInspectDate);
				LiftInfoActivity.this.startActivity(intent);
			}
		});

	}

	public void getListInfomation() {
		// The progress dialog covers only this request; handler dismisses it on either outcome.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取电梯信息...");
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					Log.e("codeID", codeID);
					// A null result sends message 0. A JSON parse error, or a missing key making
					// getString throw, is caught and also sends 0, so handler never fills the
					// views from a partly parsed response.
					String result = MyHttpUtil.getInfoByCode(basciURL1, codeID);
					if (result != null) {
						Log.e("result", result);
						JSONObject jobj = new JSONObject(result);
						deviceID = jobj.getString("device_id");
						fixAddr = jobj.getString("fix_Addr");
						ver = jobj.getString("ver");
						inspectUnit = jobj.getString("inspectionUnit");
						useNumber = jobj.getString("useNumber");
						inspector = jobj.getString("inspector");
						nextInspectDate = jobj.getString("nextInspectDate");
						Message message = handler.obtainMessage();
						message.what = 1;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage();
						message.what = 0;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler.obtainMessage();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; message 1 fills the labels and message 0 shows a network error toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求失败
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LiftInfoActivity.this, "电梯信息获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				break;

			// 请求成功
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				deviceIDTextView.setText(deviceID);
				fixAddrTextView.setText(fixAddr);
				// A "ver" of "0" is shown as empty text.
				if ("0".equals(ver)) {
					vertTextView.setText("");
				} else {
					vertTextView.setText(ver);
				}
				inspectUnitTextView.setText(inspectUnit);
				useNumberTextView.setText(useNumber);
				inspectorTextView.setText(inspector);
				nextInspectDateTextView.setText(nextInspectDate);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Message 1 records the linked device. Message 2 means no response, and 3 means a failed
	 * request or parse; both only keep the enter button hidden.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求成功
			case 1:
				// Stores the current device in the static deviceIdActivity.device_nowid, and
				// through PrefSaver in preferences along with the online label.
				deviceIdActivity.device_nowid = deviceID;
				enterButton.setVisibility(View.VISIBLE);
				PrefSaver prefsaver1 = new PrefSaver(LiftInfoActivity.this);
				prefsaver1.write("device_nowid", deviceID, "String");
				prefsaver1.write("device_nowstate", onLine, "String");
				break;

			// 请求失败
			case 2:
				enterButton.setVisibility(View.GONE);
				break;
				
			case 3:
				enterButton.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void getDevice() {
		new Thread() {
			public void run() {
				try {
					String result = MyHttpUtil.getInfoByCode(basciURL2, codeID);
					Log.e("onLine", "请求地址： " + basciURL2);
					Log.e("onLine", "请求参数： " + codeID);
					Log.e("onLine", "请求结果为空：" + result);
					if (result != null) {
						Log.e("onLine", "请求结果不为空： " + result.toString());
						JSONObject jobj = new JSONObject(result);
						Log.e("onLine", "封装： " + jobj);
						deviceID = jobj.getString("device_id");
						Log.e("onLine", "设备： " + deviceID);
						onLine = jobj.getString("online");
						Log.e("onLine", "状态： " + onLine);
						// Only "1" counts as online; any other value becomes "离线". A missing
						// "online" key throws and ends in the catch as message 3.
						if (onLine.equals("1")) {
							onLine = "在线";
						} else {
							onLine = "离线";
						}
						Message message = handler1.obtainMessage();
						message.what = 1;
						handler1.sendMessage(message);
					} else {
						Message message = handler1.obtainMessage();
						message.what = 2;
						handler1.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler1.obtainMessage();
					message.what = 3;
					handler1.sendMessage(message);
				}
			}
		}.start();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes the menu key as in InstallRecordActivity; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
