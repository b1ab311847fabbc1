/*
 * TextView that draws its own text one character at a time. It wraps on '\n' or whenever the next
 * character would overflow the padded width. After a text change, the next draw sets the view
 * height once from the number of lines. Text size and colour come from the MyTextView styleable at
 * indices 0 and 1, defaulting to 20 and a translucent black.
 */
package com.sybenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvitra.app.R;

/**
 * 支持文字的换行的TextView
 *
 */
public class MyTextView extends TextView {
	private String text;/*实际显示文字*/
	private float textShowWidth;/* 总显示文字宽度 */
	private float textSize;/* 文字大小 */
	private Paint paint=new Paint();
	private boolean setH=false;
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
		textSize =typedArray.getDimension(0, 20);
		int textcolor=typedArray.getColor(1, 0xaa000000);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setColor(textcolor);
		// Provisional width taken from the screen; onDraw replaces it with the view's real width
		// minus its padding.
		textShowWidth=context.getResources().getDisplayMetrics().widthPixels-this.getPaddingLeft()-this.getPaddingRight();//初始化参数
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int numLine=0;
		float tempWidth = 0;/* 累加宽度 */
		textShowWidth=this.getWidth()-this.getPaddingLeft()-this.getPaddingRight();
		text=this.getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			for (int i = 0; i < textCharArray.length; i++) {
				float charWidth = paint.measureText(
						textCharArray, i, 1);
				//如果需要换行
				if(textCharArray[i]=='\n'){
					numLine++;
					tempWidth=0;
					continue;
				}
				// With a width of 100, 95 already used and a character 8 wide, 5 < 8, so the
				// character starts a new line at x = 0.
				if (textShowWidth - tempWidth < charWidth ) {
					numLine++;// 画图后空行折行数累加 ;
					tempWidth = 0;//累加的宽度清零
				}
				// Each line's baseline sits at (textSize+10)*(line+1); with textSize 20, the lines
				// fall at 30, 60 and 90 pixels.
				canvas.drawText(textCharArray, i, 1, tempWidth+this.getPaddingLeft(), (textSize+10)*(numLine+1), paint);
				tempWidth+=charWidth;//累加长度
			}
			// setHeight asks for a new layout and another draw, so the flag stops the height being
			// reset on every draw; with textSize 20, three lines give 3*35 = 105 pixels.
			if(!setH){
				this.setHeight((numLine+1)*(int)(textSize+15));
				setH=true;
			}
		}
		
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(s, start, lengthBefore, lengthAfter);
		// Clearing the flag makes the next onDraw recompute the height for the new text.
		setH=false;
	}

}
