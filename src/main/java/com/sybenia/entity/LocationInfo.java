/*
 * A plain data holder for one located point of a user id, with its coordinates and time kept as
 * strings.
 */
package com.sybenia.entity;

/**
 * 手机定位轨迹中的一个点，time为"yyyy-MM-dd HH:mm"
 */
public class LocationInfo {
	public int id;
	public String useid;
	public String Longitude;
	public String Latitude;
	public String time;
}
