package com.renmelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.utility.LogActivity;
import com.sybenia.activity.QRcodeActivity;

import java.io.File;
import java.security.Permission;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class FunChoiceTest {
	@Rule
	public BackendRule server = new BackendRule();
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0);
		// Every test here logs in on the device server.
		prefs.edit().putBoolean("system", true).commit();
	}

	/**
	 * A device-server login (main3) reaches the function choice, which fetches the account's rights the
	 * login asked for and opens the device list and the QR side.
	 */
	/** A cold start of the login screen, and a login as wangwu; returns the screen the login asks for. */
	static Intent login() throws Exception {
		SjbaActivity login = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("wangwu");
		((EditText) login.findViewById(R.id.password)).setText("888888");
		login.findViewById(R.id.login).performClick();
		// A one-element array is used because the lambda can only write to captured state through
		// a final reference.
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait.
		Wait.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(FunChoiceActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	@Test
	public void loginReachesBothHalves() throws Exception {
		Intent next = login();
		// "0" before the function choice starts; its rights fetch turns it into "1".
		assertEquals("0", prefs.getString("rAlarm", ""));

		FunChoiceActivity choice = Robolectric.buildActivity(FunChoiceActivity.class, next).setup().get();
		Wait.until(() -> "1".equals(prefs.getString("rAlarm", "")));
		// Once the rights have been fetched, the login's request flag is cleared.
		assertFalse(SjbaActivity.getAuthority);
		assertTrue(choice.findViewById(R.id.funchoice_device).isEnabled());
		choice.findViewById(R.id.funchoice_device).performClick();
		assertEquals(deviceIdActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
		choice.findViewById(R.id.funchoice_qrcode).performClick();
		assertEquals(QRcodeActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
	}

	/** After a label-server login (index "uncheck") there is no device account, so the device entry is off. */
	@Test
	public void labelLoginHasNoDeviceEntry() {
		// Index "uncheck" marks a label-server login.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunChoiceActivity.class)
				.putExtra("index", "uncheck").putExtra("username", "lisi");
		FunChoiceActivity choice = Robolectric.buildActivity(FunChoiceActivity.class, intent).setup().get();
		assertFalse(choice.findViewById(R.id.funchoice_device).isEnabled());
	}

	/**
	 * Opens 系统日志 and waits until the log text has loaded, because it arrives after setup.
	 */
	static String log(FunChoiceActivity choice) throws Exception {
		choice.findViewById(R.id.funchoice_log).performClick();
		LogActivity log = Robolectric.buildActivity(LogActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
		TextView text = (TextView) log.findViewById(R.id.logtext);
		Wait.until(() -> text.length() > 0);
		return text.getText().toString();
	}

	/** 退出 keeps the session's login and exit in the log that 系统日志 shows after the next login. */
	@Test
	public void exitIsLoggedForTheNextLogin() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The log file is deleted so the first view shows 日志文件未创建 (file not created).
		new File(Environment.getExternalStorageDirectory(), "DtbaLog.txt").delete();
		FunChoiceActivity choice = Robolectric.buildActivity(FunChoiceActivity.class, login()).setup().get();
		assertTrue(log(choice).contains("日志文件未创建"));

		choice.findViewById(R.id.funchoice_exit).performClick();
		// 退出 ends the process (System.exit), which the test JVM must survive
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if confirming 退出 did not call System.exit.
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally, so the rest of the run keeps the JVM's normal exit and
			// permissions.
			System.setSecurityManager(null);
		}

		// A new login is needed, because the log is expected to show the previous session's
		// entries after it.
		String shown = log(Robolectric.buildActivity(FunChoiceActivity.class, login()).setup().get());
		// The spaces and the full-width colon must match exactly.
		assertTrue(shown, shown.contains("wangwu   ：   登录成功"));
		assertTrue(shown, shown.contains("wangwu   ：   退出系统"));
	}

	/** After the start that follows 退出 has cleared the settings, later starts keep them (the device list cache). */
	@Test
	public void onlyTheStartAfterExitClearsTheSettings() throws Exception {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		// Puts the settings in the state 退出 leaves (loginFlag 0), with a cached device list.
		settings.edit().putInt("loginFlag", 0).putString("mapList", "old").commit();
		login();
		assertFalse(settings.contains("mapList"));
		settings.edit().putString("mapList", "fetched").commit();
		// A second start must leave the list fetched in between untouched.
		Robolectric.buildActivity(SjbaActivity.class).setup();
		assertEquals("fetched", settings.getString("mapList", ""));
	}
}
