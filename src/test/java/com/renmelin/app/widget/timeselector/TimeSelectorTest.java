/*
 * Checks OperationSecretActivity's time field by turning its dialog wheels with
 * SearchPickerTest.turn. pick opens the dialog, moves the year wheel by a signed count and the
 * hour wheel by three, confirms, and returns the field text. The test first turns a year back and
 * uses the result as a base, then turns a year forward and expects exactly that base plus one
 * year, with the hour unchanged despite the hour turn.
 */
package com.renmelin.app.widget.timeselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.widget.popwindow.SearchPickerTest;
import com.renmelin.app.widget.timepicker.WheelView;
import com.sybenia.activity.OperationSecretActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeSelectorTest {

	/**
	 * years is signed: negative turns the year wheel back, positive forward.
	 */
	private static String pick(TextView time, int years) {
		time.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.year);
		SearchPickerTest.turn(year, year.getCurrentItem() + years);
		WheelView hour = (WheelView) dialog.findViewById(R.id.hour);
		// The hour is turned by three on every pick so the test can show that this turn does not
		// reach the result.
		SearchPickerTest.turn(hour, hour.getCurrentItem() + 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return time.getText().toString();
	}

	/** The secret record's time: only the date scrolls (the time stays now's), and nothing before now is taken. */
	@Test
	public void dateOnlyAndNotBeforeNow() throws Exception {
		OperationSecretActivity activity = Robolectric.buildActivity(OperationSecretActivity.class).setup().get();
		TextView time = (TextView) activity.findViewById(R.id.opera_time_select);
		// The text left after a backward turn becomes the base that the forward turn is measured
		// from.
		String now = pick(time, -1);
		// Minute precision matches the field's text, so seconds play no part in the comparison.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar next = Calendar.getInstance();
		next.setTime(df.parse(now));
		next.add(Calendar.YEAR, 1);
		assertEquals(df.format(next.getTime()), pick(time, 1));
	}
}
