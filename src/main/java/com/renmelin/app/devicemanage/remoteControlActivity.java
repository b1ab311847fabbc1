/*
 * Shows the remote-control buttons for the selected device and sends arm, disarm and alarm-start
 * requests to the device server as form POSTs on a background task. onCreate picks one of two
 * layouts from the version property, builds both endpoint URLs from the locally stored server and
 * port, and wires up each button. Every guard or alarm click creates a new Set_guard_Task with the
 * account, device id, opt value and an action label. The task maps the label to form fields and a
 * task type, and onPostExecute turns the outcome into a toast.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicemanage.remotecontrol.RemoteNoticeActivity;
import com.renmelin.app.utility.Config_URL;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class remoteControlActivity extends Activity{
	ImageButton set_guard;
	ImageButton quit_guard;
	ImageButton send_sms;
	ImageButton change_r;
	ImageButton back;
	private TextView title; 
	private ImageButton remoter;
	
	/**
	 * Account and device id are read once, when the activity instance is constructed, so a later
	 * change to the session or the selected device does not reach a screen that is already open.
	 */
	private String account =SessionHelper.getAccount();
	private String deviceId=deviceIdActivity.device_nowid;
	/**
	 * opt is sent to the guard endpoint as "2" for arming and "1" for disarming; those two
	 * handlers overwrite it, and the alarm button passes whatever value the last of them left.
	 */
	private String opt="2";
	private String DNS_URL ;//系统设置的ip和port
	
	private String GUARD_SEND_URL;
	private String START_ALARM_URL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("远程控制界面", "\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5\uffe5");
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// Only the "main" layout has the remoter button, so its lookup and listener stay inside
		// this branch; the other layout is inflated without it.
		if(Config_URL.getVersionConfigProperties().getProperty("version").equals("main")){
			setContentView(R.layout.remotecontrol);
			remoter=(ImageButton) this.findViewById(R.id.remoter);
			remoter.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(remoteControlActivity.this, RemoterActivity.class);
					startActivity(intent);
				}
			});
		}else{
			setContentView(R.layout.remotecontrol1);
		}
		
		set_guard= (ImageButton) this.findViewById(R.id.set_guard);
		quit_guard= (ImageButton) this.findViewById(R.id.quit_guard);
		change_r=(ImageButton) this.findViewById(R.id.start_r);
		send_sms= (ImageButton) this.findViewById(R.id.send_sms);
		back=(ImageButton) this.findViewById(R.id.back);	
		title=(TextView) this.findViewById(R.id.textView1);
		title.setText(deviceIdActivity.titleString);

		LocalAddress localaddress=AppLocalData.getLocalAddress(this);
		// Host and port are joined with a colon, e.g. server "srv" and port 8080 give "srv:8080",
		// which prefixes both endpoint URLs below.
		DNS_URL=localaddress.getDeviceServer()+":"+localaddress.getDevicePort();
		GUARD_SEND_URL = "http://"+DNS_URL+"/czbamobileweb/sjba/webScfInfoMobile.do";
		START_ALARM_URL = "http://"+DNS_URL+"/czbamobileweb/sjba/webBuzzerInfoMobile.do";
				
		set_guard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Set_guard_Task set_guard_task = new Set_guard_Task(remoteControlActivity.this,GUARD_SEND_URL);
				// opt is assigned before execute, so the arm request always carries "2" and the
				// shared field keeps that value for later alarm clicks.
				opt="2";
				set_guard_task.execute(account,deviceId,opt,"设防");
			}
		});		
	quit_guard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Set_guard_Task set_guard_task = new Set_guard_Task(remoteControlActivity.this,GUARD_SEND_URL);
				opt="1";
				set_guard_task.execute(account,deviceId,opt,"撤防");
			}
		});			
	back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remoteControlActivity.this.finish();
			}
		});
		send_sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newintent = new Intent();
				newintent.setClass(remoteControlActivity.this, RemoteNoticeActivity.class);
				startActivity(newintent); 
			}
		});
		change_r.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts to the buzzer endpoint; the current opt is passed along, but the alarm
				// branch in doInBackground posts only the account and the device id.
				Set_guard_Task set_guard_task = new Set_guard_Task(remoteControlActivity.this,START_ALARM_URL);
				set_guard_task.execute(account,deviceId,opt,"远程启动报警");
			}
		});
}
	/**
	 * An AsyncTask instance can be executed only once, so each click builds a new one; params are
	 * expected in the order account, device id, opt, action label.
	 */
	private class Set_guard_Task extends AsyncTask<String, Void, Boolean> {
	
		private Context mContext;
		private String url;
		private String errorMsg;
		/**
		 * -1 means no recognised action, 0 means alarm, 1 means arm and 2 means disarm; it is set
		 * in doInBackground and read in onPostExecute on the UI thread.
		 */
		private int taskType=-1;
	
		public Set_guard_Task(Context mContext, String url) {
			this.mContext = mContext;
			this.url = url;
		}
	
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d("Debug", "in doInBackground...");
			Log.d("url", url);
			boolean retValue = false;
			
			HttpPost httpRequest = new HttpPost(url);
			
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// The fourth argument selects the form fields and the task type; a label that matches
			// no branch posts an empty form and leaves taskType at -1.
			if(params[3]=="设防"){
				postParams.add(new BasicNameValuePair("account", params[0]));
				postParams.add(new BasicNameValuePair("device_ID", params[1]));
				postParams.add(new BasicNameValuePair("opt", params[2]));	
				taskType = 1;
			}else if(params[3]=="撤防"){
				postParams.add(new BasicNameValuePair("account", params[0]));
				postParams.add(new BasicNameValuePair("device_ID", params[1]));
				postParams.add(new BasicNameValuePair("opt", params[2]));	
				taskType = 2;
			}else if(params[3]=="远程启动报警"){
				postParams.add(new BasicNameValuePair("account",params[0]));
				postParams.add(new BasicNameValuePair("device_ID", params[1]));
				taskType = 0;
			}
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));				
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					defaultHttpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
					HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
					
					// Success needs HTTP 200 and a body of exactly "1"; a 200 with any other body
					// records a send-failed message, and a 200 with no entity returns false
					// without setting errorMsg.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						if (entity != null) {
							String strRes = EntityUtils.toString(entity, "utf-8");
							Log.d("debug", "result: " + strRes);						
							if (strRes.equals("1")) {									
								retValue = true;
							} else {
								errorMsg = "发送失败!";
							}
						}
					} else {
						errorMsg = "服务器出错！";
						Log.d("debug", "result2: " + httpResponse.getStatusLine().toString());
					}
				} catch (ConnectTimeoutException cte) {
					errorMsg = "服务器未响应，请稍后再试";
					cte.printStackTrace();
				} catch (Exception e) {
					errorMsg = "未知错误";
					e.printStackTrace();
				}
		
			return retValue;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {	
			// On success the toast depends on taskType; on failure the message recorded in
			// doInBackground is shown and taskType is reset to -1.
			if (result) {
				if(taskType==0){
					Toast.makeText(mContext, "报警启动成功！", Toast.LENGTH_SHORT).show();
					taskType=-1;}
				else if(taskType==1){
					Log.i("opt:",opt);
					Toast.makeText(mContext, "设防成功！", Toast.LENGTH_SHORT).show();}
				else if(taskType==2){
					Log.i("opt:",opt);
					Toast.makeText(mContext, "撤防成功！", Toast.LENGTH_SHORT).show();}	
				
			}
			else{
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				taskType=-1;
			} 
		}    
		}
	
 }
