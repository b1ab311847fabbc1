/*
 * Carries a stored push row's id and type; `PushReceiver` posts one on `AppBus` for each newly
 * saved message.
 */
package com.pelvitra.bus;

import com.android.jpush.entity.PushMessage;

/**
 * 推送消息变化事件：消息列表按类型刷新
 */
public class MessageEvent {
	private int id;
	private PushMessage.Type type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PushMessage.Type getType() {
		return type;
	}

	public void setType(PushMessage.Type type) {
		this.type = type;
	}
}
