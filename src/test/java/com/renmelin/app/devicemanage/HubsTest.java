/*
 * Checks that two menu hub activities each start the expected screen for each of their buttons.
 * assertOpens clicks one button and compares the class name of the next recorded start. The calls
 * run in sequence on one hub instance, and each call consumes the start its own click produced.
 */
package com.renmelin.app.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.messagereport.Report_voicesetActivity;
import com.renmelin.app.devicemanage.messagereport.screenReportActivity;
import com.renmelin.app.devicemanage.messagereport.soundReportActivity;
import com.renmelin.app.devicemanage.remotemanage.AlarmInfoActivity;
import com.renmelin.app.devicemanage.remotemanage.StatManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubsTest {

	/**
	 * Compares class names, because the started Intent's component carries only a name.
	 */
	private static void assertOpens(Activity hub, int button, Class<?> screen) {
		hub.findViewById(button).performClick();
		// The start is removed as it is read, so the next call sees only its own click; a click
		// that starts nothing fails here with a NullPointerException.
		assertEquals(screen.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageReportOpensItsScreens() {
		// setup takes the activity through create, start and resume, so its views and click
		// listeners exist before the clicks.
		Activity hub = Robolectric.buildActivity(messageReportActivity.class).setup().get();
		assertOpens(hub, R.id.report_screen, screenReportActivity.class);
		assertOpens(hub, R.id.report_sound, soundReportActivity.class);
		assertOpens(hub, R.id.report_voiceset, Report_voicesetActivity.class);
	}

	@Test
	public void remoteManageOpensItsScreens() {
		Activity hub = Robolectric.buildActivity(remoteManageActivity.class).setup().get();
		assertOpens(hub, R.id.manage_alarm, AlarmInfoActivity.class);
		assertOpens(hub, R.id.manage_stat, StatManageActivity.class);
		assertOpens(hub, R.id.manage_alert, AlertSetActivity.class);
	}
}
