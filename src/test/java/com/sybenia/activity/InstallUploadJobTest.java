/*
 * Seeds one not-yet-uploaded install record, with two small photo files in the cache folder, into
 * the app database, then drives InstallHistoryActivity's upload against a back end started fresh
 * in setUp. The upload helper writes the label server host and port plus user, role and company
 * before building the screen, confirms the dialog and waits for any toast as the end of the
 * upload. One test checks that both photos land byte for byte under the back end's root and that
 * the record's status and counter change; the other points at a closed port and expects the
 * network message with the status unchanged.
 */
package com.sybenia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.NewAutoRecorder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

/** Label install upload (标签安装记录上传) from the records screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallUploadJobTest {
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own.
	 */
	BackendStandIn backend;
	/**
	 * Kept as fields so the tests can compare the uploaded copies with these files.
	 */
	File certificate, longRange;

	@Before
	public void setUp() throws Exception {
		backend = BackendStandIn.start(0, 0, 0);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		certificate = new File(dir, "certificate.jpg");
		longRange = new File(dir, "long_range.jpg");
		// Different lengths and contents, so each comparison shows the right photo reached the
		// right name.
		Files.write(certificate.toPath(), new byte[] { 1, 2, 3 });
		Files.write(longRange.toPath(), new byte[] { 4, 5, 6, 7 });
		NewAutoRecorder r = new NewAutoRecorder();
		r.regNum = "100004";
		r.codeID = "100004201501010000000004";
		r.Regist_number = "51010020150004";
		r.address = "成都市锦江区春熙路5号";
		r.certificate = certificate.getPath();
		r.long_range = longRange.getPath();
		// Empty, so only two photos are expected, numbered 1 and 2.
		r.short_range = "";
		r.time = "2026-05-10 10:00";
		// The status upload changes: 未上传 before, 已上传 once the upload succeeds.
		r.status = "未上传";
		r.install_id = 1;
		new DBManager(RuntimeEnvironment.getApplication()).insertNewAutoRecorder(r);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Logs in as the installer lisi, opens the install records and confirms the row's upload. */
	InstallHistoryActivity upload(int labelPort) throws Exception {
		// Written before the screen is built so the activity reads this host and port.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", String.valueOf(labelPort))
				.putString("userId", "102").putString("role", "18").putString("companyId", "12").commit();
		InstallHistoryActivity a = Robolectric.buildActivity(InstallHistoryActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.history_list);
		// Clicks the upload button of row 0, the only seeded record, in a row view built by
		// getView.
		list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_upload).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 200 rounds of 50 ms, idling the main looper each time; the first toast of any text
		// ends the wait.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return a;
	}

	@Test
	public void photosReachTheFtpWithTheDecryptedLoginAndTheRecordIsUploaded() throws Exception {
		InstallHistoryActivity a = upload(backend.labelPort);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(certificate.toPath()),
				Files.readAllBytes(new File(backend.root, "bq/100004/bq_100004_1.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(longRange.toPath()),
				Files.readAllBytes(new File(backend.root, "bq/100004/bq_100004_2.jpg").toPath()));
		assertEquals("已上传", new DBManager(a).queryNewAutoRecorderByRegNum("100004").status);
		// The counter shows one uploaded record.
		assertEquals("已上传:  1", ((TextView) a.findViewById(R.id.record_update)).getText().toString());
	}

	@Test
	public void serverDownShowsTheNetworkMessage() throws Exception {
		// Binding port 0 gets a free port and closing it leaves nothing listening there, so the
		// connection is refused.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		s.close();
		InstallHistoryActivity a = upload(s.getLocalPort());
		assertEquals("上传失败,当前网络不好稍后再试", ShadowToast.getTextOfLatestToast());
		// A failed upload leaves the record uploadable.
		assertEquals("未上传", new DBManager(a).queryNewAutoRecorderByRegNum("100004").status);
	}
}
