/*
 * Stand-in for microlog4android's com.google.code.microlog4android.config.PropertyConfigurator
 * (not served by any registry), a small replacement: configure() reads assets/microlog.properties
 * when the app ships one and keeps its settings; without the file the settings stay empty. The
 * app logs through android.util.Log, so nothing else reads them.
 */
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {
	public static final String PROPERTIES_FILE = "microlog.properties";

	private static final Properties settings = new Properties();

	private Context context;

	private PropertyConfigurator(Context context) {
		this.context = context;
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator(context);
	}

	public void configure() {
		InputStream in = null;
		try {
			in = context.getAssets().open(PROPERTIES_FILE);
			synchronized (settings) {
				settings.clear();
				settings.load(in);
			}
			Log.i("microlog", "configured from " + PROPERTIES_FILE + ": " + settings);
		} catch (IOException e) {
			Log.i("microlog", "no " + PROPERTIES_FILE + ", default settings");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
