/*
 * Stores typed settings in a single SharedPreferences file named "settings" and converts lists of
 * string maps to and from text. The read and write methods pick the SharedPreferences getter or
 * putter from a type name given as a string. Each write or clear takes a fresh editor and commits
 * it synchronously before returning. The static helpers Java-serialize a list of string maps and
 * Base64-encode the bytes, so the result can be kept as an ordinary string value, and they reverse
 * that step.
 */
package com.renmelin.app.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrefSaver {
	private static final String PREFS_ID = "settings";
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	public PrefSaver(Activity activity) {
		settings = activity.getSharedPreferences(PREFS_ID,
				Context.MODE_APPEND);
	}
	public PrefSaver(Context context) {
		settings = context.getSharedPreferences(PREFS_ID,
				Context.MODE_APPEND);
	}
	/**
	 * The editor is committed here, so the cleared state reaches storage at once.
	 */
	public void clear() {
		editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * The type name is matched case-insensitively, and missing keys fall back to a default for
	 * that type: "" for String, false for Boolean and 0 for the numeric types. The String*
	 * variants read the same string but use fixed defaults. For example, "StringPort" yields
	 * "20220" for a missing key, and getSocketPort parses that. Any other name throws
	 * IllegalArgumentException.
	 */
	public Object read(String key, String valueType) {
		Object value;
		if (valueType.equalsIgnoreCase("String")) {
			value = settings.getString(key, "");
		} else if (valueType.equalsIgnoreCase("Boolean")) {
			value = settings.getBoolean(key, false);
		} else if (valueType.equalsIgnoreCase("Float")) {
			value = settings.getFloat(key, 0);
		} else if (valueType.equalsIgnoreCase("Int")) {
			value = settings.getInt(key, 0);
		} else if (valueType.equalsIgnoreCase("Long")) {
			value = settings.getLong(key, 0);
		}else if (valueType.equalsIgnoreCase("StringIp")) {
			value = settings.getString(key, "192.168.1.1");
		}else if (valueType.equalsIgnoreCase("StringPort")) {
			value = settings.getString(key, "20220");
		}else if (valueType.equalsIgnoreCase("StringProtocol")) {
			value = settings.getString(key, "TCP");
		}else if (valueType.equalsIgnoreCase("StringMode")) {
			value = settings.getString(key, "STA");
		}else if (valueType.equalsIgnoreCase("StringUser")) {
			value = settings.getString(key, "admin");
		} else {
			throw new IllegalArgumentException("Unknown valueType: "
					+ valueType);
		}
		return value;
	}
	/**
	 * Only the five plain type names are accepted, so values later read with a String* variant
	 * must be written with "String". The value is cast to the boxed type that matches the name. A
	 * value of another type throws ClassCastException, and a null Boolean, Float, Integer or Long
	 * throws NullPointerException when it is unboxed.
	 */
	public void write(String key, Object value, String valueType) {
		editor = settings.edit();
		if (valueType.equalsIgnoreCase("String")) {
			editor.putString(key, (String) value);
		} else if (valueType.equalsIgnoreCase("Boolean")) {
			editor.putBoolean(key, (Boolean) value);
		} else if (valueType.equalsIgnoreCase("Float")) {
			editor.putFloat(key, (Float) value);
		} else if (valueType.equalsIgnoreCase("Int")) {
			editor.putInt(key, (Integer) value);
		} else if (valueType.equalsIgnoreCase("Long")) {
			editor.putLong(key, (Long) value);
		} else {
			throw new IllegalArgumentException("Unknown valueType: "
					+ valueType);
		}
		// commit writes to storage before returning, so a read straight after this call sees the
		// new value.
		editor.commit();
	}
	// 将list<Map>数组进行转化成String类型
		public static String MapList2String(List<Map<String, String>> MapList)
				throws IOException {
			// 实例化一个ByteArrayOutputStream对象
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// 然后将得到的字符数据装载到ObjectOutputStream
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);

			// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject
			// 方法可以还原它
			objectOutputStream.writeObject(MapList);

			// 最后，用Base64.encode将字节文件转换成Base64编码，保存为String类型
			String MapListString = new String(Base64.encode(byteArrayOutputStream
					.toByteArray(), Base64.DEFAULT));

			// 关闭objectOutputStream对象
			objectOutputStream.close();

			// The encoding uses Base64.DEFAULT, which may insert line breaks, and String2MapList
			// decodes with the same flag, so the two methods round-trip.
			return MapListString;
		}

		// 将String类型进行转化成list<Map>数组类型
		@SuppressWarnings("unchecked")
		public static List<Map<String, String>> String2MapList(String MapListString) {
			// 对Base64格式的字符串进行解码
			byte[] mobileBytes = Base64.decode(MapListString.getBytes(),
					Base64.DEFAULT);

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					mobileBytes);

			// If the object stream or the cast fails, the exception is only printed and this empty
			// list is returned. Callers therefore cannot tell a failed decode from a stored empty
			// list.
			List<Map<String, String>> MapList = new ArrayList();
			ObjectInputStream objectInputStream;
			try {
				objectInputStream = new ObjectInputStream(byteArrayInputStream);
				// The cast is unchecked, so wrong element types only surface when the caller uses
				// the entries.
				MapList = (List<Map<String, String>>) objectInputStream.readObject();
				// 关闭objectInputStream对象
				objectInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return MapList;
		}
	 
}
