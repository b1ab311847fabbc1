/*
 * Background service that, on creation, starts five-minute location polling and, when
 * AliasManager.isAlias returns false, creates and starts an AliasManager. Destruction stops only
 * the location timer.
 */
package com.pelvitra.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.jpush.AliasManager;

/**
 * 推送服务
 */
public class PushService extends Service {
	public static final String SERVICE_NAME = "com.pelvitra.service.PushService";
	
	private static final String LOGTAG = "MyService";
	
	private SharedPreferences sharedPrefs;
	private LocationManager locManager;
	private AliasManager aliasManager;

	@Override
	public void onCreate() {
		// Starts five-minute location polling; onDestroy stops it.
		locManager=new LocationManager(this);
		locManager.start();
		
		// The AliasManager field is assigned only in this branch, so it may stay null.
		if(!AliasManager.isAlias(this)){
            aliasManager = new AliasManager(this);
            aliasManager.start();
        }
	}

	@Override
	public void onStart(Intent intent,int startId) {
		Log.d(LOGTAG, "onStart()...");
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOGTAG,"onDestroy()...");
		// Only the location timer is stopped here; the AliasManager is not touched.
		locManager.stop();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(LOGTAG,"onBind()...");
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
	
	public SharedPreferences getSharedPreferences(){
		return sharedPrefs;
	}
}
