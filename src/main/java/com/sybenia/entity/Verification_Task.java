package com.sybenia.entity;

/**
 * Plain field holder for one verification task; fields are public and nothing here checks or fills
 * them.
 */
public class Verification_Task
{
	public int id;                 // 数据库ID
	public String regNum;          // 注册证号
	public String area;            // 区县
    public String building;        // 所在街道
    public String buildingName;    // 楼盘名称
    public String unit;            // 单元号
    public String Regist_number;   // 单位登记编号
    public String useNumber;       // 使用证编号
    public String address;         // 电梯所在位置
    public int task_id;
    public String status;         //任务状态
    public String eleStopFlag;    //停梯标识
}
