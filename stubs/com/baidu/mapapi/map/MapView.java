/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (no registry serves the SDK): a plain renderer
 * that draws a degree grid in Web Mercator around the map's centre at its zoom, the markers as red dots and the
 * centre's coordinates as text. No tiles, no network.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SDKInitializer.getContext() == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) must be called first");
		}
		density = context.getResources().getDisplayMetrics().density;
	}

	public BaiduMap getMap() {
		return map;
	}

	/** pixels per degree of longitude at the map's zoom (256-pixel world at zoom 0) */
	private double scale() {
		return 256 * density * Math.pow(2, map.getMapStatus().zoom) / 360.0;
	}

	private static double mercator(double lat) {
		double r = Math.toRadians(lat);
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + r / 2)));
	}

	/** position of a point in view coordinates */
	private float[] toScreen(LatLng p) {
		LatLng c = map.getMapStatus().target;
		double s = scale();
		return new float[] { (float) (getWidth() / 2.0 + (p.longitude - c.longitude) * s),
				(float) (getHeight() / 2.0 - (mercator(p.latitude) - mercator(c.latitude)) * s) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		LatLng c = map.getMapStatus().target;
		double s = scale();
		double step = Math.pow(10, Math.floor(Math.log10(150 * density / s)));
		paint.setColor(Color.rgb(0xC8, 0xC4, 0xBC));
		paint.setStrokeWidth(density);
		double lon0 = c.longitude - getWidth() / 2.0 / s;
		for (double lon = Math.floor(lon0 / step) * step; lon < lon0 + getWidth() / s; lon += step) {
			float x = toScreen(new LatLng(c.latitude, lon))[0];
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		double lat0 = c.latitude - getHeight() / 2.0 / s;
		for (double lat = Math.floor(lat0 / step) * step; lat < lat0 + getHeight() / s; lat += step) {
			float y = toScreen(new LatLng(lat, c.longitude))[1];
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		for (MarkerOptions m : map.markers) {
			if (m.position == null)
				continue;
			float[] xy = toScreen(m.position);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(xy[0], xy[1], 10 * density, paint);
			paint.setColor(Color.RED);
			canvas.drawCircle(xy[0], xy[1], 8 * density, paint);
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(14 * density);
		canvas.drawText(String.format("%.6f, %.6f", c.longitude, c.latitude), 8 * density,
				getHeight() - 8 * density, paint);
	}
}
