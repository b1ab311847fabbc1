/*
 * Robolectric tests of where main3 save screens send the user in RecordsActivity, and of the rows
 * hand-entered inspections and maintenance runs leave in DBManager. records builds RecordsActivity
 * from the given extras and returns its tab host, so a test reads which tab opened. The capture
 * tests set a code through editCallback, press a button and check both the next intent and the
 * stored rows; the last test checks that a delete empties the database before the shown list
 * changes.
 */
package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.OperaRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Where the save screens send main3 users in the records tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJoinsTest {

	static TabHost records(Intent extras) {
		// putExtras copies the given extras, so one Intent can be changed and passed again for the
		// next case.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordsActivity.class).putExtras(extras);
		return Robolectric.buildActivity(RecordsActivity.class, i).setup().get().getTabHost();
	}

	/** Tab 3 (companyType "0") and tab 2 (companyType "1") of main3 are the local evaluations. */
	@Test
	public void evaluationTabIsWhereTheSaveScreensPoint() {
		// version main3 with companyType "0" and tab 3 must land on the "evaluate" tab.
		Intent e = new Intent().putExtra("version", "main3").putExtra("companyType", "0").putExtra("tab", 3);
		assertEquals("evaluate", records(e).getCurrentTabTag());
		// putExtra replaces earlier values, so this case reads companyType "1" and tab 2.
		e.putExtra("companyType", "1").putExtra("tab", 2);
		assertEquals("evaluate", records(e).getCurrentTabTag());
		// A different tab number with companyType "0" lands on "operahistory", so the mapping
		// depends on the tab value.
		e.putExtra("companyType", "0").putExtra("tab", 1);
		assertEquals("operahistory", records(e).getCurrentTabTag());
	}

	/** An inspection typed by hand is finished with 结束巡检, saved, and shown in the records. */
	@Test
	public void inspectionByHandIsSaved() {
		// The capture screen reads version and companyType from preferences, not from its intent.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("version", "main3").putString("companyType", "0").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OperationCaptureActivity.class)
				.putExtra("flag", "scan").putExtra("needNotify", "checked");
		OperationCaptureActivity a = Robolectric.buildActivity(OperationCaptureActivity.class, i).setup().get();
		// The code 123456 entered here is stored as "12345600", the code the inspection query
		// below uses.
		a.editCallback("123456");
		// The end button is enabled once a code is set.
		assertTrue(a.findViewById(R.id.operation_end).isEnabled());
		a.findViewById(R.id.operation_end).performClick();
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), n.getComponent().getClassName());
		// One inspection row for the code shows that pressing end also saved it.
		assertEquals(1, new DBManager(a).queryCheckByCodeAll("12345600").size());
	}

	/** A maintenance run typed by hand replaces the label's earlier run, also when the screen is made anew behind the maintenance list. */
	@Test
	public void maintenanceByHandReplacesTheEarlierRun() {
		OperaRecord earlier = new OperaRecord();
		earlier.codeID = "12345600";
		earlier.kind = "0";
		// The earlier run is already finished; a new run on the same label must still replace it.
		earlier.isFinished = "已完成";
		earlier.startTime = "2026-01-05 09:00";
		new DBManager(RuntimeEnvironment.getApplication()).insertOperaRecord(earlier);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OperationCaptureActivity.class).putExtra("flag", "scan");
		ActivityController<OperationCaptureActivity> c = Robolectric.buildActivity(OperationCaptureActivity.class, i).setup();
		c.get().editCallback("123456");
		// Starting a run opens MaintainListActivity and waits for its result.
		c.get().findViewById(R.id.operation_start).performClick();
		assertEquals(MaintainListActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		OperationCaptureActivity again = c.recreate().get();
		// The result with request code 0 reaches the recreated screen, which must still know the
		// code typed before recreate().
		again.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("ywDetail", "1"));
		// One row for "12345600" means the earlier run was replaced, not joined by a second row.
		assertEquals(1, new DBManager(again).queryOperaByCodeAll("12345600").size());
	}

	/** Ticked maintenance records are deleted in the background; the list the screen shows changes on the UI thread. */
	@Test
	public void maintenanceRecordsDeleted() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (String code : new String[] { "12345600", "65432100" }) {
			OperaRecord r = new OperaRecord();
			r.codeID = code;
			r.kind = "0";
			r.startTime = "2026-01-05 09:00";
			db.insertOperaRecord(r);
		}
		OperationHistoryActivity a = Robolectric.buildActivity(OperationHistoryActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.history_list);
		// Selects every record, then asks to delete the selection.
		a.findViewById(R.id.operarecord_deleteall_bt).performClick();
		a.findViewById(R.id.operarecord_delete_bt).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs main tasks one at a time until the progress dialog shows, leaving the list update
		// queued.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits up to about 4 s for the background deletion to empty the table, then gives it time
		// to post its result.
		for (int i = 0; i < 200 && !db.queryOperaRecords().isEmpty(); i++)
			Thread.sleep(20);
		Thread.sleep(300);
		// The database is empty but the adapter still has 2 items until the main looper runs the
		// update.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}
}
