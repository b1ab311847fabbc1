/*
 * Binds EvaluateRecord items to evaluatetask_listitem rows with registration number, remark date
 * and address. It shows an evaluated icon when the record has a non-empty process_remark. The list
 * can be replaced by reference with setList, which does not redraw, or refilled in place with
 * setNewList, which does.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.EvaluateRecord;

import java.util.List;

/**
 * 评价列表展示
 */
public class EvaluateTaskAdapter extends BaseAdapter {

	private List<EvaluateRecord> verifiList;
	private Context context;

	public EvaluateTaskAdapter(Context context,
			List<EvaluateRecord> verifiList) {
		this.verifiList = verifiList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return verifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return verifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<EvaluateRecord> list) {
		this.verifiList = list;
	}
	
	/**
	 * Clears and refills the adapter's current list object, so callers holding that list see the
	 * new contents; the argument must be a different list, since removeAll on the same object
	 * would empty it before addAll.
	 */
	public void setNewList(List<EvaluateRecord> list) {
		this.verifiList.removeAll(verifiList);
		this.verifiList.addAll(list);
		notifyDataSetChanged();
	}

	public List<EvaluateRecord> getList() {
		return this.verifiList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.evaluatetask_listitem, null);
		}
		TextView regNum_tv = (TextView) convertView.findViewById(R.id.regNum);
		regNum_tv.setText(verifiList.get(position).registNumber);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		time.setText(verifiList.get(position).remarkDate);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		address.setText(verifiList.get(position).address);
		ImageView evaluated = (ImageView) convertView.findViewById(R.id.evaluated);
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
		// whether or not a record has been evaluated.
		if(verifiList.get(position).process_remark != null && !"".equals(verifiList.get(position).process_remark)){
		evaluated.setVisibility(View.VISIBLE);
		}else{
		evaluated.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
