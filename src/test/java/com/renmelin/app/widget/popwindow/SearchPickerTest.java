/*
 * Starts a local device server over a temporary folder of recordings, points the app's per-device
 * preferences at it, and drives replayActivity's remote search popup through its wheel date
 * dialog. turn simulates a vertical drag on a wheel and is reused by TimeSelectorTest; recording
 * writes 100-byte files into day folders under the temporary root. The test checks the start and
 * end text the dialog fills in and that the search returns only the recording inside the picked
 * two-hour window. device is started inside the test and stopped in tearDown.
 */
package com.renmelin.app.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicecom.remotefile.RemoteFile;
import com.renmelin.app.devicemanage.replayActivity;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.widget.timepicker.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchPickerTest {
	/**
	 * Prefix of every per-device preference key written in the test and the static current device
	 * id.
	 */
	private static final String ID = "0102030405060708";
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	/**
	 * Assigned in the test body and stopped in tearDown.
	 */
	private DeviceStandIn device;

	@After
	public void tearDown() {
		device.stop();
	}

	/** Turns a wheel to the item by dragging it a row (two text heights) per item. */
	public static void turn(WheelView wheel, int item) {
		// Each item is one row of two text heights, so turning from item 0 to item 3 drags the
		// finger 6 text heights upward; a smaller target gives a positive offset and drags
		// downward.
		float y = 1000, to = y - (item - wheel.getCurrentItem()) * wheel.TEXT_SIZE * 2;
		long t = SystemClock.uptimeMillis();
		// Down, move and up at one x, 10 ms apart, form a single drag the wheel reads as one
		// scroll.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private void recording(String day, String name) throws Exception {
		File dir = new File(storage.getRoot(), day);
		dir.mkdirs();
		// The folder is named by day and the file name carries that day and a time, which is the
		// layout the search reads.
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(new byte[100]);
		out.close();
	}

	/** The start time turned on the wheels is what the device's recordings are searched by: 10:00 to 12:00 that day. */
	@Test
	public void pickedTimeIsSearched() throws Exception {
		// Two recordings on one day at different times and one on the following day; only the
		// first falls inside the searched window.
		recording("240105", "RV240105103000.264");
		recording("240105", "RV240105130000.264");
		recording("240106", "RV240106103000.264");
		// The recordings must already exist here because the server is given the temporary root to
		// serve.
		device = DeviceStandIn.start("127.0.0.1", storage.getRoot(), 0, 0, 0, 0);
		PrefSaver prefs = new PrefSaver(RuntimeEnvironment.getApplication());
		// The third argument names the stored type, so the flag goes in as a boolean and the rest
		// as strings.
		prefs.write(ID + "_net_on", true, "Boolean");
		prefs.write(ID + "_wifi_mode", "AP", "String");
		prefs.write(ID + "_home_addr", "127.0.0.1", "String");
		// port(0) is read back from the running server, so the app connects to whatever port it
		// actually bound.
		prefs.write(ID + "_port_addr", String.valueOf(device.port(0)), "String");
		// Set directly because no device list screen runs to choose the device.
		deviceIdActivity.device_nowid = ID;

		replayActivity replay = Robolectric.buildActivity(replayActivity.class,
				new Intent().putExtra("remote", true)).setup().get();
		ListView list = (ListView) replay.findViewById(R.id.imagereplaylistView);
		// getView supplies a row view for the click; clicking row 1 is what opens the search popup
		// read next.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView start = (TextView) popup.getContentView().findViewById(R.id.start_time_select);
		start.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The year wheel's items count years from 1990, so the target item is the year minus 1990.
		turn((WheelView) dialog.findViewById(R.id.year), 2024 - 1990);
		// Month item 0 is the first month, day item 4 the fifth day, hour item 10 and minute item
		// 0, all counted from 0.
		turn((WheelView) dialog.findViewById(R.id.month), 0);
		turn((WheelView) dialog.findViewById(R.id.day), 4);
		turn((WheelView) dialog.findViewById(R.id.hour), 10);
		turn((WheelView) dialog.findViewById(R.id.min), 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's work before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-01-05 10:00", start.getText().toString());
		// The end field is never touched, yet it is expected two hours after the picked start.
		assertEquals("2024-01-05 12:00", ((TextView) popup.getContentView().findViewById(R.id.end_time_select)).getText().toString());

		popup.getContentView().findViewById(R.id.btn_search).performClick();
		final Intent[] found = new Intent[1];
		// The one-element array lets the lambda store the intent it found, since a lambda cannot
		// assign a local variable.
		Wait.until(() -> (found[0] = shadowOf(replay).getNextStartedActivity()) != null);
		ArrayList<RemoteFile> files = found[0].getParcelableArrayListExtra("remoteList");
		// Only one match: the 13:00 recording is after the end and the third is on another day.
		assertEquals(1, files.size());
		// fileName is the path relative to the server root, day folder first.
		assertEquals("240105/RV240105103000.264", files.get(0).fileName);
	}
}
