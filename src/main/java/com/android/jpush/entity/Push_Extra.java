/*
 * Holds the file path of an alarm image carried in a push message's extra data.
 */
package com.android.jpush.entity;

public class Push_Extra {
	private String alarmImgPath;

	public String getAlarmImgPath() {
		return alarmImgPath;
	}

	public void setAlarmImgPath(String alarmImgPath) {
		this.alarmImgPath = alarmImgPath;
	}

}
