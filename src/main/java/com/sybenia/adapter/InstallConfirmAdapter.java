/*
 * Lists install task checks, each row showing a fixed label followed by the building name and
 * another label followed by the paste total.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.Install_Task_Check;

import java.util.List;

public class InstallConfirmAdapter extends BaseAdapter{
	
	private List<Install_Task_Check> installRecordList; 
	private Context context;
	
	public InstallConfirmAdapter(Context context, List<Install_Task_Check> installRecordList) { 
		this.installRecordList = installRecordList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return installRecordList.size();
	}

	@Override
	public Object getItem(int index) {
		return installRecordList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	/**
	 * Replaces only the reference, without notifying the view.
	 */
	public void setList(List<Install_Task_Check> newList) {
		installRecordList = newList;
	}
	
	/**
	 * Empties the current list in place and copies the new items into it, so the list given to the
	 * constructor is changed too. If newList is that same object, it is emptied first and ends up
	 * empty.
	 */
	public void setNewList(List<Install_Task_Check> newList) {
		installRecordList.removeAll(installRecordList);
		installRecordList.addAll(newList);
		notifyDataSetChanged();
	}
	
	public List<Install_Task_Check> getList() {
		return installRecordList;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.install_checkitem, null);
		}
		
		TextView address = (TextView) view.findViewById(R.id.address);
		String address_str = "\u697c\u76d8:";
		// A null building name leaves only the label.
		if (installRecordList.get(index).buildingName != null) {
			address_str += installRecordList.get(index).buildingName;
		}
		address.setText(address_str);

		TextView Total = (TextView) view.findViewById(R.id.total);
		Total.setText("\u5df2\u7c98\u5e16:" + installRecordList.get(index).pasteTotal);

		return view;
	}
}
