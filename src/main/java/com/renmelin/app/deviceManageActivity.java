/*
 * Builds the device-management menu: it picks a layout by the configured version, reads the
 * launching intent and stored device state, then wires image buttons that start the management
 * sub-screens. The "from" extra decides whether scanner fields are read and later forwarded to the
 * e-policy and operate-maintenance screens. Online state from PrefSaver selects one of two wiring
 * branches, and non-"main" versions then pass through authControl, which greys out and disables
 * buttons by permission flags. authControl runs after the views are found and after remote is
 * first set, so it can override both.
 */
package com.renmelin.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.RemoterActivity;
import com.renmelin.app.devicemanage.RemoterP2pActivity;
import com.renmelin.app.devicemanage.ePolicyActivity;
import com.renmelin.app.devicemanage.messageReportActivity;
import com.renmelin.app.devicemanage.operatemaintenanceActivity;
import com.renmelin.app.devicemanage.remoteControlActivity;
import com.renmelin.app.devicemanage.remoteManageActivity;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.devicemanage.replayActivity;
import com.renmelin.app.utility.Config_URL;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

public class deviceManageActivity extends Activity {
	private ImageButton epolicy;
	private ImageButton imagereplay;
	private ImageButton messagereport;
	private ImageButton remotecontrol;
	private ImageButton remotemanage;
	private ImageButton remotemonitor;
	private ImageButton operatemaintenance;
	/**
	 * Set from the stored net_on value, possibly overridden by authControl; only the replay click
	 * handler reads it, at click time, so the value left after onCreate is what counts.
	 */
	private boolean remote;//是否远程
	/**
	 * Text read from the "device_nowstate" preference; only its containing "在线" matters.
	 */
	private String onlinestate;
	private boolean net_on;
	/**
	 * True when the device counts as online; picks the online or offline wiring branch and feeds
	 * the replay "remote" extra.
	 */
	private boolean flag = false;
	/**
	 * Read once from the version config; selects the layout, whether authControl runs, and which
	 * remote-control screen opens.
	 */
	String version ;
	/**
	 * Equal to "scanner" when the screen was reached from a scan; several handlers branch on it
	 * and forward it unchanged.
	 */
	private String from ="";
	//定义二维码扫描映射传过来的数据
	private String deviceID = "";
	/**
	 * These keep their empty defaults unless from is "scanner", and are forwarded only in that
	 * case.
	 */
	private String fixAddr = "";
	private String inspectUnit = "";
	private String useNumber="";
	private String inspector ="";
	private String nextInspectDate="";
	private String codeID ="";
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SysApplication.getInstance().addActivity(this);    //设置全局sysapp
		// Separate if-checks rather than else-if; each of "main" to "main3" maps to its own
		// devicemanage layout.
		version = Config_URL.getVersionConfigProperties().getProperty("version");
		if(version.equals("main"))
			setContentView(R.layout.devicemanage);//业务界面
		if(version.equals("main1"))
			setContentView(R.layout.devicemanage1);//业务界面
		if(version.equals("main2"))
			setContentView(R.layout.devicemanage2);//业务界面
		if(version.equals("main3"))
			setContentView(R.layout.devicemanage3);//业务界面
		Intent it = getIntent();
		from = it.getStringExtra("from");
		// Only a scanner launch carries these extras, so the fields are filled only on that path.
		if(from.equals("scanner")){
			codeID = it.getStringExtra("codeID");
			fixAddr = it.getStringExtra("fixAddr");
			inspectUnit = it.getStringExtra("inspectUnit");
			useNumber = it.getStringExtra("useNumber");
			inspector = it.getStringExtra("inspector");
			deviceID = it.getStringExtra("deviceID");
			nextInspectDate = it.getStringExtra("nextInspectDate");
		}
		
		// These ids are looked up in whichever layout was just set, so each layout variant has to
		// declare all seven buttons.
		epolicy = (ImageButton) findViewById(R.id.epolicy);
		imagereplay = (ImageButton) findViewById(R.id.imagereplay);
		messagereport = (ImageButton) findViewById(R.id.messagereport);
		remotecontrol = (ImageButton) findViewById(R.id.remotecontrol);
		remotemanage = (ImageButton) findViewById(R.id.remotemanage); 
		remotemonitor = (ImageButton) findViewById(R.id.remotemonitor); 
		operatemaintenance = (ImageButton)findViewById(R.id.operatemaintenance); 
		
		// Final because the anonymous click listeners below capture it.
		final PrefSaver prefSaver = new PrefSaver(deviceManageActivity.this);
		onlinestate = (String) prefSaver.read("device_nowstate", "String");
		Log.i(" onlinestate", onlinestate);
		if (onlinestate.contains("在线")) {
			flag = true;//显示按钮
		} else {
			flag = false;//不显示
		}
		// The net_on key is the current device id plus "_net_on", e.g. id "A1" reads "A1_net_on".
		String Deviceid = (String) prefSaver.read("device_nowid", "String");
		net_on = (Boolean) prefSaver.read(Deviceid + "_net_on", "Boolean");
	    // Initial value only; for non-"main" versions authControl may set remote again from
	    // rMonitor.
	    if (net_on == true) 
				remote = true;
		else 
			remote = false;
			
