/*
 * Reports and switches network state through the system ConnectivityManager. getNetState checks
 * mobile and Wi-Fi and records the connected kind in the static net field. isMobileState tests the
 * active network, and getAPNType reads the preferred APN name from the telephony provider. openAPN
 * and closeAPN toggle mobile data by reflectively calling setMobileDataEnabled on the manager's
 * internal mService object.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetManager {

	private Context context = null;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Shared by all instances. It is "" until getNetState sees a connection, is never reset when
	 * both links are down, and ends as "wifi" when both are up because the Wi-Fi check runs last.
	 */
	public static String net = "";

	public NetManager(Context c) {
		this.context = c;
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}


	/**
	 * Moves to the first row of the preferred-APN query and returns its "apn" column.
	 */
	public String getAPNType() {
		final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");;
        Cursor mCursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);	
        mCursor.moveToNext();
		String strNetworkType = mCursor.getString(mCursor.getColumnIndex("apn"));
		return strNetworkType;
	}

	public boolean getNetState() {
		NetworkInfo apn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// When there is no mobile NetworkInfo, the mobile link counts as disconnected.
		String apnstate = apn == null ? "DISCONNECTED" : apn.getState().toString();
		String wifistate=wifi.getState().toString();
		Log.e("apnState", apnstate);
		Log.e("wifistate", wifistate);
		
		if (apnstate.equals("CONNECTED")) {
			net = "apn";
		}
		if (wifi.getState().toString().equals("CONNECTED")) {
			net = "wifi";
		}

		if (apnstate.equals("CONNECTED") || wifi.getState().toString().equals("CONNECTED")) {
			return true;
		}
		return false;
	}

	/**
	 * True only when an active network exists and its type is mobile; Wi-Fi or no network gives
	 * false.
	 */
	public boolean isMobileState() {
		boolean mobileDataEnabled = false;
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			mobileDataEnabled = true;
		}
		return mobileDataEnabled;
	}

	/**
	 * Acts only when mobile data reports DISCONNECTED. Any reflection failure, such as a missing
	 * field or method or a denied call, is logged and leaves the state unchanged.
	 */
	public void openAPN() {
		NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprs != null && gprs.getState().toString().equals("DISCONNECTED")) {
			try {
				Field iConMgrField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
				iConMgrField.setAccessible(true);

				Object iConMgr = iConMgrField.get(connectivityManager);
				Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
				Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);

				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConMgr, true);
			} catch (Exception e) {
				Log.e("NetManager:openAPN", e.toString());
			}
		}
	}

	/**
	 * Mirror of openAPN: acts only when mobile data is CONNECTED and passes false.
	 */
	public void closeAPN() {
		NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprs != null && gprs.getState().toString().equals("CONNECTED")) {
			try {
				Field iConMgrField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
				iConMgrField.setAccessible(true);

				Object iConMgr = iConMgrField.get(connectivityManager);
				Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
				Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConMgr, false);
			} catch (Exception e) {
				Log.e("NetManager:closeAPN", e.toString());
			}
		}
	}

}
