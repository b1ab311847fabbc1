/*
 * Four independent boolean flags, each false until set, read through is-getters and written
 * through setters. No flag depends on another, so they can be set in any order.
 */
package com.sybenia.entity;

public class LocalCheck {
	
	private boolean system;
	private boolean alarm;
	private boolean update;
	private boolean secret;
	
	public boolean isSystem() {
		return system;
	}
	public void setSystem(boolean system) {
		this.system = system;
	}
	public boolean isAlarm() {
		return alarm;
	}
	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}
	public boolean isSecret() {
		return secret;
	}
	public void setSecret(boolean secret) {
		this.secret = secret;
	}
}
