/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
 * registry), a device's stand-in: start() hands each registered listener, on the main thread, the
 * last fix Android's LocationManager has (GPS provider first, then network, as the high-accuracy
 * mode the app sets asks both). No fix, no call. stop() drops a delivery not yet made.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private Runnable deliver = new Runnable() {
		public void run() {
			if (!started)
				return;
			BDLocation loc = lastFix();
			if (loc == null)
				return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		started = true;
		handler.post(deliver);
	}

	public synchronized void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation lastFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		Location fix = null;
		int type = BDLocation.TypeGpsLocation;
		try {
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			return null;
		}
		return fix == null ? null : new BDLocation(type, fix.getLatitude(), fix.getLongitude());
	}
}
