/*
 * Drives the launcher login screen under Robolectric against the back end that BackendRule
 * provides, and checks where each login leads. The login helper fills in the user and password
 * fields and clicks login. It then alternates between draining the main looper and sleeping until
 * an activity start has been recorded. The single test first logs in with the right password and
 * then with a wrong one. It checks the screen started, its extras, the stored userId and the
 * latest toast.
 */
package com.renmelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelvitra.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendRule;

/** Login on the device server (设备系统登录) from the launcher screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginJobTest {
	@Rule
	public BackendRule server = new BackendRule();

	@Before
	public void setUp() throws Exception {
		// commit, unlike apply, writes the flag before returning, so it is in place before any
		// activity in the test is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putBoolean("system", true).commit();
	}

	Intent login(String user, String password) throws Exception {
		SjbaActivity a = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.login).performClick();
		// Polls up to 300 rounds of 50 ms, about 15 seconds. idle runs only what is already queued
		// on the main looper, so the sleep gives work on other threads time to post back.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Returns and removes the oldest recorded start, or null while none has been recorded.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		// null means no screen was started within the polling window.
		return null;
	}

	@Test
	public void ownerLogsInWithRightsToFetchAndAWrongPasswordIsTold() throws Exception {
		Intent next = login("wangwu", "888888");
		assertNotNull(next);
		assertEquals(FunChoiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wangwu", next.getStringExtra("username"));
		assertTrue(SjbaActivity.getAuthority);
		assertEquals("201", RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0)
				.getString("userId", ""));

		// The same session's preferences and static state carry over from the first login.
		next = login("wangwu", "wrong");
		// A rejected login still starts a screen, deviceIdActivity, and reports the failure only
		// through a toast.
		assertEquals(deviceIdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("密码不正确!登陆失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
