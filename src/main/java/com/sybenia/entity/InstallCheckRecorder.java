/*
 * Serializable record of one installation check, carried as public string fields plus a server id
 * and an install task id. Being Serializable, it can be written with Java serialization or passed
 * between Android components.
 */
package com.sybenia.entity;

import java.io.Serializable;

public class InstallCheckRecorder implements Serializable{
	/**
	 * Stored objects deserialize only while this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public String time;//检查时间
	public String certificate;//证书
	public String checkNumber;//施工人员号
	public String long_range;
	public String regNum;
	public String area;
	public String short_range;
	public String codeID;
	public String Regist_number;
	public String address;
	public String status;//安装项目 值为标签类型
	public int id;//记录在服务器端的绝对id
	public String unit;//使用单位
	public String useNumber;//使用证书
	public String location;//使用地点
	public String urlString;
	public String buildingName;
	public String building;
	public String mobileUploadbeizhu;//（紧急停用等原因）
	public String eleStopFlag;//电梯停用标志 1停用  0未停用
	public int install_id;//安装任务的id
}
