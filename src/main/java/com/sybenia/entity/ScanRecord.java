/*
 * Plain record of a time, title and URL plus an id, held in public fields.
 */
package com.sybenia.entity;

public class ScanRecord {
	public String time;
	public String title;
	public String urlString;
	public int id;//服务器最大ID
}
