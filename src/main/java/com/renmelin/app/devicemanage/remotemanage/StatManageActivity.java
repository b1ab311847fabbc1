/*
 * Shows the current people count and record time for the session's device. The last response
 * cached for that device is shown at once. The refresh button posts device_ID through
 * ObtainDataTask, whose result arrives in onDataPrepared. That method caches the raw response,
 * reads recordTime and outNum, then calls updateDisplay to write both into the text views.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.utility.ObtainDataTask;
import com.renmelin.app.utility.ObtainDataTask.DataPreparedListener;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StatManageActivity extends Activity implements
		DataPreparedListener {

	private TextView countTextView;
	private TextView curTimeText;
	private String peopleCount;
	private String curTimeStr;
	private ImageButton refresh;
	private ImageButton back;
	/**
	 * Static and rebuilt in each onCreate from the saved device server address.
	 */
	private static String PEOPLE_STAT_URL;
	private PrefSaver prefSaver;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stat_manage1);

		LocalAddress la = AppLocalData.getLocalAddress(this);
		PEOPLE_STAT_URL = "http://" + la.getDeviceServer() + ":"
				+ la.getDevicePort()
				+ "/czbamobileweb/sjba/queryCountStaMobile.do";

		countTextView = (TextView) findViewById(R.id.peoplecount);
		curTimeText = (TextView) findViewById(R.id.currenttime);

		back = (ImageButton) findViewById(R.id.back);
		refresh = (ImageButton) findViewById(R.id.refresh);

		prefSaver = new PrefSaver(this);
		// The cache key is "StatInfo-" plus the device id, so each device keeps its own last
		// result.
		String data = (String) prefSaver.read("StatInfo-" + SessionHelper.getDeviceId(), "String");
		if ( data != null && !data.equals(""))
			onDataPrepared(data);
		
		// 返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				StatManageActivity.this.finish();
			}
		});
		// 刷新
		refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ObtainDataTask mDataTask = new ObtainDataTask(
						StatManageActivity.this, StatManageActivity.this,
						PEOPLE_STAT_URL, "POST");
				mDataTask.setmWaitMessage("正在更新...");
				// 向服务器传递设备号
				mDataTask.execute(new BasicNameValuePair("device_ID",
						SessionHelper.getDeviceId()));
			}
		});

	}

	@Override
	public void onDataPrepared(String data) {
		Log.i("info", "result: " + data);
		prefSaver.write(
				"StatInfo-" + SessionHelper.getDeviceId(), 
				data, 
				"String");
		try {
			JSONObject jsonobject = new JSONObject(data);
			curTimeStr = jsonobject.getString("recordTime");
			peopleCount = String.valueOf(jsonobject.getInt("outNum"));
			this.updateDisplay();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after curTimeStr is set. Everything from the first '.' is cut, e.g. "12:30:45.0"
	 * becomes "12:30:45", and the field itself keeps the trimmed value.
	 */
	public void updateDisplay() {
		countTextView.setText("当前人数：" + peopleCount + "（人）");
		// 去掉毫秒部分
		int dotIndex = curTimeStr.indexOf('.');
		if (dotIndex >= 0)
			curTimeStr = curTimeStr.substring(0, dotIndex);
		curTimeText.setText("当前时间：" + curTimeStr);
	}
}
