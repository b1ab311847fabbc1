/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no package registry serves: SDKInitializer.initialize
 * as AppContext calls it. The real SDK loads its native engine here; this stand-in keeps the application context,
 * and MapView refuses to start without it, as the real one does.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getContext() {
		return sContext;
	}
}
