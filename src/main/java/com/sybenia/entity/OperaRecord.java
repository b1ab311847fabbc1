/*
 * Serializable record of one operation run, holding start and end times and positions, kind codes
 * and result strings. Most strings start as "0" or "" rather than null. codeID, kind, the times,
 * statu and isFinished start null.
 */
package com.sybenia.entity;

import java.io.Serializable;

public class OperaRecord implements Serializable{
	
	
	private static final long serialVersionUID = 1901380577472201760L;

	public int id = 0;
	
	public String codeID;//电梯唯一编号

	/**	启动状态：
	 * 1 dispatch 
	 * 2 query 
	 * 3 opera or opera_task
	 * 4 check
	 * 5 thirdlevel
	 * */
	public String kind;
	
	public String startTime;
	public String endTime;
	
	public String startPos = "0";
	public String endPos = "0";
	
	public String operaKind = "";
	public String ps = "";
		
	public String statu;
	
	public String imgPath = "";
	
	/**
	 *  0：不可3d扫描
	 *  1：可3d扫描
	 *  */
	public String threedscanning = "0";
	public String ywDetail = "";
	
	public String isFinished; //是否完成运维
	
	public String eleType = "";
}
