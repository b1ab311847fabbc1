package com.renmelin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelvitra.app.R;
import com.sybenia.activity.QRcodeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class FunChoiceTest {
	@Rule
	public BackendRule server = new BackendRule();
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0);
		prefs.edit().putBoolean("system", true).commit();
	}

	/**
	 * A device-server login (main3) reaches the function choice, which fetches the account's rights the
	 * login asked for and opens the device list and the QR side.
	 */
	@Test
	public void loginReachesBothHalves() throws Exception {
		SjbaActivity login = Robolectric.buildActivity(SjbaActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("wangwu");
		((EditText) login.findViewById(R.id.password)).setText("888888");
		login.findViewById(R.id.login).performClick();
		final Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(FunChoiceActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("0", prefs.getString("rAlarm", ""));

		FunChoiceActivity choice = Robolectric.buildActivity(FunChoiceActivity.class, next[0]).setup().get();
		Wait.until(() -> "1".equals(prefs.getString("rAlarm", "")));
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
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunChoiceActivity.class)
				.putExtra("index", "uncheck").putExtra("username", "lisi");
		FunChoiceActivity choice = Robolectric.buildActivity(FunChoiceActivity.class, intent).setup().get();
		assertFalse(choice.findViewById(R.id.funchoice_device).isEnabled());
	}
}
