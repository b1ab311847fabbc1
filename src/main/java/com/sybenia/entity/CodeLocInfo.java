/*
 * A plain data holder pairing a tag code with its longitude and latitude, both kept as strings.
 */
package com.sybenia.entity;

/**
 * 标签码(6位)在服务器上登记的位置
 */
public class CodeLocInfo {
	public int id;
	public String codeid;
	public String Longitude;
	public String Latitude;
}
