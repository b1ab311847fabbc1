package com.sybenia.entity;

/**
 * Per-field result of checking a task; each *_correct int sits beside the value it rates, and
 * nothing here limits which numbers are allowed.
 */
public class Verification_Task_Record
{
	public int id;            // 数据库ID
	public int task_id;       // 任务ID，外键
	public String regNum;         // 注册证号
	public String area;           // 区县
	public String building;       // 所在街道
	public String beizhu;          // 备注
	public String time;//时间
	public int address_correct;  // 位置是否正确
	public int buildingName_correct;    // 楼盘名称正确否
	public int building_correct;        // 街道正确否
	public int regNum_correct;          // 注册证号正确否
	public int area_correct;            // 所在区段正确否
	public int  unit_correct;           // 单元号正确否
	public int Regist_number_correct;   //单位登记编号正确否
	public int useNumber_correct;       // 使用证编号正确否
	public String buildingName;         // 楼盘名称
	public String unit;            // 单元号
	public String Regist_number;   // 登记编号
	public String useNumber;       // 使用证号
	public String status;   // 任务是否完成
	public String short_range;
	public String twoCode;      //二维码
	public String address;//电梯所在位置
	public String eleStopFlag;//停梯标识
	public int eleStopFlag_correct; //停梯标识正确否
}