			// Enabled here for every state and version; authControl can later disable it when the
			// device is online and rControl is not "1".
			remotecontrol.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotecontrol));
			remotecontrol.setEnabled(true);
			remotecontrol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Re-reads the stored id and net_on at click time instead of using the fields,
					// so stored changes since onCreate are picked up. "main3" with net_on false
					// opens RemoterActivity, other versions with false open remoteControlActivity,
					// and net_on true opens RemoterP2pActivity for any version.
					String Deviceid = (String) prefSaver.read("device_nowid", "String");
					boolean net_on = (Boolean) prefSaver.read(Deviceid+ "_net_on", "Boolean");
					if(version.equals("main3"))
					{
						if (net_on == false) {
							intent.setClass(deviceManageActivity.this, RemoterActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(deviceManageActivity.this, RemoterP2pActivity.class);
							startActivity(intent);
						}
					}else{
						if (net_on == false) {
							intent.setClass(deviceManageActivity.this,  remoteControlActivity.class);
							startActivity(intent);
						} else {
							intent.setClass(deviceManageActivity.this, RemoterP2pActivity.class);
							startActivity(intent);
						}
					}
					
				}
			});

			remotemonitor.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemonitor));
			remotemonitor.setEnabled(true);
			remotemonitor.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// On a scanner launch the scanned address and device id are written to
					// preferences, the static deviceIdActivity field and SessionHelper, so the
					// shared device selection points at the scanned device before the monitor
					// screen starts.
					if(from.equals("scanner")){
						prefSaver.write("device_nowaddress", fixAddr, "String");
						prefSaver.write("device_nowid", deviceID, "String");
						deviceIdActivity.device_nowid = deviceID;
						SessionHelper.setDeviceId(deviceID);
					}
					
					Intent newintent = new Intent();
					newintent.setClass(deviceManageActivity.this, remoteMonitorActivity.class);
					startActivity(newintent);
				}
			});
		
			imagereplay.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent newintent = new Intent();
					// Either source is enough: e.g. an offline device with net_on true still sends
					// remote=true.
					if (remote == true||flag == true) {// 在线执行远程
						newintent.putExtra("remote", true);
					} else {
						newintent.putExtra("remote", false);
					}
					newintent.setClass(deviceManageActivity.this, replayActivity.class);// 跳转到回放界面
					startActivity(newintent);
				}
			});
			
			// Online wiring registers four more listeners; the offline branch registers only
			// e-policy and operate-maintenance, so messagereport and remotemanage get no click
			// listener when offline.
			if ( flag == true) {// 设备在线
				// "main" shows every icon without a permission check; other versions set three
				// icons here and leave messagereport, remotecontrol, remotemanage and
				// remotemonitor to authControl.
				if(version.equals("main"))
				{
				epolicy.setBackgroundDrawable(getResources().getDrawable(R.drawable.epolicy));// 开放按钮
				imagereplay.setBackgroundDrawable(getResources().getDrawable(R.drawable.imagereplay));// 开放按钮
				messagereport.setBackgroundDrawable(getResources().getDrawable(R.drawable.messagereport));
				remotecontrol.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotecontrol));
				remotemanage.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemanage));
				operatemaintenance.setBackgroundDrawable(getResources().getDrawable(R.drawable.operatemaintaince));
				}
				else
				{
					epolicy.setBackgroundDrawable(getResources().getDrawable(R.drawable.epolicy));// 开放按钮
					imagereplay.setBackgroundDrawable(getResources().getDrawable(R.drawable.imagereplay));// 开放按钮
					operatemaintenance.setBackgroundDrawable(getResources().getDrawable(R.drawable.operatemaintaince));
					authControl();//判断权限
				}
				
				epolicy.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent newintent = new Intent();// 跳转到电子政策界面
						newintent.setClass(deviceManageActivity.this, ePolicyActivity.class);
						// Scanner data is attached only for scanner launches, but from is always
						// forwarded so the target can tell which extras to expect.
						if(from.equals("scanner")){
							newintent.putExtra("codeID",codeID);
							newintent.putExtra("fixAddr",fixAddr);
							newintent.putExtra("inspectUnit",inspectUnit);
							newintent.putExtra("useNumber",useNumber);
							newintent.putExtra("inspector",inspector);
							newintent.putExtra("nextInspectDate",nextInspectDate);
						}
						newintent.putExtra("from", from);
						startActivity(newintent);
					}
				});

				messagereport.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent newintent = new Intent();// 跳转到信息报告界面
						newintent.setClass(deviceManageActivity.this, messageReportActivity.class);
						startActivity(newintent);
					}
				});

				remotemanage.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						Intent newintent = new Intent();// 跳转到远程管理界面
						newintent.setClass(deviceManageActivity.this, remoteManageActivity.class);
						startActivity(newintent);
					}
				});
				
				operatemaintenance.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) { 
						Intent newintent = new Intent();// 跳转到操作维护界面
						newintent.setClass(deviceManageActivity.this, operatemaintenanceActivity.class);
						// Only the code id and device id go to operate-maintenance, unlike the
						// fuller set sent to e-policy.
						if(from.equals("scanner")){
							newintent.putExtra("codeID",codeID);
							newintent.putExtra("deviceID",deviceID);
						}
						newintent.putExtra("from", from);
						startActivity(newintent);
					}
				});
			}
			else {// 设备离线
				
				// Offline uses the _off drawables for message report and remote management,
				// matching their having no listener.
				epolicy.setBackgroundDrawable(getResources().getDrawable(R.drawable.epolicy));// 开放按钮
				imagereplay.setBackgroundDrawable(getResources().getDrawable(R.drawable.imagereplay));// 开放按钮
				messagereport.setBackgroundDrawable(getResources().getDrawable(R.drawable.messagereport_off));
				remotemanage.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemanage_off));
				operatemaintenance.setBackgroundDrawable(getResources().getDrawable(R.drawable.operatemaintaince));
						
						epolicy.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent newintent = new Intent();// 跳转到电子政策界面
								newintent.setClass(deviceManageActivity.this, ePolicyActivity.class);
								if(from.equals("scanner")){
									newintent.putExtra("codeID",codeID);
									newintent.putExtra("fixAddr",fixAddr);
									newintent.putExtra("inspectUnit",inspectUnit);
									newintent.putExtra("useNumber",useNumber);
									newintent.putExtra("inspector",inspector);
									newintent.putExtra("nextInspectDate",nextInspectDate);
								}
								newintent.putExtra("from", from);
								startActivity(newintent);
							}
						});

						operatemaintenance.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								Intent newintent = new Intent();// 跳转到操作维护界面
								newintent.setClass(deviceManageActivity.this,operatemaintenanceActivity.class);
								if(from.equals("scanner")){
									newintent.putExtra("codeID",codeID);
									newintent.putExtra("deviceID",deviceID);
								}
								newintent.putExtra("from", from);
								startActivity(newintent);
							}
						});

					}

				}
	
	//判断权限
			public void authControl(){
				// Permission flags come from the "androidpn_client" preferences; any missing key
				// reads as an empty string.
				SharedPreferences pp = getSharedPreferences("androidpn_client",Context.MODE_PRIVATE);
				String rAlarm = pp.getString("rAlarm", "");
				String rMonitor = pp.getString("rMonitor", "");
				String rReport = pp.getString("rReport", "");
				String rManage = pp.getString("rManage", "");
				String rControl = pp.getString("rControl", "");
				String eleMainten = pp.getString("eleMainten", "");
				String remotecon = pp.getString("remotecon", "");
				
				Log.e("getAuth","rAlarm:"+rAlarm);
				Log.e("getAuth","rMonitor:"+rMonitor);
				Log.e("getAuth","rReport:"+rReport);
				Log.e("getAuth","rManage:"+rManage);
				Log.e("getAuth","rControl:"+rControl);
				Log.e("getAuth","eleMainten:"+eleMainten);
				Log.e("getAuth","remotecon:"+remotecon);

				// Report, control and manage are enabled only by exactly "1"; a missing key ("")
				// greys the button out and disables it.
				if(rReport.equals("1")){
					messagereport.setBackgroundDrawable(getResources().getDrawable(R.drawable.messagereport));
				}
				else{
					messagereport.setBackgroundDrawable(getResources().getDrawable(R.drawable.messagereport_off));
					messagereport.setEnabled(false);
				}
				
				if(rControl.equals("1")){
					remotecontrol.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotecontrol));
				}
				else{
					remotecontrol.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotecontrol_off));
					remotecontrol.setEnabled(false);
				}
				
				if(rManage.equals("1")){
					remotemanage.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemanage));
				}
				else{
					remotemanage.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemanage_off));
					remotemanage.setEnabled(false);
				}
				
				Log.e("rMonitor",""+rMonitor);
				// Monitor uses the opposite rule: only "0" disables it, so a missing key ("")
				// leaves it enabled.
				if(rMonitor.equals("0"))
				{
					remotemonitor.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemonitor_off));
					remotemonitor.setEnabled(false);
				}
				else
				{
					remotemonitor.setBackgroundDrawable(getResources().getDrawable(R.drawable.remotemonitor));
					// "3" forces remote true regardless of net_on; any other non-"0" value makes
					// remote follow net_on again, repeating the choice made in onCreate.
					if(rMonitor.equals("3"))
					{
							remote = true;
					}
					else
					{
						if(net_on == true) 
							remote = true;
						else 
							remote = false;
						
					}
				}
		}
	}
