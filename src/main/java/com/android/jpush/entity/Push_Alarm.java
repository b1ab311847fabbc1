/*
 * Holds the fields of an alarm push message as plain values, with a getter and setter for each one
 * and no checks or conversion.
 */
package com.android.jpush.entity;

public class Push_Alarm {
	/**
	 * Every field stays null until its setter is called.
	 */
	private String pid;
	private String fix_Addr;
	private String device_id;
	/**
	 * The warning time, picture count and send time are all kept as strings, so callers must parse
	 * them themselves.
	 */
	private String warn_Timer;
	private String warn_Class_name;
	private String picNum;
	private String sendTime;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFix_Addr() {
		return fix_Addr;
	}

	public void setFix_Addr(String fix_Addr) {
		this.fix_Addr = fix_Addr;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getWarn_Timer() {
		return warn_Timer;
	}

	public void setWarn_Timer(String warn_Timer) {
		this.warn_Timer = warn_Timer;
	}

	public String getWarn_Class_name() {
		return warn_Class_name;
	}

	public void setWarn_Class_name(String warn_Class_name) {
		this.warn_Class_name = warn_Class_name;
	}

	public String getPicNum() {
		return picNum;
	}

	public void setPicNum(String picNum) {
		this.picNum = picNum;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

}
