/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the options
 * AppContext.InitLocation sets. LocationClient hands on the fix in the coordinates Android's
 * LocationManager gives, whatever coorType names.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
