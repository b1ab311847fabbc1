/*
 * Shows a single EvaluateRecord as four fixed rows: registration number, remark date, address and
 * the rated remark. Each row is inflated fresh without recycling, and every row after the first
 * gets the reMarkText style.
 */
package com.sybenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.EvaluateRecord;

/**
 * 评价详情列表展示
 */
@SuppressLint("ViewHolder")
public class EvaluateRecordAdapter extends BaseAdapter {

	private Context context;
	private EvaluateRecord verifiRecord;

	public EvaluateRecordAdapter(Context context, EvaluateRecord verifiRecord) {
		this.context = context;
		this.verifiRecord = verifiRecord;
	}

	@Override
	public int getCount() {
		return 4;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.evaluaterecord_listitem, null);
		TextView content_tv = (TextView) convertView
				.findViewById(R.id.content_tv);
		if (position > 0) {
			content_tv.setTextAppearance(context, R.style.reMarkText);
		}
		content_tv.setText(getContent(verifiRecord, position));
		return convertView;
	}

	/**
	 * Position picks the field. For row 3, remarkLevel 0, 1 and 2 choose the satisfied, average
	 * and unsatisfied labels, and any other level uses the generic "评价" label; e.g. remarkLevel 1
	 * with remarkInfo "ok" gives "一般： ok". Positions beyond 3 return null, which the fixed count
	 * of 4 keeps from being asked for.
	 */
	private String getContent(EvaluateRecord temp, int position) {
		String content = null;
		switch (position) {
		case 0:
			content = temp.registNumber;
			break;
		case 1:
			content = temp.remarkDate;
			break;
		case 2:
			content = "地址 ： " + temp.address;
			break;
		case 3:
			if(temp.remarkLevel == 0){
				content = "满意： " + temp.remarkInfo;
			}else if(temp.remarkLevel == 1){
				content = "一般： " + temp.remarkInfo;
			}else if(temp.remarkLevel == 2){
				content = "不满意： " + temp.remarkInfo;
			}
			else{
				content = "评价： " + temp.remarkInfo;
			}
			break;
		}

		return content;
	}

}
