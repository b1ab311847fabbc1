package com.pelvitra.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 启动后台服务（推送、定位），保存推送通知的状态栏图标
 */
public class ServiceManager {
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	private Context context;
	private SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, PushService.class));
	}

	public void startLocationService() {
		context.startService(new Intent(context, LocationService.class));
	}
}
