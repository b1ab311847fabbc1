/*
 * Keeps a list of strings as one text value: the list is written with Java serialization, then
 * Base64-encoded, and read back the same way. saveMyList builds the value to store after moving a
 * new entry to the front, and String2MyList turns a stored value back into a list.
 */
package com.sybenia.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 输入历史记录(每个检索关键字一条)，以Base64编码的序列化列表存入SharedPreferences
 */
public class StringHelper {

	// 将保存的字符串还原为列表，空串或无法解析时返回空列表
	@SuppressWarnings("unchecked")
	public static List<String> String2MyList(String listString) {
		List<String> list = new ArrayList<String>();
		if (listString == null || "".equals(listString)) {
			return list;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(listString.getBytes(), Base64.DEFAULT)));
			list = (List<String>) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 将新输入的内容放到列表最前(去重)，返回要保存的字符串
	public static String saveMyList(List<String> list, String content) {
		// Copies the input so the caller's list is not changed. The trimmed content is removed
		// before it is inserted, so it ends up first and once. For example, [b, a] with " a "
		// becomes [a, b].
		ArrayList<String> newList = new ArrayList<String>(list);
		if (content != null && !"".equals(content.trim())) {
			newList.remove(content.trim());
			newList.add(0, content.trim());
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(newList);
			out.close();
			return new String(Base64.encode(bytes.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
