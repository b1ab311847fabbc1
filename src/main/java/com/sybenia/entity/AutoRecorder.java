/*
 * Plain record of string fields and an int id with no behavior. Callers set and read the public
 * fields directly. A Regist_number of the form ":123" splits on ":" into an empty first part.
 */
package com.sybenia.entity;

public class AutoRecorder {

	//Regist_number存的数据是如下格式：注册号:自动登记号
	// 若注册号和自动登记号相同，则Regist_number = ":自动登记号"
	public String Regist_number;
	public String Intern_number;
	public String regNum;
	//所在基站号
	public String area;
	//起始时间
	public String time;
	public String statu;
	public String codeID;
	public String phoneID;
	public String address;
	public String short_range;
	public String long_range;
	public int id;//这个ID是服务器最大ID
	public String urlString;
}
