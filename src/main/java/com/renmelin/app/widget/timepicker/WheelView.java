/*
 * Custom View that draws a vertical list from a WheelAdapter around a highlighted centre row.
 * Touch moves feed scrollBy, which turns pixel drags into item changes and keeps a leftover
 * offset. Lifting the finger snaps to the nearest item. setCurrentItem is the only place
 * currentItem changes, and it notifies the change listeners; scroll listeners hear only drag start
 * and end.
 */
package com.renmelin.app.widget.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直拖动换项，松手时停在最近的一项；当前项居中高亮，后面接标签文字。
 */
public class WheelView extends View {

	/** 文字大小（像素） */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/**
	 * When true, indexes wrap modulo the item count; otherwise they stop at the first and last
	 * item.
	 */
	private boolean isCyclic = false;
	private String label;

	// 拖动中当前项偏离中心的像素数，向下为正
	private int scrollingOffset = 0;
	/**
	 * Y of the previous touch event, so each move scrolls by the change since then.
	 */
	private float lastTouchedY;

	private Paint itemsPaint;
	private Paint valuePaint;
	/**
	 * Fills the translucent band behind the centre row.
	 */
	private Paint centerPaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	private void initData() {
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(Color.GRAY);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		centerPaint.setColor(0x3033B5E5);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// requestLayout because the measured width depends on the adapter's maximum text length.
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第index项；循环滚轮取模，否则限制在首末项之间。变化时通知OnWheelChangedListener
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the call is ignored and currentItem stays as it was.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (isCyclic) {
			// Wraps negatives too: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only for a real change; they get the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Rows are twice the text size, so 48 px at the default 24.
		return TEXT_SIZE * 2;
	}

	/**
	 * Works like setCurrentItem's index rule but returns null off the ends instead of clamping, so
	 * onDraw can leave those rows empty.
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 2 : adapter.getMaximumLength();
		int labelLength = label == null ? 0 : label.length() * 2;
		// Uses about two-thirds of TEXT_SIZE per character. Max length 4 plus label "年" (counted
		// as 2) plus 2 gives 8 * 24 * 2 / 3 = 128 px.
		int width = (maxLength + labelLength + 2) * TEXT_SIZE * 2 / 3;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		// Draws one extra row on each side (7 rows for 5 visible) so rows sliding in during a drag
		// are already painted.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// scrollingOffset moves every row with the finger; TEXT_SIZE / 3 drops the baseline so
			// the text sits near the row's middle.
			float y = center + i * itemHeight + scrollingOffset + TEXT_SIZE / 3;
			if (i == 0) {
				canvas.drawText(label == null ? text : text + label, getWidth() / 2, y, valuePaint);
			} else {
				canvas.drawText(text, getWidth() / 2, y, itemsPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled wheels return false and do not scroll; TimeSelector uses this to lock units.
		if (!isEnabled() || adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (event.getY() - lastTouchedY));
			lastTouchedY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在离中心最近的一项
			if (scrollingOffset > getItemHeight() / 2) {
				setCurrentItem(currentItem - 1);
			} else if (scrollingOffset < -getItemHeight() / 2) {
				setCurrentItem(currentItem + 1);
			}
			// The offset is cleared even when no item change happened, so the list always rests
			// centred.
			scrollingOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	/**
	 * 向下拖动dy像素：每满一项高度，当前项前移一项；不循环时到首末项为止
	 */
	private void scrollBy(int dy) {
		int itemHeight = getItemHeight();
		scrollingOffset += dy;
		// Division truncates toward zero. With 48 px rows, an offset of 100 moves 2 items and
		// leaves 4; an offset of -100 moves -2 and leaves -4.
		int count = scrollingOffset / itemHeight;
		scrollingOffset -= count * itemHeight;
		int pos = currentItem - count;
		if (!isCyclic) {
			int last = adapter.getItemsCount() - 1;
			// At the first or last item of a non-wrapping wheel, the leftover offset is dropped so
			// the list cannot be dragged past its end; setCurrentItem still clamps pos.
			if (pos <= 0 && scrollingOffset > 0 || pos >= last && scrollingOffset < 0) {
				scrollingOffset = 0;
			}
		}
		setCurrentItem(pos);
		invalidate();
	}
}
