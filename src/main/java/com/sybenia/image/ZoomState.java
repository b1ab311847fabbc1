/*
 * Holds the zoom and pan shared by ImageZoomView and SimpleZoomListener. The setters clamp their
 * input and mark the state changed only when the stored value differs, leaving the caller to call
 * notifyObservers.
 */
package com.sybenia.image;

import java.util.Observable;

/**
 * 缩放状态：缩放倍数和视图中心所对的图片位置（panX/panY 为图片宽高的比例，0.5 为图片中心）。
 * 修改后调用 notifyObservers() 通知 ImageZoomView 重画。
 */
public class ZoomState extends Observable {
	/**
	 * Zoom is kept between a quarter and eight times the fitted size; for example, setZoom(10)
	 * stores 8.
	 */
	private static final float MIN_ZOOM = 0.25f;
	private static final float MAX_ZOOM = 8f;
	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		if (zoom < MIN_ZOOM)
			zoom = MIN_ZOOM;
		if (zoom > MAX_ZOOM)
			zoom = MAX_ZOOM;
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		panX = clamp(panX);
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		panY = clamp(panY);
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	private float clamp(float pan) {
		// Keeps pan within the image: 0 is its left or top edge and 1 its right or bottom edge.
		return pan < 0f ? 0f : (pan > 1f ? 1f : pan);
	}
}
