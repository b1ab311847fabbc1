/*
 * Renders a fixed ten-row checklist for one Verification_Task_Record. It is laid out like the
 * nine-row adapter, with a regNum row added at position 1. Rows 0 and 5 are headers, and rows 1–4
 * and 6–9 each show one field. Rows 1–4 have a checkbox bound to the record's matching *_correct
 * int (1 checked, 0 not), and taps write straight into the record. The four position switches
 * share one mapping that must stay in step with getCount. Rows are inflated fresh on every call.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.Verification_Task_Record;

/**
 * 核查记录Adapter
 * @className VerificationRecordAdapter.java
 */
public class VerificationRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's object; this class has no setter, so showing a different record needs a
	 * new adapter.
	 */
	private Verification_Task_Record verifiRecord;
	public VerificationRecordAdapter(Context context, Verification_Task_Record record) {
		super();
		this.context = context;
		this.verifiRecord = record;
	}

	/**
	 * The count is two headers plus eight field rows; positions 1–4 and 6–9 match the helper
	 * switch cases.
	 */
	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		if(position == 0 || position == 5){
			view = LayoutInflater.from(context).inflate(R.layout.verificationrecord_listtitle, null);
			TextView title = (TextView)view.findViewById(R.id.title_tv);
			TextView content = (TextView)view.findViewById(R.id.content_tv);
			if(position == 0){
				title.setText("检查信息项");
				// Unlike the nine-row adapter, the first header always shows its right-hand label,
				// whatever the record holds.
				content.setText("错误勾选");
			}else{
				title.setText("其它信息项");
				content.setText("");
			}
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.verificationrecord_listitem, null);
			CheckBox checkbt = (CheckBox) view.findViewById(R.id.verifi_checkbt);
			TextView item_title_tv  = (TextView) view.findViewById(R.id.title_tv);
			TextView item_content_tv = (TextView) view.findViewById(R.id.content_tv);
			// Rows 6–9 get neither a visible checkbox nor a click listener.
			if(position > 5){
				checkbt.setVisibility(View.INVISIBLE);
			}else{
				checkbt.setVisibility(View.VISIBLE);
				if(getPostionCorrect(verifiRecord, position) == 1){
					checkbt.setChecked(true);
				}else{
					checkbt.setChecked(false);
				}
				// position is final, so each listener updates the field of its own row.
				checkbt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(((CheckBox)v).isChecked()){
							setPostionCorrect(verifiRecord, position, 1);
						}else{
							setPostionCorrect(verifiRecord, position, 0);
						}
					}
				});
			}
			String item_title = getPostionTitle(position);
			String item_cotent = getPostionCotent(verifiRecord, position);
			item_title_tv.setText(item_title);
			// Null or empty content hides the checkbox. For example, a record whose regNum is null
			// shows row 1 with no checkbox, so its flag can't be toggled there.
			if(item_cotent != null && !"".equals(item_cotent)){
				item_content_tv.setText(item_cotent);
			}else{
				item_content_tv.setText("");
				checkbt.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
	
	/**
	 * Positions 0 and 5 match no case and yield 0.
	 */
	private int getPostionCorrect(Verification_Task_Record record, int position){
		int correct = 0;
		switch(position){
		case 1:
			correct = record.regNum_correct;
			break;
		case 2:
			correct = record.area_correct;
			break;
		case 3:
			correct = record.address_correct;
			break;
		case 4:
			correct = record.buildingName_correct;
			break;
		case 6:
			correct = record.useNumber_correct;
			break;
		case 7:
			correct = record.Regist_number_correct;
			break;
		case 8:
			correct = record.building_correct;
			break;
		case 9:
			correct = record.unit_correct;
			break;
		}
		return correct;
	}
	
	/**
	 * Header positions get an empty title.
	 */
	private String getPostionTitle(int position){
		String title = "";
		switch (position) {
		case 1:
			title = "电梯编号";
			break;
		case 2:
			title = "区域";
			break;
		case 3:
			title = "地址";
			break;
		case 4:
			title = "楼盘";
			break;
		case 6:
			title = "内部编号";
			break;
		case 7:
			title = "注册代码";
			break;
		case 8:
			title = "栋";
			break;
		case 9:
			title = "单元";
			break;
		}
		return title;
	}
	
	/**
	 * Returns null for header positions.
	 */
	private String getPostionCotent(Verification_Task_Record record, int position){
		String cotent = null;
		switch (position) {
		case 1:
			cotent = record.regNum;
			break;
		case 2:
			cotent = record.area;
			break;
		case 3:
			cotent = record.address;
			break;
		case 4:
			cotent = record.buildingName;
			break;
		case 6:
			cotent = record.useNumber;
			break;
		case 7:
			cotent = record.Regist_number;
			break;
		case 8:
			cotent = record.building;
			break;
		case 9:
			cotent = record.unit;
			break;
		}
		return cotent;
	}
	
	/**
	 * Header positions fall through and leave the record unchanged.
	 */
	private void setPostionCorrect(Verification_Task_Record record, int position, int correct){
		switch(position){
		case 1:
			record.regNum_correct = correct;
			break;
		case 2:
			record.area_correct = correct;
			break;
		case 3:
			record.address_correct = correct;
			break;
		case 4:
			record.buildingName_correct = correct;
			break;
		case 6:
			record.useNumber_correct = correct;
			break;
		case 7:
			record.Regist_number_correct = correct;
			break;
		case 8:
			record.building_correct = correct;
			break;
		case 9:
			record.unit_correct = correct;
			break;
		}
	}

}
