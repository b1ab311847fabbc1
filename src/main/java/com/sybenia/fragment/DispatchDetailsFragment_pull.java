/*
 * Shows one dispatch order as a column of labelled text rows built at run time, and hands its back
 * button to the host activity. UpdateDetail stores the order. onCreateView inflates the layout,
 * then initView appends six styled rows to the LinearLayout, each a label followed by one of the
 * item's fields, and then the back listener is wired.
 */
package com.sybenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.DispatchItem;

public class DispatchDetailsFragment_pull extends Fragment {
	private Button back;
	private LinearLayout layout;
	private View view;
	private BackOnClickListener clickListener;
	private DispatchItem item;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement BackOnClickListener; otherwise the failed cast is only printed
		// and clickListener stays null.
		try {
			clickListener = (BackOnClickListener) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.dispatchitem_fragment_pull, null);
		initView();
		setOnClickListener();
		return view;
	}

	private void initView() {
		back = (Button) view.findViewById(R.id.m_back_bt);
		layout = (LinearLayout) view.findViewById(R.id.dispatch_layout);

		// Rows are added once per freshly inflated view, so they do not pile up across
		// onCreateView calls, and an item set after this point does not appear.
		if (item != null) {
			DispatchText dispatchText1 = new DispatchText(getActivity());
			dispatchText1.setText("电梯编号 " + item.getCodeId());
			layout.addView(dispatchText1);
			DispatchText dispatchText2 = new DispatchText(getActivity());
			dispatchText2.setText("电梯地址 " + item.getAddress());
			layout.addView(dispatchText2);
			DispatchText dispatchText3 = new DispatchText(getActivity());
			dispatchText3.setText("电梯类型 " + item.getEleType());
			layout.addView(dispatchText3);
			DispatchText dispatchText4 = new DispatchText(getActivity());
			dispatchText4.setText("上次运维时间 " + item.getYwTime());
			layout.addView(dispatchText4);
			DispatchText dispatchText5 = new DispatchText(getActivity());
			dispatchText5.setText("任务类型 " + item.getTaskType());
			layout.addView(dispatchText5);
			DispatchText dispatchText6 = new DispatchText(getActivity());
			dispatchText6.setText("任务备注 " + item.getTaskRemark());
			layout.addView(dispatchText6);
		}
	}

	private void setOnClickListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.OnBackClick();
			}
		});
	}

	public void UpdateDetail(DispatchItem item) {
		this.item = item;
	}

	/**
	 * TextView that takes its look from the theme's dispatchTextStyle attribute, passed as the
	 * default style attribute.
	 */
	private class DispatchText extends TextView {
		public DispatchText(Context context) {
			super(context, null, R.attr.dispatchTextStyle);
		}
	}

}
