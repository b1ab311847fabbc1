/*
 * Shows one dispatch order's details in fixed text views and hands its back button to the host
 * activity. The order comes in through UpdateDetail and is read only while the view is built.
 * onCreateView inflates the layout, then initView looks up the views and copies the item's fields
 * into them, and then the back listener is wired.
 */
package com.sybenia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.DispatchItem;

public class DispatchDetailsFragment extends Fragment {
	private Button back;
	private TextView eleTypeTextView;
	private TextView ywTimeTextView;
	private TextView taskTypeTextView;
	private TextView remarkTextView;
	private TextView deviceIDTextView;
	private TextView addressTextView;
	private View view;
	private BackOnClickListener clickListener;
	private DispatchItem item;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement BackOnClickListener; if the cast fails the error is only printed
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

		view = inflater.inflate(R.layout.dispatchitem_fragment, null);
		initView();
		setOnClickListener();
		return view;
	}

	private void initView() {
		back = (Button) view.findViewById(R.id.m_back_bt);
		deviceIDTextView = (TextView) view.findViewById(R.id.deviceIDTextView);
		addressTextView = (TextView) view.findViewById(R.id.addressTextView);
		eleTypeTextView = (TextView) view.findViewById(R.id.eleTypeTextView);
		ywTimeTextView = (TextView) view.findViewById(R.id.ywTimeTextView);
		taskTypeTextView = (TextView) view.findViewById(R.id.taskTypeTextView);
		remarkTextView = (TextView) view.findViewById(R.id.remarkTextView);

		// With no item set before the view was built, the text views keep whatever the layout
		// gives them.
		if (item != null) {
			deviceIDTextView.setText(item.getCodeId());
			addressTextView.setText(item.getAddress());
			eleTypeTextView.setText(item.getEleType());
			ywTimeTextView.setText(item.getYwTime());
			taskTypeTextView.setText(item.getTaskType());
			remarkTextView.setText(item.getTaskRemark());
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

	/**
	 * Must be called before onCreateView; a later call stores the item but leaves the already
	 * filled views unchanged.
	 */
	public void UpdateDetail(DispatchItem item) {
		this.item = item;
	}

}
