/*
 * Immutable pair of an image path and its caption, one per grid cell in `ImageAndTextListAdapter`.
 */
package com.renmelin.app.devicemanage.imagereplay.imagereplay_child;

/**
 * 图片表格中的一项：图片路径和显示的文字。
 */
public class ImageAndText {
	private String imageUrl;
	private String text;

	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
}
