/*
 * Shows one marker on the map at the coordinates passed in the intent and centers the map on it at
 * zoom level 17; the back button closes the screen.
 */
package com.sybenia.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelvitra.app.R;

/**
 * 在地图上标出运维位置：extras X0 为经度，Y0 为纬度
 */
public class MapActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button back_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrclasses_map_activity);
		mMapView = (MapView) findViewById(R.id.bmapView);
		back_bt = (Button) findViewById(R.id.map_back_bt);
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Missing extras default to 0, which places the marker at longitude 0, latitude 0.
		double x0 = getIntent().getDoubleExtra("X0", 0);
		double y0 = getIntent().getDoubleExtra("Y0", 0);
		// LatLng takes latitude first, so Y0 comes before X0.
		LatLng point = new LatLng(y0, x0);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.addOverlay(new MarkerOptions().position(point));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 17));
	}
}
