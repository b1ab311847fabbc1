/*
 * Pairs a drawable resource ID with label text for one card. The constants come in matching icon
 * and text pairs, e.g. icon_opera with text_opera, for the two-argument constructor.
 */
package com.sybenia.entity;

import com.pelvitra.app.R;

public class ItemCard {
	
	/**
	 * Resource IDs taken from the app's generated R class.
	 */
	public static final int icon_opera = R.drawable.card_icon_opera;
	public static final int icon_install = R.drawable.card_icon_install;
	public static final int icon_dispatch = R.drawable.card_icon_dispatch;
	public static final int icon_secret = R.drawable.card_icon_secret;
	public static final int icon_query = R.drawable.card_icon_query;
	public static final int icon_remark = R.drawable.card_icon_remark;
	public static final int icon_check = R.drawable.card_icon_check;
	public static final int icon_history = R.drawable.card_icon_history;
	public static final int icon_verification = R.drawable.card_icon_verification;
	
	/**
	 * Each text goes with the icon constant that has the same suffix.
	 */
	public static final String text_opera = "运维";
	public static final String text_install = "标签";
	public static final String text_dispatch = "任务";
	public static final String text_secret = "涉密";
	public static final String text_query = "查询";
	public static final String text_remark = "消息";
	public static final String text_check = "巡检";
	public static final String text_history = "记录";
	public static final String text_verification = "核查";
	
	/**
	 * Android never assigns 0 as a resource ID. A card made with the no-argument constructor has
	 * no image until setImageDrawable is called.
	 */
	private int imageDrawable = 0;
	private String text;

	public ItemCard(){
		
	}
	
	public ItemCard(int imageDrawable, String text){
		this.imageDrawable = imageDrawable;
		this.text = text;
	}
	
	public int getImageDrawable() {
		return imageDrawable;
	}
	public void setImageDrawable(int imageDrawable) {
		this.imageDrawable = imageDrawable;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	
	
}
