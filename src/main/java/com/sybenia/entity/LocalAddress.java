/*
 * Holds host and port strings for five servers: device, label, media, service and notice. Each one
 * is read and written in pairs through getters and setters. Ports are kept as strings, so any
 * numeric parsing or checking is left to the caller.
 */
package com.sybenia.entity;

public class LocalAddress {

	/**
	 * All fields start null, and a getter returns null until its setter has been called.
	 */
	private String DeviceServer;
	private String DevicePort;
	private String labelServer;
	private String labelPort;
	private String MediaServer;
	private String MediaPort;
	private String serviceServer;
	private String servicePort;
	private String NoticeServer;
	private String NoticePort;
	
	/**
	 * Setters store the value as given, with no trimming or validation.
	 */
	public String getNoticeServer() {
		return NoticeServer;
	}
	public void setNoticeServer(String noticeServer) {
		NoticeServer = noticeServer;
	}
	public String getNoticePort() {
		return NoticePort;
	}
	public void setNoticePort(String noticePort) {
		NoticePort = noticePort;
	}
	public String getServiceServer() {
		return serviceServer;
	}
	public void setServiceServer(String serviceServer) {
		this.serviceServer = serviceServer;
	}
	public String getServicePort() {
		return servicePort;
	}
	public void setServicePort(String servicePort) {
		this.servicePort = servicePort;
	}
	
	public String getLabelServer() {
		return labelServer;
	}
	public void setLabelServer(String labelServer) {
		this.labelServer = labelServer;
	}
	public String getLabelPort() {
		return labelPort;
	}
	public void setLabelPort(String labelPort) {
		this.labelPort = labelPort;
	}
	public String getDeviceServer() {
		return DeviceServer;
	}
	public void setDeviceServer(String deviceServer) {
		DeviceServer = deviceServer;
	}
	public String getDevicePort() {
		return DevicePort;
	}
	public void setDevicePort(String devicePort) {
		DevicePort = devicePort;
	}
	public String getMediaServer() {
		return MediaServer;
	}
	public void setMediaServer(String mediaServer) {
		MediaServer = mediaServer;
	}
	public String getMediaPort() {
		return MediaPort;
	}
	public void setMediaPort(String mediaPort) {
		MediaPort = mediaPort;
	}
}
