/*
 * Plain record with time, address and URL strings plus an id, all held in public fields.
 */
package com.sybenia.entity;

public class AlarmRecord {
	public String time;
	public String address;
	public String urlString;
	public int id;//服务器最大ID
}
