/*
 * Holds the work-mode code that marks a device as a web camera.
 */
package com.renmelin.app.deviceid;

public class DeviceType {
	public static final String Web_Camera = "13";				// 网络摄像头
}
