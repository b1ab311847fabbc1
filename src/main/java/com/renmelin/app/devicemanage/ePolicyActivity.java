/*
 * Shows a device's basic inspection details: the device ID and address come from saved
 * preferences, and five detail fields come either from the launching intent or from a two-step
 * server lookup. When the intent's "from" extra is "scanner", the extras are shown at once.
 * Otherwise getRigNum fetches a registration number on a worker thread and posts to handler, whose
 * what=1 case starts getLiftInfo. getLiftInfo then fetches the details and posts to handler1,
 * which fills the views on the main thread. A null reply or any exception in either step ends in
 * what=0, which hides basic_info; the threads pass data through the activity's fields, not through
 * the messages.
 */
package com.renmelin.app.devicemanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SysApplication;

import org.json.JSONObject;

/** 安全运行信息 */
public class ePolicyActivity extends Activity {
    private LinearLayout basic_info;
	private TextView title;
	private TextView deviceID;
	private TextView address;
	private ImageButton makephone;
	private TextView fixAddrTextView;
	private TextView inspectUnitTextView;
	private TextView useNumberTextView;
	private TextView inspectorTextView;
	private TextView nextInspectDateTextView;
	
	/**
	 * Both URLs are built in onCreate from the label server; basciURL1 is sent with the device ID
	 * to get the registration number, basciURL2 with that number to get the details.
	 */
	private String basciURL1 = "";
	private String basciURL2 = "";
	private String device_ID;
	private String address_Str;
	/**
	 * Written by getRigNum's thread before it posts what=1, so getLiftInfo, which starts only from
	 * that message, reads the value already set.
	 */
	private String regNum;
	/**
	 * These five fields are filled from intent extras or by getLiftInfo's thread, and handler1
	 * copies them into the matching views.
	 */
	private String fixAddr = null;      /* 安装地点 */
	private String inspectUnit = null;  /* 年检单位 */
    private  String useNumber = null;   /* 使用证编号 */
    private  String inspector = null;   /* 管理员 */
    private  String nextInspectDate = null; /* 年检日期 */
	@Override
	public void  onCreate(	Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 退出使用

		setContentView(R.layout.epolicy);
		
		makephone = (ImageButton)findViewById(R.id.imageButton1);
		deviceID = (TextView)findViewById(R.id.deviceID);
		address = (TextView)findViewById(R.id.address);
		title = (TextView)findViewById(R.id.textView1);
		title.setText(deviceIdActivity.titleString);
		
		basic_info = (LinearLayout)findViewById(R.id.basic_info);
		fixAddrTextView = (TextView) findViewById(R.id.fixAddrTextView);
		inspectUnitTextView = (TextView) findViewById(R.id.inspectUnitTextView);
		useNumberTextView = (TextView) findViewById(R.id.useNumberTextView);
		inspectorTextView = (TextView) findViewById(R.id.inspectorTextView);
		nextInspectDateTextView = (TextView) findViewById(R.id.nextInspectDateTextView);
		
		PrefSaver prefSaver = new PrefSaver(this);
		// device_ID is the request parameter for getRigNum; the saved address shown next may be
		// replaced by the install address on the scanner path.
		device_ID = (String)prefSaver.read("device_nowid", "String");
		address_Str = (String)prefSaver.read("device_nowaddress", "String");
		deviceID.setText(device_ID);
		address.setText(address_Str);
		
		LocalAddress Laddress = AppLocalData.getLocalAddress(this);// 通过static方法获取到本地地址
		basciURL1 = "http://" + Laddress.getLabelServer() + ":"
				+ Laddress.getLabelPort()
				+ "/twoCodemobileweb/sjba/isRealationTcMobile.do?";

		basciURL2 = "http://" + Laddress.getLabelServer() + ":"
				+ Laddress.getLabelPort()
				+ "/twoCodemobileweb/sjba/queryEleInfoTcMobile1.do?";

		Intent intent = this.getIntent();
		String from = intent.getStringExtra("from");
		// The intent must carry a "from" extra: "scanner" means the details arrived as extras, and
		// any other value triggers the server lookup.
		if(from.equals("scanner")){
			fixAddr = intent.getStringExtra("fixAddr");
			inspectUnit = intent.getStringExtra("inspectUnit");
			useNumber = intent.getStringExtra("useNumber");
			inspector = intent.getStringExtra("inspector");
			nextInspectDate = intent.getStringExtra("nextInspectDate");
			
			fixAddrTextView.setText(fixAddr);
			inspectUnitTextView.setText(inspectUnit);
			useNumberTextView.setText(useNumber);
			inspectorTextView.setText(inspector);
			nextInspectDateTextView.setText(nextInspectDate);
			// On this path the address view shows the scanned install address instead of the saved
			// one.
			address.setText(fixAddr);
		}else {
			getRigNum();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fixAddrTextView.setText(fixAddr);
				inspectUnitTextView.setText(inspectUnit);
				useNumberTextView.setText(useNumber);
				inspectorTextView.setText(inspector);
				nextInspectDateTextView.setText(nextInspectDate);
				break;
			case 0:
				basic_info.setVisibility(View.GONE);
				break;
			}
		}

	};
	
	/**
	 * First stage of the lookup; a missing "registNumber" key makes getString throw, which ends in
	 * the same what=0 as a null reply.
	 */
	private void getRigNum() {
		new Thread() {
			public void run() {
				try {
					Log.e("id", device_ID);
					String result = MyHttpUtil
							.getRigNumByDeviceId(basciURL1, device_ID); // 向服务器请求设备的基本信息
					if (result != null) {
						// 解析返回的信息
						JSONObject jsonObject = new JSONObject(result);
						regNum = jsonObject.getString("registNumber");                 //设备注册码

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
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getLiftInfo();
				break;
			case 0:
				basic_info.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Second stage: all five keys must be present, since any missing one throws and sends what=0
	 * instead of showing partial data.
	 */
	private void getLiftInfo()
	{
		new Thread() {
			public void run() {
				try {
					Log.e("id", device_ID);
					String result = MyHttpUtil
							.getLiftInfoByRigNum(basciURL2, regNum); // 向服务器请求设备的基本信息
					if (result != null) {
						// 解析返回的信息
						JSONObject jsonObject = new JSONObject(result);
						fixAddr = jsonObject.getString("fix_Addr");  
						inspectUnit = jsonObject.getString("inspectionUnit");  
						useNumber = jsonObject.getString("useNumber");  
						inspector = jsonObject.getString("inspector");  
						nextInspectDate = jsonObject.getString("nextInspectDate");  										
						Message message = handler1.obtainMessage();
						message.what = 1;
						handler1.sendMessage(message);
					} else {
						Message message = handler1.obtainMessage();
						message.what = 0;
						handler1.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler1.obtainMessage();
					message.what = 0;
					handler1.sendMessage(message);
				}
			}
		}.start();
	}
	
	
}
