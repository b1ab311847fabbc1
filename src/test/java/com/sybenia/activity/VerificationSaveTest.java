/*
 * Robolectric tests of saving a verification record under a number another stored record holds.
 * Before each test two records, 111111 and 222222, with matching tasks are stored; edit opens a
 * stored record by its id and query types a number and presses search, waiting for the toast that
 * the number was found. Declining the prompt stores nothing, accepting it lets the edited record
 * take the other's place, and typing the record's own number back after a query saves it in place
 * without a prompt.
 */
package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.renmelin.app.Wait;
import com.sybenia.entity.Verification_Task;
import com.sybenia.entity.Verification_Task_Record;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A verification record (核查) saved under a number that another stored record holds asks before it overwrites. */
@RunWith(RobolectricTestRunner.class)
public class VerificationSaveTest {
	DBManager db;

	@Before
	public void stored() {
		db = new DBManager(RuntimeEnvironment.getApplication());
		List<Verification_Task> tasks = new ArrayList<Verification_Task>();
		for (String regNum : new String[] { "111111", "222222" }) {
			Verification_Task_Record r = new Verification_Task_Record();
			r.regNum = regNum;
			// Each record gets its own image path under short_range, built from its number, e.g.
			// "/sdcard/111111.jpg".
			r.short_range = "/sdcard/" + regNum + ".jpg";
			r.status = "未上传";
			db.insertVerificationTaskRecord(r);
			Verification_Task task = new Verification_Task();
			task.regNum = regNum;
			// Chained assignment sets every listed text field to "", so the tasks carry no null
			// fields.
			task.area = task.address = task.buildingName = task.building = task.unit = "";
			task.useNumber = task.Regist_number = task.eleStopFlag = task.status = "";
			tasks.add(task);
		}
		// The tasks are stored in one call; query() searches for numbers among them.
		db.insertVerificationTaskList(tasks);
	}

	VerificationRecordNewActivity edit(String regNum) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VerificationRecordNewActivity.class)
				.putExtra("record_id", db.queryVerificationTaskRecordByRegNum(regNum).id);
		return Robolectric.buildActivity(VerificationRecordNewActivity.class, i).setup().get();
	}

	static void query(VerificationRecordNewActivity a, String regNum) throws Exception {
		((EditText) a.findViewById(R.id.code_number_edit)).setText(regNum);
		a.findViewById(R.id.search).performClick();
		// Search finishes off the UI thread; the toast is the sign its answer arrived.
		Wait.until(() -> "已获取到编号信息!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void savingUnderAnotherRecordsNumberAsksFirst() throws Exception {
		// a new record under a stored number, declined at the prompt, stores nothing
		VerificationRecordNewActivity a = Robolectric.buildActivity(VerificationRecordNewActivity.class, new Intent().putExtra("imgPath", "/sdcard/n.jpg")).setup().get();
		((EditText) a.findViewById(R.id.code_number_edit)).setText("222222");
		((EditText) a.findViewById(R.id.code_two_edit)).setText("333333");
		a.findViewById(R.id.autoinput_ok).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing stored for 222222 shows the declined save left no trace.
		assertNull(db.queryRecordAdditionByVerification("222222"));

		// an edited record saved under the number another record holds takes that record's place, after asking
		int own = db.queryVerificationTaskRecordByRegNum("111111").id;
		a = edit("111111");
		query(a, "222222");
		a.findViewById(R.id.autoinput_ok).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The record edited as 111111 is removed under its own id after the prompt is accepted.
		assertNull(db.queryVerificationTaskRecordByID(own + ""));
		// One record left of two: the edited record replaced 222222 instead of adding a third row.
		assertEquals(1, db.queryVerificationTaskRecords().size());
	}

	@Test
	public void ownNumberTypedBackAfterAQueryIsUpdatedInPlace() throws Exception {
		int own = db.queryVerificationTaskRecordByRegNum("111111").id;
		VerificationRecordNewActivity a = edit("111111");
		// Typing the own number back after querying 222222 must update this record, not treat it
		// as a clash.
		query(a, "222222");
		((EditText) a.findViewById(R.id.code_number_edit)).setText("111111");
		((EditText) a.findViewById(R.id.beizhu_edit)).setText("已核对");
		a.findViewById(R.id.autoinput_ok).performClick();
		// No prompt here: the screen finishes right on OK.
		assertTrue(a.isFinishing());
		// The remark is saved on the same database id, so the update happened in place.
		assertEquals("已核对", db.queryVerificationTaskRecordByID(own + "").beizhu);
		// Both stored records remain.
		assertEquals(2, db.queryVerificationTaskRecords().size());
	}
}
