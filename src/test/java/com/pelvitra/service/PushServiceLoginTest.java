/*
 * Tests PushService against a local backend provided by BackendRule. A login on SjbaActivity must
 * start the service, and creating the service sets the alias flag and stores alias 101. Creating
 * and then destroying the service must start exactly one Timer thread and then end it.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.android.jpush.AliasManager;
import com.pelvitra.app.R;
import com.renmelin.app.SjbaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.BackendRule;

/** A main3 login starts the push service, which registers the user's push alias; stopping it ends its location polling. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceLoginTest {
	@Rule
	public BackendRule server = new BackendRule();


	@Test
	public void loginStartsPushServiceAndAlias() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SjbaActivity login = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent service = null;
		// The login answer arrives from another thread, so the main looper is idled every 20 ms,
		// up to 300 times (about six seconds), until a started service shows up.
		for (int i = 0; i < 300 && service == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			service = shadowOf(app).getNextStartedService();
		}
		assertNotNull(service);
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		// The login alone does not set the alias; it is set only once the service is created.
		assertFalse(AliasManager.isAlias(app));
		Robolectric.buildService(PushService.class, service).create().get();
		assertTrue(AliasManager.isAlias(app));
		assertEquals("101", app.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).getString("alias", ""));
	}

	@Test
	public void stopEndsLocationPolling() throws Exception {
		// Threads that exist before the service is created are set aside, so only the timer it
		// starts is counted. java.util.Timer threads are named Timer-N by default.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<PushService> s = Robolectric.buildService(PushService.class).create();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer-"))
				timers.add(t);
		assertEquals(1, timers.size());
		s.destroy();
		// Waits up to two seconds for the timer thread to end after destroy.
		timers.get(0).join(2000);
		assertFalse(timers.get(0).isAlive());
	}
}
