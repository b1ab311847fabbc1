/*
 * Walks the evaluation flow from the login screen to an upload, using the local back end held by
 * the rule and opening each next screen from the intent the previous one started. open asserts the
 * started class and builds it with that intent, so extras carry across screens. The same reply
 * call through MyHttpUtil is expected to return "3" before the handling is uploaded and "1" after,
 * so the upload must finish before the reply is accepted.
 */
package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.renmelin.app.FunChoiceActivity;
import com.renmelin.app.SjbaActivity;
import com.renmelin.app.Wait;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.entity.ItemCard;
import com.sybenia.util.MyHttpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendRule;

/** The evaluations of the company's lifts: fetched, handled, the handling uploaded, then a reply accepted. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateJobTest {
	@Rule
	public BackendRule server = new BackendRule();

	/**
	 * getNextStartedActivity removes the intent from the queue, so each started screen can be
	 * opened once; a second call for the same start gets null.
	 */
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void evaluationHandledUploadedAndReplied() throws Exception {
		SjbaActivity login = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// peekNextStartedActivity leaves the intent queued for open; the wait is needed because
		// the login answer arrives off the click.
		Wait.until(() -> shadowOf(login).peekNextStartedActivity() != null);
		FunChoiceActivity choice = open(login, FunChoiceActivity.class);
		choice.findViewById(R.id.funchoice_qrcode).performClick();
		QRcodeActivity menu = open(choice, QRcodeActivity.class);
		GridView grid = (GridView) menu.findViewById(R.id.gridView);
		// Looks the tile up by its text rather than a fixed index; if no tile reads 评价 the loop
		// runs past the adapter's end and getItem throws.
		int pos = 0;
		while (!"评价".equals(((ItemCard) grid.getAdapter().getItem(pos)).getText()))
			pos++;
		// getChildAt(pos) needs the tile laid out, which setup() has done.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		EvaluateTaskActivity tasks = open(menu, EvaluateTaskActivity.class);

		// both evaluations of lift 100001 (company 11) come down with the refresh
		final ListView list = (ListView) tasks.findViewById(R.id.record_list);
		tasks.findViewById(R.id.record_refresh).performClick();
		// Both evaluations must arrive before a row can be chosen.
		Wait.until(() -> list.getAdapter().getCount() == 2);
		// The two rows can come in either order, so the row with pid 1 is found by content.
		int row = ((EvaluateRecord) list.getAdapter().getItem(0)).pid == 1 ? 0 : 1;
		list.performItemClick(null, row, row);
		EvaluateRecordActivity record = open(tasks, EvaluateRecordActivity.class);
		((EditText) record.findViewById(R.id.remark_edit)).setText("已派人检修");
		record.findViewById(R.id.autoinput_ok).performClick();
		// Confirming the handling starts RecordsActivity.
		assertEquals(RecordsActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());

		// the handling stands in 记录's evaluation tab, and its 上传 reaches the server
		EvaluateHistoryActivity history = Robolectric.buildActivity(EvaluateHistoryActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.history_list);
		assertEquals(1, rows.getAdapter().getCount());
		// The host and labelPort form the base that the reply calls below are sent to.
		String base = "http://127.0.0.1:" + server.backend.labelPort + "/twoCodemobileweb/sjba/";
		// Before the upload the reply is refused with "3".
		assertEquals("3", MyHttpUtil.uploadEvaluateRecord(base + "replyremarkMobile2.do?", "101", "1", "好的"));
		// getView builds a row view; the button from that view is the one clicked and later
		// watched.
		final Button upload = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.history_item_upload);
		upload.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button turning disabled marks the upload as done.
		Wait.until(() -> !upload.isEnabled());

		// now the message centre's reply to it is accepted
		assertEquals("1", MyHttpUtil.uploadEvaluateRecord(base + "replyremarkMobile2.do?", "101", "1", "好的"));
	}
}
