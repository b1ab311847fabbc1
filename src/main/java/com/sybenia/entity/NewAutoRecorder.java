/*
 * Serializable record of registration, address, building and certificate fields, plus a record id
 * and install_id. The empty constructor leaves the strings null and the ints 0.
 */
package com.sybenia.entity;

import java.io.Serializable;

public class NewAutoRecorder implements Serializable {
	
	/**
	 * Serialized objects read back only while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public String regNum;
	public String long_range;
	public String Regist_number;
	public String area;
	public String short_range;
	public String time;
	public String status;
	public String mobileUploadbeizhu;
	public String eleStopFlag;
	public String codeID;
	public String address;//登记地址
	public String buildingName;
	public String building;//小区名称
	public String certificate;//安装登记证
	public String unit;//使用单位
	public String useNumber;//使用证号
	public String location;
	public int install_id;
	public String urlString;

	public NewAutoRecorder() {
	}
}
