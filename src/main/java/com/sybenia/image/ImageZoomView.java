/*
 * Draws a bitmap according to a ZoomState. The view registers as an observer of the state, so each
 * notifyObservers call invalidates it, and onDraw recomputes the bitmap's placement with
 * getImageRect. At zoom 1 the image fits the view with its aspect ratio kept; larger zooms enlarge
 * it around the pan point.
 */
package com.sybenia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按 ZoomState 显示图片的视图：缩放 1 时整图适配视图，panX/panY 所指的图片位置位于视图中心。
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mRectDst = new RectF();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		// Unregisters from the previous state so its changes no longer redraw this view.
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		if (mState != null) {
			mState.addObserver(this);
		}
		invalidate();
	}

	/**
	 * 图片当前画在视图中的位置（视图坐标）；没有图片或状态时为空。
	 */
	public RectF getImageRect() {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null
				|| getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		float vw = getWidth(), vh = getHeight();
		float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		// The fit scale times the zoom: an 800x400 bitmap in a 400x800 view fits at 0.5, giving
		// 400x200 at zoom 1.
		float scale = Math.min(vw / bw, vh / bh) * mState.getZoom();
		float dw = bw * scale, dh = bh * scale;
		// An axis that fits is centered and ignores pan. Otherwise the pan point sits at the view
		// center: at zoom 2 the image is 800 wide, and panX 0.5 puts left at 200 - 400 = -200.
		float left = dw <= vw ? (vw - dw) / 2 : vw / 2 - mState.getPanX() * dw;
		float top = dh <= vh ? (vh - dh) / 2 : vh / 2 - mState.getPanY() * dh;
		// The same RectF is reused and returned on every call, so callers that keep it must copy
		// it.
		mRectDst.set(left, top, left + dw, top + dh);
		return mRectDst;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF dst = getImageRect();
		if (dst != null) {
			canvas.drawBitmap(mBitmap, null, dst, mPaint);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
