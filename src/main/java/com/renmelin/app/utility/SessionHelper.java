/*
 * Holds the current account, password and device id process-wide through static accessors on one
 * private instance. The values live only in memory and stay null until their setter is called.
 */
package com.renmelin.app.utility;

public class SessionHelper {
	private String account;// 账号名称
	private String password;// 密码
	private String deviceId;

	private static SessionHelper loginUserData = new SessionHelper();

	public static String getAccount() {
		return loginUserData.account;
	}

	public static String getDeviceId() {
		return loginUserData.deviceId;
	}

	public static String getPassword() {
		return loginUserData.password;
	}

	public static void setAccount(String acc) {
		loginUserData.account = acc;
	}

	public static void setDeviceId(String id) {
		loginUserData.deviceId = id;
	}

	public static void setPassword(String passw) {
		loginUserData.password = passw;
	}

	private SessionHelper() {
		
	}
}
