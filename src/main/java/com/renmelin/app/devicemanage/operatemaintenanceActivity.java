/*
 * Shows who maintains a device and its maintenance records. The maintenance unit and phone come
 * from a server lookup. When the intent's "from" extra is "scanner", getListInfomation queries by
 * the scanned code ID and posts to handler. Otherwise getRigNum gets a registration number and
 * posts to handler1, which starts getOperaInfo, which posts to handler2. Both handlers set the
 * same two views. The record lists come from onDataPrepared, fed at startup from the cached reply
 * saved under "OperateInfo-" plus the device ID, and again on each refresh through ObtainDataTask.
 * Each reply is split into two lists by its ywType. doClick then opens a browser activity for one
 * row of the first list.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicemanage.operatemaintenance.OperaListViewAdapter;
import com.renmelin.app.devicemanage.operatemaintenance.operatemaintenance_BrowserActivity;
import com.renmelin.app.devicemanage.remotemanage.ClickableButtonListAdapter;
import com.renmelin.app.utility.ObtainDataTask;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class operatemaintenanceActivity extends Activity 
	implements ObtainDataTask.DataPreparedListener{

	/**
	 * Static, so every instance shares it; each onCreate overwrites it with the device server
	 * address used for mUrl.
	 */
	private static String DNS_URL;
	private String mUrl ; //查询运维首页数据的 url
	private String basicUrl = "";  //根据二维码id获得 运维单位信息
	private String basicUrl1 = "";  //根据设备id获得 设备注册码
	private String basicUrl2 = "";  //根据 设备注册码id获得 运维单位信息
	private String operaComp = "";   // 运维单位
	private String operaPhone = "";  // 运维人员联系电话
	/**
	 * Shared across records in onDataPrepared; a record whose isProcessFlag is neither "0" nor "1"
	 * keeps the previous record's state.
	 */
	private String stateString="未处理";
	
	private ImageButton back;
	private ImageButton refresh;
	private TextView title;
	private TextView maintainUnitTextView;
	private TextView maintainTelTextView;
	private ListView lv1;
	private ListView lv2;
	
	private String deviceId;
	private OperaListViewAdapter adapter;
	/**
	 * Rows with ywType "0" (listInfo1, read by doClick) and ywType "1" (listInfo2), rebuilt on
	 * every onDataPrepared call.
	 */
	private ArrayList<HashMap<String, Object>> listInfo1;
	private ArrayList<HashMap<String, Object>> listInfo2;
	
	private PrefSaver prefSaver;

	private String device_ID;
	private String codeID;
	private String regNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		setContentView(R.layout.operatemaintenance);
		
		// Starts as the session's device ID; the scanner path replaces it with the "deviceID"
		// extra.
		deviceId = SessionHelper.getDeviceId();
		lv1 = (ListView) findViewById(R.id.listView1);
		lv2 = (ListView) findViewById(R.id.listView2);
		back = (ImageButton) findViewById(R.id.back);
		refresh = (ImageButton) findViewById(R.id.refresh);
		title = (TextView)findViewById(R.id.title);
		maintainUnitTextView = (TextView) findViewById(R.id.maintainUnitTextView);
		maintainTelTextView = (TextView) findViewById(R.id.maintainTelTextView);
		title.setText(deviceIdActivity.titleString);
		LocalAddress address = AppLocalData.getLocalAddress(this);// 通过static方法获取到本地地址
		DNS_URL = address.getDeviceServer() + ":" + address.getDevicePort();
		// The label server supplies the three basicUrl lookups, while the device server supplies
		// only mUrl.
		String DNS_URL_TWO = address.getLabelServer()+":"+address.getLabelPort();
		mUrl = "http://" + DNS_URL + "/czbamobileweb/sjba/ywManagerMobile2.do";
		
		basicUrl = "http://" + DNS_URL_TWO + "/twoCodemobileweb/sjba/queryEleInfoMobile.do?";		
		basicUrl1 ="http://"+ DNS_URL_TWO +"/twoCodemobileweb/sjba/isRealationTcMobile.do?";
		basicUrl2 = "http://" + DNS_URL_TWO + "/twoCodemobileweb/sjba/queryEleInfoTcMobile1.do?";
		
		Intent intent = this.getIntent();
		String from = intent.getStringExtra("from");
		
		prefSaver = new PrefSaver(this);
		device_ID = (String)prefSaver.read("device_nowid", "String");
		Log.e("log", "from : "+from);
		// The intent must carry a "from" extra: "scanner" queries by code ID, and any other value
		// queries by the saved device ID through the registration number.
		if(from.equals("scanner")){
			codeID = intent.getStringExtra("codeID");              
			deviceId = intent.getStringExtra("deviceID");  
			// Stored back into the session so the cache key read below belongs to the scanned
			// device.
			SessionHelper.setDeviceId(deviceId);
			getListInfomation();
		}else {
			getRigNum();
		}
		// A reply saved earlier for this device is parsed at once, so lists appear before any
		// refresh; an empty or missing entry shows nothing.
		String result = (String)prefSaver.read("OperateInfo-"+SessionHelper.getDeviceId(), "String");
		if (result != null && !result.equals("")) {
			onDataPrepared(result);
		}
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is passed twice, once as the DataPreparedListener it implements;
				// the request carries deviceId, the same key onDataPrepared reads the array from.
				ObtainDataTask task = new ObtainDataTask(operatemaintenanceActivity.this, operatemaintenanceActivity.this, mUrl, "GET");
				task.setmWaitMessage("正在刷新列表...");
				task.execute(new BasicNameValuePair("deviceId", deviceId));
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Each button's tag holds its row position, used as an index into listInfo1; position 2 sends
	 * the third ywType "0" record's full warn_Timer and picNum along with the device ID.
	 */
	public void doClick(View v){
		Integer position = (Integer) v.getTag();
		Log.d("debug", "button click " + position);
		
		Intent intent = new Intent();
		intent.putExtra("did", deviceId);
		intent.putExtra("time", (String)listInfo1.get(position.intValue()).get("itemTitle"));
		intent.putExtra("picNum", (Integer)listInfo1.get(position.intValue()).get("picNum"));
		intent.setClass(operatemaintenanceActivity.this, operatemaintenance_BrowserActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Scanner path lookup: both "maintenUnit" and "mainteTelephone" must be present, or the thrown
	 * exception sends what=0, which no case handles, so the views stay unchanged.
	 */
	private void getListInfomation() {
		new Thread() {
			public void run() {
				try {
					Log.e("log", "url 1: "+basicUrl);
					Log.e("log", "二维码id 1: "+codeID);
					String result = MyHttpUtil
							.getInfoByCode(basicUrl,codeID); // 向服务器请求设备的基本信息
					if (result != null) {
						// 解析返回的信息
						JSONObject jsonObject = new JSONObject(result);
						   
						operaComp = jsonObject.getString("maintenUnit");   // 运维单位
						operaPhone = jsonObject.getString("mainteTelephone"); // 运维人员联系方式
						

						Log.e("log", "url: "+basicUrl);
						Log.e("log", "二维码id: "+codeID);
						Log.e("log", "单位： "+operaComp);
						Log.e("log", "电话： "+operaPhone);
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
	/** 当子线程执行完之后向 主线程发送消息并执行以下操作 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("log", "到了这里");
				maintainUnitTextView.setText(operaComp);
				maintainTelTextView.setText(operaPhone);				
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Non-scanner first stage: a missing "registNumber" key throws, the stack trace is printed,
	 * and what=0 is sent, which handler1 ignores, so the chain stops.
	 */
	private void getRigNum() {
		new Thread() {
			public void run() {
				try {
					Log.e("id", device_ID);
					String result = MyHttpUtil
							.getRigNumByDeviceId(basicUrl1, device_ID); // 向服务器请求设备的基本信息
					if (result != null) {
						Log.e("getRigNum", result);                   //获取到注册码 json
						// 解析返回的信息
						JSONObject jsonObject = new JSONObject(result);
						
						regNum = jsonObject.getString("registNumber");                 //设备注册码
						Message message = handler1.obtainMessage();
						message.what = 1;
						handler1.sendMessage(message);
					} else {
						Message message = handler1.obtainMessage();
						message.what = 0;
						handler1.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = handler1.obtainMessage();
					message.what = 0;
					handler1.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * what=1 means regNum is set, so it starts the second request; no other value continues the
	 * chain.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getOperaInfo();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/** 当子线程执行完之后向 主线程发送消息并执行以下操作 */
	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				maintainUnitTextView.setText(operaComp);
				maintainTelTextView.setText(operaPhone);
				break;
			}
		}

	};
	
	/**
	 * Non-scanner second stage: it reads the same two keys as getListInfomation, but uses the
	 * registration number on basicUrl2.
	 */
	private void getOperaInfo(){
		new Thread() {
			public void run() {
				try {
					Log.e("id", device_ID);
					String result = MyHttpUtil
							.getLiftInfoByRigNum(basicUrl2, regNum); // 向服务器请求设备的基本信息
					if (result != null) {
						// 解析返回的信息
						JSONObject jsonObject = new JSONObject(result);
						operaComp = jsonObject.getString("maintenUnit");  
						operaPhone = jsonObject.getString("mainteTelephone");  										
						Message message = handler2.obtainMessage();
						message.what = 1;
						handler2.sendMessage(message);
					} else {
						Message message = handler2.obtainMessage();
						message.what = 0;
						handler2.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = handler2.obtainMessage();
					message.what = 0;
					handler2.sendMessage(message);
				}
			}
		}.start();
	}
	

	@Override
	public void onDataPrepared(String result) {
		Log.i("info", "result: " + result);
		// Saved before parsing, so even a reply that then fails to parse replaces the cached one.
		prefSaver.write("OperateInfo-"+SessionHelper.getDeviceId(), result, "String");
		try {
			// Declared outside the loop, so a date that fails to parse reuses the previous
			// record's value, or 0 for the first.
			long dateSeconds = 0;
			ArrayList<HashMap<String, Object>> newListInfo1 = new ArrayList<HashMap<String, Object>>();
			// listInfo2 is reset before parsing, but a JSONException leaves both list views on
			// their old adapters; listInfo1 changes only after a full parse.
			listInfo2 = new ArrayList<HashMap<String, Object>>();
			JSONObject jsonObject = new JSONObject(result);       // (result 数据解析)        
			int length=jsonObject.length();
			Log.e("jsonObject的大小", length+"");	
			// A missing key for deviceId throws JSONException here, and the catch below skips all
			// list updates.
			JSONArray jsonArray = jsonObject.getJSONArray(deviceId);
			Log.e("返回长度：", jsonArray.length()+"");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				String flagString = jsonArray.getJSONObject(i).getString("ywType");
				Log.i("ywType", flagString);
				if (flagString.equals("0")) {
					
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					String timeString = jsonArray.getJSONObject(i).getString("warn_Timer");
					// Drops the last five characters for display; a 21-character timestamp shows
					// as its first 16.
					String timeFormat = timeString.substring(0, timeString.length()-5);
					String type = jsonArray.getJSONObject(i).getString("warn_Class_name");
					String whtimeSpan = jsonArray.getJSONObject(i).getString("whtimespan");
					String whtimeLength="　维护时长："+whtimeSpan;					
					String textString=type+whtimeLength;
					map1.put("timeFormat", timeFormat);
					// The untrimmed timestamp is what doClick passes on as "time".
					map1.put("itemTitle", jsonArray.getJSONObject(i).getString("warn_Timer"));
					map1.put("picNum", jsonArray.getJSONObject(i).getInt("picNum"));
					map1.put("textString", textString);
					newListInfo1.add(map1);
				}
				if (flagString.equals("1")) {
					
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					String isProcess = jsonArray.getJSONObject(i).getString("isProcessFlag");
					if (isProcess.equals("0")) {
						stateString = "未处理";
					} else if (isProcess.equals("1")) {
						stateString = "已处理";
					}
					map2.put("itemTitle", stateString);
					String datesString = jsonArray.getJSONObject(i).getString("properWhTime");
					map2.put("itemText", datesString);

					// 获取当前时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					long currentSeconds = System.currentTimeMillis();

					try {
						dateSeconds = sdf.parse(datesString).getTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Whole days since properWhTime, truncated by integer division: 3 days and 5
					// hours gives 3, and a future date gives a negative count.
					long day = (currentSeconds - dateSeconds) / (24 * 3600 * 1000);
					String overDay = "已超期：\n" + day + "天";

					map2.put("overtime", overDay);
					listInfo2.add(map2);
					Log.e("list2大小：", listInfo2.size()+"");
				}
			}
			// Assigned only after every record parsed, so doClick never indexes a half-built list.
			listInfo1 = newListInfo1;
			adapter= new OperaListViewAdapter(this, listInfo1);
			// The three keys are bound in order to the three text views of each second-list row.
			ListAdapter adapter2 = new ClickableButtonListAdapter(
					operatemaintenanceActivity.this,
					listInfo2,
					R.layout.operatemaintenance_listitem2,
					new String[] { "itemTitle", "itemText", "overtime" },
					new int[] { R.id.itemTitle, R.id.itemText, R.id.overtime });
			lv1.setAdapter(adapter);
			lv2.setAdapter(adapter2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
