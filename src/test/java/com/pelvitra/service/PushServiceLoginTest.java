package com.pelvitra.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.jpush.AliasManager;
import com.pelvitra.app.R;
import com.renmelin.app.SjbaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** A main3 login starts the push service, which registers the user's push alias. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceLoginTest {
	BackendStandIn backend;

	@Before
	public void setUp() throws Exception {
		backend = BackendStandIn.start(0, 0, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", "" + backend.labelPort)
				.putString("deviceServer", "127.0.0.1").putString("devicePort", "" + backend.devicePort).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void loginStartsPushServiceAndAlias() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SjbaActivity login = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent service = null;
		for (int i = 0; i < 300 && service == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			service = shadowOf(app).getNextStartedService();
		}
		assertNotNull(service);
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		assertFalse(AliasManager.isAlias(app));
		Robolectric.buildService(PushService.class, service).create().get();
		assertTrue(AliasManager.isAlias(app));
		assertEquals("101", app.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).getString("alias", ""));
	}
}
