/*
 * Starts the push and location services and stores the notification icon id that `PushReceiver`
 * later reads from the same preferences file.
 */
package com.pelvitra.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelin.app.utility.Constant;

/**
 * 启动后台服务（推送、定位），保存推送通知的状态栏图标
 */
public class ServiceManager {
	private Context context;
	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences(Constant.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		// commit writes synchronously, so the id is stored before any later notification reads it.
		sharedPrefs.edit().putInt(Constant.NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, PushService.class));
	}

	public void startLocationService() {
		context.startService(new Intent(context, LocationService.class));
	}
}
