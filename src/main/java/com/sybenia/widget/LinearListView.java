/*
 * Vertical LinearLayout that fills itself from a BaseAdapter by inflating every row at once, with
 * no recycling or scrolling. Each row except the last is wrapped together with a grey divider, and
 * endCount picks which dividers are drawn thicker. Both setAdapter methods rebuild the children
 * immediately.
 */
package com.sybenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 线性布局的Listview
 *
 */
public class LinearListView extends LinearLayout{
	private BaseAdapter adapter;//适配器
	private int endCount=0;

	public LinearListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}
	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Views inflated from XML default to 4, while the code-only constructor leaves endCount at
		// 0.
		this.endCount=4;
	}
	/** 绑定布局*/
	public void bindLinearLayout() {
		// An adapter must be set before this runs; getView receives no convertView and no parent,
		// so every row is built fresh.
		int lastDataIndex=adapter.getCount();
		removeAllViews();
		for(int i=0;i<lastDataIndex;i++){
			View view=adapter.getView(i, null, null);//获取当前数据
			//---------------------给分类加上一条线-------------------------//
			if(i!=lastDataIndex-1)view=addLine(view, i);
			//---------------------将布局加入到当前现行布局中-----------------------//
			addView(view,i);
		}
	}
	/**
	 * 自定义设置适配器
	 * @param adapter 适配器
	 */
	public void setAdapter(BaseAdapter adapter,int endCount){
		this.adapter=adapter;
		this.endCount=endCount;
		//绑定布局
		bindLinearLayout();
	}
	/**
	 * 自定义设置适配器
	 * @param adapter 适配器
	 */
	public void setAdapter(BaseAdapter adapter){
		this.adapter=adapter;
		//绑定布局
		bindLinearLayout();
	}

	/**给布局加入一条线*/
	public View addLine(View view,int i){
		View lineView=new View(view.getContext());
		float val;
		int value=0;
		// With endCount 4, rows 0, 4 and 5 get a 2dp line and every other row gets 1dp, which is
		// then converted to pixels and rounded.
		if(i==0||(i==endCount||i==endCount+1)){
			val=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, view.getResources().getDisplayMetrics());
		}else{
			val=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics());
		}
		value=Math.round(val);
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,value);
		lineView.setLayoutParams(params);
		lineView.setBackgroundColor(Color.parseColor("#999999"));
		LinearLayout ly=new LinearLayout(view.getContext());
		ly.setOrientation(VERTICAL);
		ly.addView(view);
		ly.addView(lineView);
		return ly;
	}
}
