/*
 * Builds a vertical, centred card in code: a 56dp square image sits above a 16sp black label, with
 * 12dp padding around them and a 6dp gap between. Callers fill the card through the two getters,
 * which hand out the child views themselves.
 */
package com.sybenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 功能菜单的一张卡片：上面图标，下面名称
 */
public class ItemCardView extends LinearLayout {
	private ImageView cardImage;
	private TextView cardName;

	public ItemCardView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = dip(12);
		setPadding(pad, pad, pad, pad);
		cardImage = new ImageView(context);
		cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(cardImage, new LinearLayout.LayoutParams(dip(56), dip(56)));
		cardName = new TextView(context);
		cardName.setGravity(Gravity.CENTER);
		cardName.setTextColor(Color.BLACK);
		cardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dip(6);
		addView(cardName, lp);
	}

	/**
	 * Converts dp to pixels with the view's display metrics and truncates the result. For example,
	 * 12 dp at density 1.5 gives 18 px.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}

	public ImageView getCardImage() {
		return cardImage;
	}

	public TextView getCardName() {
		return cardName;
	}
}
