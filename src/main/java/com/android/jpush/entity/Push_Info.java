/*
 * Holds an info push's pid, message text and send time, filled by `PushMessage.InfoFromJson`,
 * which turns absent fields into empty strings.
 */
package com.android.jpush.entity;

/**
 * 通知推送消息
 */
public class Push_Info {
	private String pid;
	private String messageContext;
	private String sendTime;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMessageContext() {
		return messageContext;
	}

	public void setMessageContext(String messageContext) {
		this.messageContext = messageContext;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

}
