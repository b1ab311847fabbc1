/*
 * Robolectric tests of the scanner. Each test starts it with an index extra that picks a mode,
 * feeds one preview frame holding a generated QR code, and checks the next screen, its extras and
 * what was stored in the database. scan() reads the private camera by reflection, pushes the frame
 * through the shadow camera's preview callback, and idles the main looper. Some modes start their
 * next screen from a timer, which nextLater() polls for. answer() runs the scanner for another
 * screen's request and returns the result to that screen.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.InstallActivity;
import com.sybenia.activity.InstallCheckActivity;
import com.sybenia.activity.OperaCheckActivity;
import com.sybenia.activity.OperationActivity;
import com.sybenia.activity.OperationCaptureActivity;
import com.sybenia.activity.RecordsActivity;
import com.sybenia.activity.ScanCrcActivity;
import com.sybenia.activity.ScanDetailsActivity;
import com.sybenia.activity.ScanResultActivity;
import com.sybenia.activity.VerificationRecordNewActivity;
import com.sybenia.util.CheckFormat;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The scanner: a preview frame holding a QR code, fed through the shadow camera, routed by mode. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * The first six characters of BODY are what the tests expect back as the title and as the
	 * confirmed code.
	 */
	static final String BODY = "123456170101000000000001";
	static final String LABEL = "http://127.0.0.1/cddt.zytx/info.jsp?Id=ZYT000c" + BODY;// 0c: Crc8 of BODY

	/**
	 * Before each test, marks external storage as mounted and stores the settings under
	 * androidpn_client. Its companyType is the value the inspection test expects to see passed on.
	 */
	@Before
	public void prefs() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("version", "main3").putString("companyType", "0")
				.putString("labelServer", "127.0.0.1").putString("labelPort", "1").commit();
	}

	/** Starts the scanner with the extras, feeds one frame showing text, returns the scanner. */
	static Activity scan(Intent extras, String text) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtras(extras);
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		// The camera field is private, so it is read by reflection, both to get the preview size
		// and to drive its preview callback.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(c.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		// Runs whatever is queued on the main looper, so work posted while handling the frame is
		// done before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** NV21 frame: the QR code as luminance, neutral chroma. */
	static byte[] frame(String text, int w, int h) throws Exception {
		// Leaves a 10-pixel margin in total on the shorter side. For example, a 640x480 preview
		// gives a 460-pixel code, offset by 90 horizontally and 10 vertically.
		int side = Math.min(w, h) - 20;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane,
		// hence w*h*3/2 bytes. Filling with 128 makes the chroma neutral.
		byte[] nv21 = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int mx = x - (w - side) / 2, my = y - (h - side) / 2;
				boolean black = mx >= 0 && my >= 0 && mx < side && my < side && m.get(mx, my);
				// Only the luminance plane is written: 0 for dark modules and 255 everywhere else.
				nv21[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	static Intent mode(String index) {
		return new Intent().putExtra("index", index);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A timer task of the scanner starts the next screen off the main thread. */
	static Intent nextLater(Activity a) throws Exception {
		// Polls the application up to 40 times, 50 ms apart, about two seconds in all, because the
		// start comes from another thread. A null result means nothing started in that time.
		for (int i = 0; i < 40; i++) {
			Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (n != null) {
				return n;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void queryLabelOpensDetailsAndIsKeptInHistory() throws Exception {
		Activity a = scan(mode("scan"), LABEL);
		Intent n = next(a);
		assertEquals(ScanDetailsActivity.class.getName(), n.getComponent().getClassName());
		assertEquals(LABEL, n.getStringExtra("urlString"));
		assertEquals("123456", n.getStringExtra("title"));
		// Checks that the scan was kept under the code CheckFormat extracts from the label.
		assertNotEquals(-1, new DBManager(a).queryScanRecordsByUrl(CheckFormat.getCode(LABEL)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void queryOtherTextAndBadCrc() throws Exception {
		Intent n = next(scan(mode("scan"), "hello"));
		assertEquals(ScanResultActivity.class.getName(), n.getComponent().getClassName());
		assertEquals("hello", n.getStringExtra("result"));

		// Changing the checksum characters makes the label fail its check. That opens the CRC
		// screen and keeps the scanner running.
		String bad = LABEL.replace("ZYT000c", "ZYT000d");
		Activity a = scan(mode("scan"), bad);
		n = next(a);
		assertEquals(ScanCrcActivity.class.getName(), n.getComponent().getClassName());
		assertTrue(n.getBooleanExtra("scanResultEnable", false));
		assertFalse(a.isFinishing());
	}

	@Test
	public void maintenanceOpensOperationWithThePhoto() throws Exception {
		Activity a = scan(mode("scan").putExtra("needNotify", "operation"), LABEL);
		Intent n = nextLater(a);
		assertEquals(OperationActivity.class.getName(), n.getComponent().getClassName());
		assertEquals(LABEL, n.getStringExtra("urlString"));
		// A scan requested with needNotify set to operation passes threedscanning 0, while the
		// opera mode passes 1.
		assertEquals("0", n.getStringExtra("threedscanning"));
		assertTrue(new java.io.File(n.getStringExtra("imgPath")).exists());

		n = next(scan(mode("opera"), LABEL));
		assertEquals(OperationActivity.class.getName(), n.getComponent().getClassName());
		assertEquals("1", n.getStringExtra("threedscanning"));
	}

	@Test
	public void inspectionIsSavedThenRecordsOpen() throws Exception {
		Activity a = scan(mode("check"), LABEL);
		Intent n = nextLater(a);
		assertEquals(RecordsActivity.class.getName(), n.getComponent().getClassName());
		assertEquals("0", n.getStringExtra("companyType"));
		// Exactly one inspection row exists for BODY after one scan.
		assertEquals(1, new DBManager(a).queryCheckByCodeAll(BODY).size());
		// an end time, which the upload's location lookup needs
		assertNotNull(new DBManager(a).queryCheckByCodeAll(BODY).get(0).endTime);

		// a label retyped in the record screen files the inspection under it
		Intent edit = new Intent(a, OperaCheckActivity.class).putExtra("record_id", new DBManager(a).queryCheckByCodeAll(BODY).get(0).id);
		OperaCheckActivity r = Robolectric.buildActivity(OperaCheckActivity.class, edit).setup().get();
		((EditText) r.findViewById(R.id.code_number_edit)).setText("654321");
		r.findViewById(R.id.autoinput_ok).performClick();
		// The typed 654321 is stored as codeID 65432100, that is, with two zeros appended.
		assertEquals("65432100", new DBManager(a).queryOperaChecks().get(0).codeID);
	}

	@Test
	public void labelModesOpenTheirScreens() throws Exception {
		// The install_id given to the scanner must reach the install screen unchanged.
		Intent n = next(scan(mode("install").putExtra("install_id", 7), LABEL));
		assertEquals(InstallActivity.class.getName(), n.getComponent().getClassName());
		assertEquals(LABEL, n.getStringExtra("urlString"));
		assertEquals(7, n.getIntExtra("install_id", 0));

		n = next(scan(mode("installcheck"), LABEL));
		assertEquals(InstallCheckActivity.class.getName(), n.getComponent().getClassName());

		n = next(scan(mode("verifi"), LABEL));
		assertEquals(VerificationRecordNewActivity.class.getName(), n.getComponent().getClassName());
		// Verification receives a photo path along with the label.
		assertNotNull(n.getStringExtra("imgPath"));

		// a code that is no lift label keeps the scanner open
		Activity a = scan(mode("install"), "hello");
		assertEquals(null, next(a));
		assertFalse(a.isFinishing());
	}

	/** Delivers the scanner's answer to the screen that asked for it. */
	static void answer(Activity caller, int button, String text) throws Exception {
		caller.findViewById(button).performClick();
		Intent asked = shadowOf(caller).getNextStartedActivity();
		// The scanner gets the extras of the caller's request, or none if the request had no
		// extras.
		Activity a = scan(asked.getExtras() == null ? new Intent() : new Intent().putExtras(asked.getExtras()), text);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Passes the scanner's result intent back to the caller as its activity result.
		shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, shadowOf(a).getResultIntent());
	}

	static void photoTaken(Activity a) throws Exception {
		// Sets the public long_range field on the caller's private autoRecorder, so the screen
		// acts as if a photo was taken before it asks for a code.
		Field f = a.getClass().getDeclaredField("autoRecorder");
		f.setAccessible(true);
		Object recorder = f.get(a);
		recorder.getClass().getField("long_range").set(recorder, "long.jpg");
	}

	@Test
	public void resultModesAnswerInstallAndInstallCheck() throws Exception {
		// A label for a second unit; the install screen is expected to fill code_two_edit with
		// 900001 from it.
		String ad = LABEL.replace("ZYT000c" + BODY, "ZYT00f6900001170101000000000001");// f6: Crc8 of the body
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InstallActivity.class).putExtra("urlString", LABEL);
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, i).setup().get();
		answer(install, com.pelvitra.app.R.id.barcode, ad);
		assertEquals("900001", ((android.widget.TextView) install.findViewById(com.pelvitra.app.R.id.code_two_edit)).getText().toString());

		i = new Intent(RuntimeEnvironment.getApplication(), InstallCheckActivity.class).putExtra("urlString", LABEL);
		InstallCheckActivity check = Robolectric.buildActivity(InstallCheckActivity.class, i).setup().get();
		photoTaken(check);
		answer(check, com.pelvitra.app.R.id.barcode_confirm, LABEL);
		assertEquals("123456", ((android.widget.TextView) check.findViewById(com.pelvitra.app.R.id.code_number_confirm)).getText().toString());
	}

	@Test
	public void manualEntryForInspection() throws Exception {
		// No frame is fed here; the capture_input button switches to typing the code by hand.
		ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("index", "check")).setup();
		c.get().findViewById(com.pelvitra.app.R.id.capture_input).performClick();
		Intent n = next(c.get());
		assertEquals(OperationCaptureActivity.class.getName(), n.getComponent().getClassName());
		// The manual entry screen is told through needNotify that it is serving an inspection, and
		// it also receives a flag.
		assertEquals("checked", n.getStringExtra("needNotify"));
		assertNotNull(n.getStringExtra("flag"));
	}
}
