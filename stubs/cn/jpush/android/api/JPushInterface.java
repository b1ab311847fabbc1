/*
 * Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (the push cloud is not rebuilt here).
 * Only the members the app calls: init, setAlias, and the names of the broadcast that the push service sends
 * for a custom message. A push reaches the app as that broadcast; the alias is kept on this machine.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final int ERROR_NOT_INIT = 1; // answer to setAlias before init

	private static final String PREFS = "jpush_standin";

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Binds the alias to this device and answers through the callback (0 = done). */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		int code = ERROR_NOT_INIT;
		if (appContext != null) {
			SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			prefs.edit().putString("alias", alias).commit();
			code = 0;
		}
		if (callback != null)
			callback.gotResult(code, alias, null);
	}
}
