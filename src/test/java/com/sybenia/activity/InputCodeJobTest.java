package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelvitra.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** A lift number typed by hand (输入编号) is checked with the label server, off the UI thread, and opens its details. */
@RunWith(RobolectricTestRunner.class)
public class InputCodeJobTest {
	BackendStandIn backend;

	@Before
	public void setUp() throws Exception {
		backend = BackendStandIn.start(0, 0, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", "" + backend.labelPort).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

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
	}
}
