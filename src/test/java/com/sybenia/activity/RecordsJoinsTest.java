package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the save screens send main3 users in the records tabs. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJoinsTest {

	/**
	 * Builds RecordsActivity with the given extras and returns its tab host, so the selected tab
	 * can be read.
	 */
	static TabHost records(Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordsActivity.class).putExtras(extras);
		return Robolectric.buildActivity(RecordsActivity.class, i).setup().get().getTabHost();
	}

	/** Tab 3 (companyType "0") and tab 2 (companyType "1") of main3 are the local evaluations. */
	@Test
	public void evaluationTabIsWhereTheSaveScreensPoint() {
		// The same intent is reused. Each later putExtra overwrites a key, so each check changes
		// only companyType and tab.
		Intent e = new Intent().putExtra("version", "main3").putExtra("companyType", "0").putExtra("tab", 3);
		assertEquals("evaluate", records(e).getCurrentTabTag());
		e.putExtra("companyType", "1").putExtra("tab", 2);
		assertEquals("evaluate", records(e).getCurrentTabTag());
		// Tab 1 with companyType "0" lands elsewhere, which shows the tab extra is honoured.
		e.putExtra("companyType", "0").putExtra("tab", 1);
		assertEquals("operahistory", records(e).getCurrentTabTag());
	}

	/** An inspection typed by hand is finished with 结束巡检, saved, and shown in the records. */
	@Test
	public void inspectionByHandIsSaved() {
		// Mode 0 is MODE_PRIVATE.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("version", "main3").putString("companyType", "0").commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OperationCaptureActivity.class)
				.putExtra("flag", "scan").putExtra("needNotify", "checked");
		OperationCaptureActivity a = Robolectric.buildActivity(OperationCaptureActivity.class, i).setup().get();
		// The code is typed by hand as "123456". The check row is then looked up as "12345600"
		// below.
		a.editCallback("123456");
		assertTrue(a.findViewById(R.id.operation_end).isEnabled());
		a.findViewById(R.id.operation_end).performClick();
		Intent n = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), n.getComponent().getClassName());
		// Exactly one check row is stored for the finished inspection.
		assertEquals(1, new DBManager(a).queryCheckByCodeAll("12345600").size());
	}
}
