/*
 * Android service whose only work is location polling: onCreate starts a LocationManager on the
 * one-minute interval and onDestroy cancels its timer.
 */
package com.pelvitra.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 定位服务
 */
public class LocationService extends Service {
	public static final String SERVICE_NAME = "com.pelvitra.service.LocationService";
	
	private static final String LOGTAG = "LocationService";
	
	private LocationManager locManager;

	@Override
	public void onCreate() {
		locManager=new LocationManager(this);
		locManager.startLocation();
	}

	@Override
	public void onStart(Intent intent,int startId) {
		Log.d(LOGTAG, "onStart()...");
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOGTAG,"onDestroy()...");
		stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOGTAG,"onBind()...");
		// Returns no binder, so clients that bind get no interface to call.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.d(LOGTAG,"onRebind()...");
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(LOGTAG,"onUnbind()...");
		return true;
	}
	
	public static Intent getIntent() {
		// Builds an implicit intent whose action is SERVICE_NAME.
		return new Intent(SERVICE_NAME);
	}
	
	/**
	 * 终止监控
	 */
	private void stop(){
		Log.d(LOGTAG,"stop()...");
		locManager.stop();
	}

}
