/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener: what LocationClient
 * calls with a fix (AppContext.MyLocationListener).
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
