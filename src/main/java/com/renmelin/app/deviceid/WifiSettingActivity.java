/*
 * Shows a preference screen of network settings for one device and keeps each value in PrefSaver
 * under the device id joined to a suffix constant: device "abc" and port_addr give the key
 * "abc_port_addr". onCreate takes device_id from the launching intent, then init_Preferences finds
 * seven preferences and registers this activity as their change and click listener. It also stores
 * a default for any stored string that reads back empty. onPreferenceChange saves the new value
 * and updates the summary, and onPreferenceClick loads the stored value back into the widget. Both
 * listeners return false, so the preference framework never applies or persists values itself, and
 * PrefSaver stays the only store.
 */
package com.renmelin.app.deviceid;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.pelvitra.app.R;
import com.renmelin.app.utility.PrefSaver;

public class WifiSettingActivity extends PreferenceActivity  implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	/**
	 * Suffixes appended to device_id to form per-device PrefSaver keys; they differ from the
	 * preference keys in the XML, which have no leading underscore.
	 */
	public static final String net_on = "_net_on";
	public static final String remote_addr = "_remote_addr";
	public static final String home_addr = "_home_addr";
	public static final String port_addr = "_port_addr";
	public static final String protocol = "_protocol";
	public static final String wifi_mode = "_wifi_mode";
	public static final String ssid = "_ssid";


	private CheckBoxPreference check_net_on;
	private EditTextPreference edit_remote_addr;
	private EditTextPreference edit_home_addr;
	private EditTextPreference edit_port_addr;
	private ListPreference list_protocol;
	private ListPreference list_wifi_mode;
	private EditTextPreference edit_ssid;

	/**
	 * Prefix for every stored key, so each device keeps its own settings.
	 */
	private String device_id = "";
	private PrefSaver pSaver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_net);

		// If the extra is absent this is null, and string concatenation then yields keys such as
		// "null_net_on", shared by every device opened without an id.
		device_id = getIntent().getStringExtra("device_id");

		pSaver = new PrefSaver(this);
		init_Preferences();
	}

	/**
	 * Must run after addPreferencesFromResource, because findPreference only finds keys that the
	 * loaded XML declares.
	 */
	private void init_Preferences() {

		check_net_on = (CheckBoxPreference) findPreference("net_on");
		check_net_on.setOnPreferenceChangeListener(this);
		check_net_on.setOnPreferenceClickListener(this);

		edit_remote_addr = (EditTextPreference) findPreference("remote_addr");
		edit_remote_addr.setOnPreferenceChangeListener(this);
		edit_remote_addr.setOnPreferenceClickListener(this);

		edit_home_addr = (EditTextPreference) findPreference("home_addr");
		edit_home_addr.setOnPreferenceChangeListener(this);
		edit_home_addr.setOnPreferenceClickListener(this);

		edit_port_addr = (EditTextPreference) findPreference("port_addr");
		edit_port_addr.setOnPreferenceChangeListener(this);
		edit_port_addr.setOnPreferenceClickListener(this);

		list_protocol = (ListPreference) findPreference("protocol");
		list_protocol.setOnPreferenceChangeListener(this);
		list_protocol.setOnPreferenceClickListener(this);

		list_wifi_mode = (ListPreference) findPreference("wifi_mode");
		list_wifi_mode.setOnPreferenceChangeListener(this);
		list_wifi_mode.setOnPreferenceClickListener(this);

		edit_ssid = (EditTextPreference) findPreference("ssid");
		edit_ssid.setOnPreferenceChangeListener(this);
		edit_ssid.setOnPreferenceClickListener(this);

		check_net_on.setChecked((Boolean) pSaver.read(device_id + net_on,
				"Boolean"));

		String str_remote_addr = (String) pSaver.read(device_id + remote_addr,
				"String");
		// Only an exact empty string counts as unset; a null read result goes to the else branch
		// and becomes the summary as is.
		if ("".equals(str_remote_addr)) {
			edit_remote_addr.setSummary("device.example");
			// Writing the default back means later reads and the click handler find a real value
			// instead of an empty one.
			pSaver.write(device_id + remote_addr, "device.example", "String");
		}
		else {
			edit_remote_addr.setSummary(str_remote_addr);
		}

		String str_edit_home_addr = (String) pSaver.read(device_id + home_addr,
				"StringIp");
		if ("".equals(str_edit_home_addr)) {
			edit_home_addr.setSummary("192.168.1.1");
			pSaver.write(device_id + home_addr, "192.168.1.1", "String");
		}
		else {
			edit_home_addr.setSummary(str_edit_home_addr);
		}

		String str_edit_port_addr = (String) pSaver.read(device_id + port_addr,
				"StringPort");
		if ("".equals(str_edit_port_addr)) {
			edit_port_addr.setSummary("20220");
			pSaver.write(device_id + port_addr, "20220", "String");
		}
		else {
			edit_port_addr.setSummary(str_edit_port_addr);
		}

		String str_protocol = (String) pSaver.read(device_id + protocol,
				"StringProtocol");
		if ("".equals(str_protocol)) {
			list_protocol.setSummary("TCP");
			pSaver.write(device_id + protocol, "TCP", "String");
		}
		else {
			list_protocol.setSummary(str_protocol);
		}

		String str_wifi_mode = (String) pSaver.read(device_id + wifi_mode,
				"StringMode");
		if ("".equals(str_wifi_mode)) {
			list_wifi_mode.setSummary("STA");
			pSaver.write(device_id + wifi_mode, "STA", "String");
		}
		else {
			list_wifi_mode.setSummary(str_wifi_mode);
		}

		String str_ssid = (String) pSaver.read(device_id + ssid,
				"String");
		if ("".equals(str_ssid)) {
			edit_ssid.setSummary("devicetest");
			pSaver.write(device_id + ssid, "devicetest", "String");
		}
		else {
			edit_ssid.setSummary(str_ssid);
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Preferences are told apart by their XML key, and each branch writes to the matching
		// per-device suffix key.
		if (preference.getKey().equals("net_on")) {
			// The checkbox's own state is not set here, because returning false stops the
			// framework from toggling it; onPreferenceClick, which runs after this change callback
			// on a click, reads this stored value back and checks the box.
			pSaver.write(device_id + net_on, (Boolean) newValue, "Boolean");

		} else if (preference.getKey().equals("remote_addr")) {
			pSaver.write(device_id + remote_addr, (String) newValue, "String");
			edit_remote_addr.setSummary((String) newValue);

		} else if (preference.getKey().equals("home_addr")) {
			pSaver.write(device_id + home_addr, (String) newValue, "String");
			edit_home_addr.setSummary((String) newValue);

		} else if (preference.getKey().equals("port_addr")) {
			pSaver.write(device_id + port_addr, (String) newValue, "String");
			edit_port_addr.setSummary((String) newValue);

		} else if (preference.getKey().equals("protocol")) {
			pSaver.write(device_id + protocol, (String) newValue, "String");
			// setValue is needed because returning false means the ListPreference would not take
			// the new value on its own.
			list_protocol.setValue((String) newValue);
			list_protocol.setSummary((String) newValue);

		} else if (preference.getKey().equals("wifi_mode")) {
			pSaver.write(device_id + wifi_mode, (String) newValue, "String");
			list_wifi_mode.setValue((String) newValue);
			list_wifi_mode.setSummary((String) newValue);

		} else if (preference.getKey().equals("ssid")) {
			pSaver.write(device_id + ssid, (String) newValue, "String");
			edit_ssid.setSummary((String) newValue);

		}

		// False tells the framework to discard the change, so PrefSaver is the only place values
		// are kept.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Logs every clicked key at error level.
		Log.e("key", preference.getKey());

		if (preference.getKey().equals("net_on")) {
			// Because the change listener has already stored the toggled value, reading it here
			// shows the new state: stored false, click, stored true, box checked.
			check_net_on.setChecked((Boolean) pSaver.read(device_id + net_on,
					"Boolean"));

		} else if (preference.getKey().equals("remote_addr")) {
			// Refills the edit box with the stored value, since the preference's own text is never
			// updated when changes are refused.
			edit_remote_addr.getEditText().setText(
					(String) pSaver.read(device_id + remote_addr, "StringIp"));

		} else if (preference.getKey().equals("home_addr")) {
			edit_home_addr.getEditText().setText(
					(String) pSaver.read(device_id + home_addr, "StringIp"));

		} else if (preference.getKey().equals("port_addr")) {
			edit_port_addr.getEditText().setText(
					(String) pSaver.read(device_id + port_addr, "StringPort"));

		} else if (preference.getKey().equals("protocol")) {
			list_protocol.setValue((String) pSaver.read(device_id + protocol,
					"StringProtocol"));

		} else if (preference.getKey().equals("wifi_mode")) {
			list_wifi_mode.setValue((String) pSaver.read(device_id + wifi_mode,
					"StringMode"));

		} else if (preference.getKey().equals("ssid")) {
			edit_ssid.getEditText().setText(
					(String) pSaver.read(device_id + ssid, "String"));

		}

		// False leaves any further click handling to the framework.
		return false;
	}

}
