/*
 * Holds three X/Y coordinate pairs, indexed 0 to 2, each 0.0 until set. The fields are public and
 * also have getters and setters, and both routes reach the same field.
 */
package com.sybenia.entity;

public class UploadLocs {
	
	/**
	 * 0.0 is the default, so a coordinate that really is 0.0 can't be told apart from one never
	 * set.
	 */
	public double map_X0 = 0.0;
	public double map_Y0 = 0.0;
	public double map_X1 = 0.0;
	public double map_Y1 = 0.0;
	public double map_X2 = 0.0;
	public double map_Y2 = 0.0;
	
	public double getMap_X0() {
		return map_X0;
	}
	public void setMap_X0(double map_X0) {
		this.map_X0 = map_X0;
	}
	public double getMap_Y0() {
		return map_Y0;
	}
	public void setMap_Y0(double map_Y0) {
		this.map_Y0 = map_Y0;
	}
	public double getMap_X1() {
		return map_X1;
	}
	public void setMap_X1(double map_X1) {
		this.map_X1 = map_X1;
	}
	public double getMap_Y1() {
		return map_Y1;
	}
	public void setMap_Y1(double map_Y1) {
		this.map_Y1 = map_Y1;
	}
	public double getMap_X2() {
		return map_X2;
	}
	public void setMap_X2(double map_X2) {
		this.map_X2 = map_X2;
	}
	public double getMap_Y2() {
		return map_Y2;
	}
	public void setMap_Y2(double map_Y2) {
		this.map_Y2 = map_Y2;
	}
}
