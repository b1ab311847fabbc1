/*
 * Checks how the location trail is stored for the logged-in user. fix sets userId "u7" and gives
 * Robolectric's LocationManager a last known GPS fix, so a request for that fix returns latitude
 * 30.25, longitude 120.125. One test creates LocationService and polls the database until the fix
 * is stored; the other fills the trail to 60 points, calls AppContext.startLocation directly and
 * expects the oldest point dropped.
 */
package com.sybenia.appliction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvitra.db.DBManager;
import com.pelvitra.service.LocationService;
import com.sybenia.entity.LocationInfo;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The location trail: a fix of the phone reaches LocationRecord through AppContext's listener. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrailTest {
	/**
	 * The running application cast to AppContext, so startLocation can be called on it.
	 */
	AppContext app;
	DBManager db;

	@Before
	public void fix() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		// The user id stored with every fix.
		app.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit().putString("userId", "u7").commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.125);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		db = new DBManager(app);
	}

	/** The location service's timer starts AppContext's locating; the fix is stored for the user. */
	@Test
	public void serviceStoresTheFix() throws Exception {
		// Only create() is called; the service's own timer is expected to start the locating.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		ArrayList<LocationInfo> rows = db.queryMyLocation();
		// Up to 100 rounds of 50 ms, idling the main looper each time, until the fix appears.
		for (int i = 0; i < 100 && rows.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			rows = db.queryMyLocation();
		}
		// Destroyed before the assertions so the service stops even when one fails.
		service.destroy();
		assertEquals(1, rows.size());
		assertEquals("u7", rows.get(0).useid);
		assertEquals("120.125", rows.get(0).Longitude);
		assertEquals("30.25", rows.get(0).Latitude);
	}

	/** The trail keeps 60 points: a new fix drops the oldest. */
	@Test
	public void trailKeepsSixtyPoints() {
		for (int i = 0; i < 60; i++) {
			LocationInfo p = new LocationInfo();
			p.useid = "u7";
			p.Longitude = "120.1";
			p.Latitude = "30.2";
			// Minutes 00 to 59 make the oldest point "00:00" and the newest "00:59".
			p.time = String.format("2001-01-01 00:%02d", i);
			db.insertMyLocation(p);
		}
		// Called directly instead of through the service, so the new fix comes from the
		// 30.25/120.125 set in fix().
		app.startLocation();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<LocationInfo> rows = db.queryMyLocation();
		assertEquals(60, rows.size());
		// After a 61st fix the first row is "00:01", so "00:00" was dropped and rows come back
		// oldest first.
		assertEquals("2001-01-01 00:01", rows.get(0).time);
		// The last row is the new fix.
		assertEquals("120.125", rows.get(59).Longitude);
	}
}
