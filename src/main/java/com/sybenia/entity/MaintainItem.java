/*
 * Serializable checklist entry with a kind, table ID, title, content and a fill-in marker. Helpers
 * turn a list of entries into Base64 text of Java-serialized bytes and back again.
 * DirectorMaintainBuilder fills kind, table_id, title and content, and item_Fillcontent is left
 * for other callers.
 */
package com.sybenia.entity;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaintainItem implements Serializable {

	/**
	 * This value is part of every serialized list. Changing it makes text stored earlier
	 * unreadable, and String2ItemList then returns an empty list.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * As set by DirectorMaintainBuilder, this is a kind letter plus a table number, e.g. "D3".
	 */
	private String kind;
	private int table_id;    // 检查项目对应数据表的固定ID
	private String item_title; // 检查项目的Title值
	private String item_content; // 检查项目的Title对应的诉求内容
	private String item_Fillcontent; // Title对应的Content是否出现填写框

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public int getTable_id() {
		return table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getItem_title() {
		return item_title;
	}

	public void setItem_title(String item_title) {
		this.item_title = item_title;
	}

	public String getItem_content() {
		return item_content;
	}

	public void setItem_content(String item_content) {
		this.item_content = item_content;
	}

	public String getItem_Fillcontent() {
		return item_Fillcontent;
	}

	public void setItem_Fillcontent(String item_Fillcontent) {
		this.item_Fillcontent = item_Fillcontent;
	}
	
	/**
	 * Writes the whole list in one writeObject call, then Base64-encodes it with DEFAULT flags,
	 * whose line breaks the matching decode accepts. An IOException reaches the caller.
	 */
	@SuppressLint("InlinedApi") public static String ItemList2String(List<MaintainItem> itemList) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(itemList);
		String ItemListString = new String(
				Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();
		return ItemListString;
	}
	
	/**
	 * Any failure while reading the object stream is printed, and an empty list is returned rather
	 * than null.
	 */
	@SuppressLint("InlinedApi") public static List<MaintainItem> String2ItemList(String ItemListString) {
		byte[] mobileBytes = Base64.decode(ItemListString.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mobileBytes);
		List<MaintainItem> ItemList = new ArrayList<MaintainItem>();
		ObjectInputStream objectInputStream;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			ItemList = (List<MaintainItem>) objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ItemList;
	}

}
