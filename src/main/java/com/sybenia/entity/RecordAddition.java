package com.sybenia.entity;

/**
 * Install, Verification and InstallSecret are the values of recordType.
 */
public class RecordAddition {
	public final static int Install = 0;//标签登记记录
	public final static int Verification = 1;//电梯复核记录
	public final static int InstallSecret = 2;//标签涉密记录
	
	public int id;
	/**登记号**/
	public String regNum;
	/**
	 * 和它绑定的登记号
	 * 标签和很多管材或者电梯共同构成
	 */
	public String bindRegNum;
	/**
	 * 是否可修改内容
	 * 0，不可编辑内容
	 * 1，可修改内容
	 */
	public int editable;
	/**
	 * 记录类型
	 * 0，代表标签登记记录
	 * 1，代表电梯复核记录
	 * 2，涉密电梯记录
	 */
	public int recordType;
	
}
