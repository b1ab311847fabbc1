/*
 * Overrides two AutoCompleteTextView hooks: the length-threshold check always passes, and gaining
 * focus starts filtering with whatever text is present.
 */
package com.sybenia.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 输入历史的自动完成框：不论输入几个字（包括没有输入）都给出提示，获得焦点时即显示历史
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context) {
		super(context);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Without an adapter there is nothing to filter, so focus alone does nothing.
		if (focused && getAdapter() != null) {
			performFiltering(getText(), 0);
		}
	}
}
