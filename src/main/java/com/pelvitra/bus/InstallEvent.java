/*
 * Carries the codeID of an install record across the event bus.
 */
package com.pelvitra.bus;

/**
 * 标签安装记录已上传通过的事件
 */
public class InstallEvent {
	private String codeID;

	public InstallEvent(String codeID) {
		this.codeID = codeID;
	}

	public String getCodeID() {
		return codeID;
	}
}
