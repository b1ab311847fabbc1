/*
 * Plain record for one elevator evaluation, either fetched from the server or entered locally.
 * Type and Status take the constants declared at the top. Several documented fields change meaning
 * for local records.
 */
package com.sybenia.entity;

public class EvaluateRecord {
	public final static int Type_Remote = 1;//从服务器获取的电梯评估纪录
	public final static int Type_Local = 2;//本地登记的电梯评估
	
	public final static int Status_Local = 1;//本地记录（未上传）
	public final static int Status_Upload = 2;//上传成功
	
	/**
	 * 评价纪录在本地表中的唯一标识
	 */
	public int pid;
	/**
	 * 该条记录的登记单位位置（没有则为空）
	 */
	public String address;
	/**
	 * 该条记录的登记号（没有则为空）
	 */
	public String registNumber;
	/**
	 * 该条记录的评估工代名（本地纪录下则为登记者姓名）
	 */
	public String process_remark;
	public String remarkInfo;
	/**
	 * 该条记录的评估日期（本地纪录下则为登记日期）
	 *
	 */
	public String remarkDate;
	/**
	 * 该条记录的状态Status_Local, Status_Upload
	 */
	public int Status;
	/**
	 * 该条记录的类型Type_Remote, Type_Local
	 */
	public int Type;
	public int remarkLevel;
	
}
