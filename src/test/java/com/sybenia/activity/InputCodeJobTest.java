package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.sybenia.entity.UploadLocs;
import com.sybenia.util.MyHttpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendRule;

/** A lift number typed by hand (输入编号) is checked with the label server, off the UI thread, and opens its details. */
@RunWith(RobolectricTestRunner.class)
public class InputCodeJobTest {
	@Rule
	public BackendRule server = new BackendRule();


	@Test
	public void typedCodeOpensDetails() throws Exception {
		InputCodeActivity a = Robolectric.buildActivity(InputCodeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.edit_code)).setText("100001");
		a.findViewById(R.id.confirm).performClick();
		// the click returns before the server's answer: no network call on the UI thread
		assertNull(shadowOf(a).getNextStartedActivity());
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(a).getNextStartedActivity();
		}
		assertEquals(ScanDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ZYT0000100001", next.getStringExtra("urlString"));

		// 维保信息 shows the kind of the lift's last maintenance as the app uploaded it
		String base = "http://127.0.0.1:" + server.backend.labelPort + "/twoCodemobileweb/sjba/";
		MyHttpUtil.uploadOperaRecord_Locs(base + "nywAddMobile4.do?", "10000100", "101", "0", "", "", "2026-05-06 09:00",
				"2026-05-06 10:00", "季度保", "", "", "0", "1", "", new UploadLocs(), "0");
		ScanDetailsActivity details = Robolectric.buildActivity(ScanDetailsActivity.class, next).setup().get();
		details.findViewById(R.id.operation_maintaininfo_bt).performClick();
		MaintainInfoActivity info = Robolectric.buildActivity(MaintainInfoActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		final TextView kind = (TextView) info.findViewById(R.id.ywKindTextView);
		Wait.until(() -> kind.getText().length() > 0);
		assertEquals("季度保", kind.getText().toString());
	}
}
