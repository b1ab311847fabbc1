/*
 * Renders a fixed nine-row checklist for one Verification_Task_Record. Rows 0 and 4 are section
 * headers, and rows 1–3 and 5–8 each show one field of the record. Rows 1–3 carry a checkbox that
 * is read from, and written back into, the record's matching *_correct int (1 checked, 0 not), so
 * the record is edited in place as the user taps. The four position switches below share one
 * position-to-field mapping and must be changed together and kept in step with getCount. Each
 * getView call inflates a fresh row, so no state from a recycled view needs clearing.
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

public class VerificationNewRecordAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's object, not a copy; checkbox taps change its fields directly.
	 */
	private Verification_Task_Record verifiRecord;
	public VerificationNewRecordAdapter(Context context, Verification_Task_Record record) {
		super();
		this.context = context;
		this.verifiRecord = record;
	}

	/**
	 * The count is fixed at two headers plus seven field rows, matching the cases handled by the
	 * helpers below.
	 */
	@Override
	public int getCount() {
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps the record without calling notifyDataSetChanged, so the caller must refresh the list
	 * before the new values appear.
	 */
	public void setVerifiRecord(Verification_Task_Record record){
		this.verifiRecord = record;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		if(position == 0 || position == 4){
			view = LayoutInflater.from(context).inflate(R.layout.verificationrecord_listtitle, null);
			TextView title = (TextView)view.findViewById(R.id.title_tv);
			TextView content = (TextView)view.findViewById(R.id.content_tv);
			if(position == 0){
				title.setText("检查信息项");
				// The first header shows its right-hand label only when eleStopFlag is non-null
				// and non-empty.
				if(verifiRecord.eleStopFlag != null && !"".equals(verifiRecord.eleStopFlag)){
					content.setText("错误勾选");
				}else{
					content.setText("");
				}
			}else{
				title.setText("其它信息项");
				content.setText("");
			}
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.verificationrecord_listitem, null);
			CheckBox checkbt = (CheckBox) view.findViewById(R.id.verifi_checkbt);
			TextView item_title_tv  = (TextView) view.findViewById(R.id.title_tv);
			TextView item_content_tv = (TextView) view.findViewById(R.id.content_tv);
			// Positions 5–8 get neither a visible checkbox nor a click listener, so only rows 1–3
			// are editable.
			if(position > 4){
				checkbt.setVisibility(View.INVISIBLE);
			}else{
				checkbt.setVisibility(View.VISIBLE);
				if(getPostionCorrect(verifiRecord, position) == 1){
					checkbt.setChecked(true);
				}else{
					checkbt.setChecked(false);
				}
				// Because position is final, each listener writes to the field of the row it was
				// bound to.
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
			// Null or empty content hides the checkbox even on rows 1–3. For example, area == ""
			// leaves row 1 with no checkbox, so its flag can't be changed from this row.
			if(item_cotent != null && !"".equals(item_cotent)){
				if(position < 4){
					checkbt.setVisibility(View.VISIBLE);
				}
				item_content_tv.setText(item_cotent);
			}else{
				item_content_tv.setText("");
				checkbt.setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
	
	/**
	 * Header positions 0 and 4 match no case and return 0.
	 */
	private int getPostionCorrect(Verification_Task_Record record, int position){
		int correct = 0;
		switch(position){
		case 1:
			correct = record.area_correct;
			break;
		case 2:
			correct = record.address_correct;
			break;
		case 3:
			correct = record.buildingName_correct;
			break;
		case 5:
			correct = record.useNumber_correct;
			break;
		case 6:
			correct = record.Regist_number_correct;
			break;
		case 7:
			correct = record.building_correct;
			break;
		case 8:
			correct = record.unit_correct;
			break;
		}
		return correct;
	}
	
	/**
	 * Header positions return an empty title.
	 */
	private String getPostionTitle(int position){
		String title = "";
		switch (position) {
		case 1:
			title = "区域";
			break;
		case 2:
			title = "地址";
			break;
		case 3:
			title = "楼盘";
			break;
		case 5:
			title = "内部编号";
			break;
		case 6:
			title = "注册代码";
			break;
		case 7:
			title = "栋";
			break;
		case 8:
			title = "单元";
			break;
		}
		return title;
	}
	
	/**
	 * Returns null for header positions, which getView treats the same as empty content.
	 */
	private String getPostionCotent(Verification_Task_Record record, int position){
		String cotent = null;
		switch (position) {
		case 1:
			cotent = record.area;
			break;
		case 2:
			cotent = record.address;
			break;
		case 3:
			cotent = record.buildingName;
			break;
		case 5:
			cotent = record.useNumber;
			break;
		case 6:
			cotent = record.Regist_number;
			break;
		case 7:
			cotent = record.building;
			break;
		case 8:
			cotent = record.unit;
			break;
		}
		return cotent;
	}
	
	/**
	 * Positions with no case, such as the headers, leave the record unchanged.
	 */
	private void setPostionCorrect(Verification_Task_Record record, int position, int correct){
		switch(position){
		case 1:
			record.area_correct = correct;
			break;
		case 2:
			record.address_correct = correct;
			break;
		case 3:
			record.buildingName_correct = correct;
			break;
		case 5:
			record.useNumber_correct = correct;
			break;
		case 6:
			record.Regist_number_correct = correct;
			break;
		case 7:
			record.building_correct = correct;
			break;
		case 8:
			record.unit_correct = correct;
			break;
		}
	}

}
