/*
 * Takes one inspection from the capture screen to the back end held by the rule. Preferences set
 * version main1 and user 101, and one location point for that user is stored first so the upload
 * has a trail to send. The capture screen gets the lift number through editCallback and ends the
 * inspection; the record screen, opened with the stored check's id, gets a remark and a photo; the
 * records list then uploads it after the dialog is confirmed. The test waits for the back end's
 * "inspection" records and checks that the remark is there.
 */
package com.sybenia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.renmelin.app.Wait;
import com.sybenia.activity.OperaCheckActivity;
import com.sybenia.activity.OperationCaptureActivity;
import com.sybenia.activity.OperationCheckActivity;
import com.sybenia.entity.LocationInfo;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackendRule;

/** An inspection (main1 巡检) typed by hand, given a remark and a photo, uploaded from 记录 with a location trail. */
@RunWith(RobolectricTestRunner.class)
public class CheckUploadJobTest {
	@Rule
	public BackendRule server = new BackendRule();

	@Test
	public void remarkGoesUpWithTheInspection() throws Exception {
		// A mounted SD card is needed for the photo step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("version", "main1").putString("userId", "101").commit();
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		LocationInfo point = new LocationInfo();
		// useid matches the userId written above, so the point belongs to the uploading user.
		point.useid = "101";
		point.Longitude = "104.07";
		point.Latitude = "30.63";
		point.time = "2001-01-01 00:00";
		db.insertMyLocation(point);

		Intent i = new Intent(RuntimeEnvironment.getApplication(), OperationCaptureActivity.class).putExtra("flag", "check");
		OperationCaptureActivity capture = Robolectric.buildActivity(OperationCaptureActivity.class, i).setup().get();
		// editCallback receives the lift number as if it had been entered by hand.
		capture.editCallback("100001");
		capture.findViewById(R.id.operation_end).performClick();

		i = new Intent(RuntimeEnvironment.getApplication(), OperaCheckActivity.class)
				.putExtra("record_id", db.queryOperaChecks().get(0).id);
		OperaCheckActivity record = Robolectric.buildActivity(OperaCheckActivity.class, i).setup().get();
		((EditText) record.findViewById(R.id.beizhu_edit)).setText("轿厢照明不亮");
		// Takes a photo through the grid and waits until it shows, as PhotoGridTest does.
		PhotoGridTest.takesAndShowsPhoto(record);
		record.findViewById(R.id.autoinput_ok).performClick();

		OperationCheckActivity records = Robolectric.buildActivity(OperationCheckActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.operacheck_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.opera_check_upload).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The upload runs off the click, so the test waits for the back end to record it.
		Wait.until(() -> !server.backend.records("inspection").isEmpty());
		List<Map<String, String>> uploaded = server.backend.records("inspection");
		// The remark travels in the "ps" field.
		assertEquals("轿厢照明不亮", uploaded.get(0).get("ps"));
	}
}
