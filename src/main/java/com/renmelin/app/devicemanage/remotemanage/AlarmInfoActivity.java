/*
 * Lists the alarm records of the session's device and opens the pictures of a chosen record.
 * onCreate shows the response cached for that device at once, if there is one. The refresh button
 * runs ObtainDataTask with a GET request carrying deviceId, and that task calls back into
 * onDataPrepared. onDataPrepared saves the raw response, parses it into row maps and sets the list
 * adapter. doClick reads the row index from a tapped button's tag and starts
 * AlarmImageBrowserActivity with that row's time and picture count.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.utility.ObtainDataTask;
import com.renmelin.app.utility.ObtainDataTask.DataPreparedListener;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 列出报警信息，点击查看图片
public class AlarmInfoActivity extends Activity implements
		DataPreparedListener {

	private String mUrl; // 获取消息url
	/**
	 * Each row map holds itemTitle (full warn_Timer), timeString (display time), itemType and
	 * picNum.
	 */
	private ArrayList<HashMap<String, Object>> listInfo; // 数据源
	private ListView lv;
	private String deviceId;
	private PrefSaver prefSaver;

	/**
	 * The tag must be an Integer index into listInfo. No "type" extra is sent, so the browser
	 * shows the plain time and the device line instead of the red type title.
	 */
	public void doClick(View v) {
		Integer tag = (Integer) v.getTag();
		Log.d("debug", "button click " + tag);
		// 查看大图
		Intent intent = new Intent();
		intent.putExtra("did", deviceId);
		intent.putExtra("time",
				(String) listInfo.get(tag.intValue()).get("itemTitle"));
		intent.putExtra("picNum", (Integer) listInfo.get(tag.intValue())
				.get("picNum"));
		intent.setClass(AlarmInfoActivity.this, AlarmImageBrowserActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.alarm_info);

		// 创建请求地址
		LocalAddress la = AppLocalData.getLocalAddress(this);
		mUrl = "http://" + la.getDeviceServer() + ":" + la.getDevicePort()
				+ "/czbamobileweb/sjba/alarmDataMobile.do";
		deviceId = SessionHelper.getDeviceId();

		lv = (ListView) findViewById(R.id.rmt_mng_list);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		ImageButton refresh = (ImageButton) findViewById(R.id.refresh);

		prefSaver = new PrefSaver(this);
		// The cache is kept per device under "AlarmInfo-" plus the device id, so switching devices
		// never shows another device's list.
		String data = (String) prefSaver.read(
				"AlarmInfo-" + SessionHelper.getDeviceId(), "String");
		if (data != null && !data.equals(""))
			this.onDataPrepared(data);

		// 手动刷新
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ObtainDataTask mDataTask = new ObtainDataTask(
						AlarmInfoActivity.this, AlarmInfoActivity.this, mUrl,
						"GET");
				mDataTask.setmWaitMessage("正在刷新列表...");
				mDataTask.execute(new BasicNameValuePair("deviceId", deviceId));
			}
		});
		// 返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onDataPrepared(String data) {
		Log.i("info", "result: " + data);
		prefSaver.write("AlarmInfo-" + SessionHelper.getDeviceId(), data,
				"String");
		try {
			// 解析为json
			ArrayList<HashMap<String, Object>> newInfo = new ArrayList<HashMap<String, Object>>();
			JSONObject jsonObject = new JSONObject(data);
			// The records sit in an array keyed by the device id itself; a missing key throws and
			// leaves the current list unchanged.
			JSONArray jsonArray = jsonObject.getJSONArray(deviceId);
			for (int i = 0; i < jsonArray.length(); i++) {
				// 每一项使用新的 hashmap
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemTitle", jsonArray.getJSONObject(i).getString(
						"warn_Timer")); // 报警日期
				String timeString = jsonArray.getJSONObject(i).getString(
						"warn_Timer");
				// Only the displayed time loses its last two characters; itemTitle keeps the full
				// value for the browser.
				timeString = timeString.substring(0, timeString.length() - 2);
				map.put("timeString", timeString);
				map.put("itemType", jsonArray.getJSONObject(i).getString(
						"warn_Class_name")); // 报警类型
				map.put("picNum", jsonArray.getJSONObject(i).getInt("picNum")); // 图片个数
				newInfo.add(map);
			}

			// The list is replaced only after every record has parsed, so a failure midway keeps
			// the previous rows and adapter.
			listInfo = newInfo;
			// 将数据放到适配器中
			ListAdapter listAdapter = new ClickableButtonListAdapter(this,
					listInfo, R.layout.alarm_list_item, new String[] {
							"timeString", "itemType" }, new int[] {
							R.id.itemTitle, R.id.itemText });
			this.lv.setAdapter(listAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
