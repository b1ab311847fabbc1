/*
 * Shows the user's devices in a list and, when one is tapped, saves its id, address and online
 * state to preferences and SessionHelper, then opens deviceManageActivity. onCreate reads the
 * stored username and passes it to a deviceidService_Task started with this activity. The click
 * handler reads rows from mylist, which starts null, and leaves the selected address in the static
 * titleString for the next screen.
 */
package com.renmelin.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.renmelin.app.deviceid.deviceidService_Task;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class deviceIdActivity extends Activity {

	public ListView listview;

	private String device_nowstate = "0";
	private String device_nowaddress = "";
	public static String device_nowid = null;

	/**
	 * Each map is read with the keys ItemText for the id, Item_onlineText for the state and
	 * ItemTitle for the address; list positions must match the ListView rows.
	 */
	public List<Map<String, String>> mylist = null;
	private String username = null;

	private Activity context = this;
	private String timeString;
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String state;
	private Date time;
	public static String titleString;

	public static String logString;

	private static String logRestartString;
	private static String logExitString;

	// 用来区分是否需要结束栈
	private int logFlag;

	private NotificationManager notificationManager;
	private String notiCancelFlag = "NoCancel";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 配置logcat输出日志
		// Configure the Logger
		PropertyConfigurator.getConfigurator(this).configure();

		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.deviceid);

		// The username is read as a String from PrefSaver; it is logged and sent to the task as it
		// is.
		PrefSaver prefSaver_username = new PrefSaver(this);
		username = (String) prefSaver_username.read("username", "String");
		Log.i("username", username);

		listview = (ListView) findViewById(R.id.devicelistView);
		deviceidService_Task getdevice = new deviceidService_Task(deviceIdActivity.this, this);
		getdevice.execute(username);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tap before mylist has been assigned throws NullPointerException here.
				device_nowid = mylist.get(position).get("ItemText");
				device_nowstate = mylist.get(position).get("Item_onlineText");
				device_nowaddress = mylist.get(position).get("ItemTitle");

				// Three separate PrefSaver instances write the three values under keys named after
				// the fields.
				PrefSaver prefSaver_device_nowid = new PrefSaver(deviceIdActivity.this);
				prefSaver_device_nowid.write("device_nowid", device_nowid, "String");

				PrefSaver prefSaver_device_nowaddress = new PrefSaver(deviceIdActivity.this);
				prefSaver_device_nowaddress.write("device_nowaddress", device_nowaddress, "String");

				PrefSaver prefSaver_state = new PrefSaver(deviceIdActivity.this);
				prefSaver_state.write("device_nowstate", device_nowstate, "String");

				// 将device_nowid存在SessionHelper中
				SessionHelper.setDeviceId(device_nowid);
				// 提示消息
				Toast.makeText(deviceIdActivity.this, "选择了： " + mylist.get(position).get("ItemTitle"), Toast.LENGTH_SHORT).show();

				// 将设备地址作为标题传给下一个页面
				titleString = device_nowaddress;
				// titleString is static, so it keeps the address after this activity is gone.
				Intent intent = new Intent(deviceIdActivity.this, deviceManageActivity.class);
				intent.putExtra("from", "login");

				startActivity(intent);
			}
		});

	}
}
