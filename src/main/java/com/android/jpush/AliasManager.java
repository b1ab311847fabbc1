/*
 * Registers the logged-in user's id as the JPush alias and remembers the alias once the push
 * service confirms it. `start` reads "userId" from the "androidpn_client" preferences and calls
 * `setAlias` asynchronously. On result code 0, the callback stores the returned alias under
 * "alias". `isAlias` compares these two stored values, so it turns true only after a `start` call
 * has succeeded for the current user.
 */
package com.android.jpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 以登录用户的 userId 注册极光推送别名，成功后记下别名
 */
public class AliasManager {
	private static final String LOGTAG = "AliasManager";
	/**
	 * Preference key for the last alias the push service confirmed; `isAlias` compares it with
	 * "userId".
	 */
	private static final String KEY_ALIAS = "alias";

	private Context context;

	public AliasManager(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE);
	}

	/**
	 * 当前登录用户的别名是否已注册
	 */
	public static boolean isAlias(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String userId = prefs.getString("userId", "");
		// An empty userId means nobody is logged in, so the result is false even when the stored
		// alias is also empty. For example, userId "42" with alias "42" gives true, and userId
		// "42" with alias "" gives false.
		return !"".equals(userId)
				&& userId.equals(prefs.getString(KEY_ALIAS, ""));
	}

	public void start() {
		final SharedPreferences prefs = getPrefs(context);
		String userId = prefs.getString("userId", "");
		// With no user there is nothing to register, and the stored alias is left as it is.
		if ("".equals(userId)) {
			return;
		}
		JPushInterface.setAlias(context, userId, new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias,
					Set<String> tags) {
				if (responseCode == 0) {
					// Stores the alias reported by the callback, not the local userId; commit
					// writes synchronously.
					prefs.edit().putString(KEY_ALIAS, alias).commit();
				} else {
					Log.w(LOGTAG, "setAlias failed: " + responseCode);
				}
			}
		});
	}
}
