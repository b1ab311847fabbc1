package com.renmelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.devicemanage.remotecontrol.RemoteNoticeActivity;
import com.renmelin.app.utility.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current device and the per-device keys the device screens share. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJoinsTest {

	@Before
	public void prefs() {
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("deviceServer", "127.0.0.1").putString("devicePort", "1").commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("device_nowid", "D1").putString("device_nowstate", "在线").putBoolean("D1_net_on", false)
				.putBoolean("D2_net_on", false).putString("remoteMonitorActivity_pid_D1", "p7").commit();
	}

	/** A device reached from the scanner becomes the current device for every screen. */
	@Test
	public void scannedDeviceIsCurrentEverywhere() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), deviceManageActivity.class)
				.putExtra("from", "scanner").putExtra("deviceID", "D2").putExtra("fixAddr", "一号楼");
		deviceManageActivity a = Robolectric.buildActivity(deviceManageActivity.class, i).setup().get();
		a.findViewById(R.id.remotemonitor).performClick();
		assertEquals("D2", deviceIdActivity.device_nowid);
		assertEquals("D2", SessionHelper.getDeviceId());
	}

	/** Taking pictures keeps the picture id of the current device. */
	@Test
	public void pictureIdIsPerDevice() {
		remoteMonitorActivity a = Robolectric.buildActivity(remoteMonitorActivity.class).setup().get();
		a.findViewById(R.id.pick_pic).performClick();
		assertEquals("p7", remoteMonitorActivity.pid);
	}

	/** The first visit stores the display mode under the key later visits read. */
	@Test
	public void noticeDisplayModeKey() {
		Robolectric.buildActivity(RemoteNoticeActivity.class).setup();
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
				.contains("RemoteNoticeActivity_notice_state"));
	}

	/** The application catches what a thread leaves uncaught. */
	@Test
	public void crashHandlerIsTheApplication() {
		assertSame(RuntimeEnvironment.getApplication(), Thread.getDefaultUncaughtExceptionHandler());
	}
}
