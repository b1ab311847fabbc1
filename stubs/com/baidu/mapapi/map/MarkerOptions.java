/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (no registry serves the SDK): a marker
 * at a point; the stand-in's MapView draws it as a red dot.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
