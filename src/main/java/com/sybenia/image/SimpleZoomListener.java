/*
 * Turns touches on a view into ZoomState changes: one finger pans, and two fingers spread or pinch
 * to scale. Every move ends with notifyObservers, so an observing ImageZoomView redraws.
 * setZoomState must be called first; until then, and while the view has no size, touches are not
 * consumed.
 */
package com.sybenia.image;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸缩放：单指拖动平移图片，双指捏合缩放。
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState mState;
	private float mX, mY;
	private float mDist;
	private boolean mPinch = false;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null || v.getWidth() == 0 || v.getHeight() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			mPinch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mDist = distance(event);
			// Fingers closer than 10 px start no pinch, which also keeps the ratio below from
			// dividing by a near-zero distance.
			mPinch = mDist > 10f;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPinch && event.getPointerCount() > 1) {
				float dist = distance(event);
				if (dist > 10f) {
					// Scales by the change in finger spread since the last move: a spread going
					// from 100 to 150 multiplies the zoom by 1.5, and ZoomState clamps the result.
					mState.setZoom(mState.getZoom() * dist / mDist);
					mDist = dist;
				}
			} else if (!mPinch) {
				// The drag is taken as a fraction of the view size and divided by the zoom.
				// Dragging 100 px on a 400 px wide view at zoom 2 moves panX back by 0.125, so the
				// image follows the finger.
				float dx = (event.getX() - mX) / v.getWidth();
				float dy = (event.getY() - mY) / v.getHeight();
				mState.setPanX(mState.getPanX() - dx / mState.getZoom());
				mState.setPanY(mState.getPanY() - dy / mState.getZoom());
				mX = event.getX();
				mY = event.getY();
			}
			// This only redraws when a setter actually changed a value, since Observable ignores
			// notifyObservers otherwise.
			mState.notifyObservers();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mPinch = false;
			// 剩下的手指从当前位置继续平移
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(rest);
			mY = event.getY(rest);
			break;
		default:
			break;
		}
		// Consumes every event so the view keeps receiving the move events of the gesture.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
