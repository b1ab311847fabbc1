/*
 * Holds the fields of an evaluation push message, with a getter and setter for each one and no
 * validation.
 */
package com.android.jpush.entity;

/**
 * 评价推送消息
 */
public class Push_Evalute {
	private String pid;
	private String registNumber;
	private String fix_Addr;
	/**
	 * This is the only numeric field, and it reads 0 until it is set; every other field stays null
	 * until its setter is called.
	 */
	private int remarkLevel;
	private String remarkInfo;
	/**
	 * The send time is kept as an unparsed string, just like the phone number.
	 */
	private String sendTime;
	private String warnTelephone;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getRegistNumber() {
		return registNumber;
	}

	public void setRegistNumber(String registNumber) {
		this.registNumber = registNumber;
	}

	public String getFix_Addr() {
		return fix_Addr;
	}

	public void setFix_Addr(String fix_Addr) {
		this.fix_Addr = fix_Addr;
	}

	public int getRemarkLevel() {
		return remarkLevel;
	}

	public void setRemarkLevel(int remarkLevel) {
		this.remarkLevel = remarkLevel;
	}

	public String getRemarkInfo() {
		return remarkInfo;
	}

	public void setRemarkInfo(String remarkInfo) {
		this.remarkInfo = remarkInfo;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getWarnTelephone() {
		return warnTelephone;
	}

	public void setWarnTelephone(String warnTelephone) {
		this.warnTelephone = warnTelephone;
	}

}
