/*
 * Plain holder for one search entry: content, key, text and an int position.
 */
package com.sybenia.entity;

public class SearchItem {
	public String content;
	// 检索项关键字
	public String key;
	// 检索项文字描述
	public String text;
	public int pos;
}
