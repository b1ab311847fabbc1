/*
 * Lazily creates one shared Otto bus; getInstance is synchronized so concurrent first calls still
 * share one instance.
 */
package com.pelvitra.bus;

import com.squareup.otto.Bus;

/**
 * 应用内唯一的事件总线（Otto），在主线程上注册和发送
 */
public class AppBus extends Bus {
	private static AppBus instance;

	private AppBus() {
		super();
	}

	public static synchronized AppBus getInstance() {
		if (instance == null) {
			instance = new AppBus();
		}
		return instance;
	}
}
