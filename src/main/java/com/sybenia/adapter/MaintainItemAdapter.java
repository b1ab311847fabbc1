/*
 * Lists maintenance items by title, with an indicator icon that switches to a filled variant once
 * the item has fill content.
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
import com.sybenia.entity.MaintainItem;

import java.util.List;

public class MaintainItemAdapter extends BaseAdapter{
	private List<MaintainItem> maintainItemList;	
    /** 表格上下文 */
    private Context context;   
	public MaintainItemAdapter(Context context,List<MaintainItem> maintainItemList) {
		this.maintainItemList = maintainItemList;
		this.context=context;
	}
	
	public int getCount() {
		return maintainItemList.size();
	}
	public Object getItem(int position) {
		return maintainItemList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The new list is stored without calling `notifyDataSetChanged`, so the caller must refresh
	 * the view.
	 */
	public void setList(List<MaintainItem> list) {
		maintainItemList = list;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.maintain_listitem, null);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.maintain_title);
		title.setText(maintainItemList.get(position).getItem_title());
		
		ImageView more = (ImageView) convertView.findViewById(R.id.maintain_more);
		
		// Both null and empty content count as unfilled and get the plain icon.
		if(maintainItemList.get(position).getItem_Fillcontent() == null || 
				"".equals(maintainItemList.get(position).getItem_Fillcontent())){
			more.setBackgroundResource(R.drawable.maintain_more_details);
		}else{
			more.setBackgroundResource(R.drawable.maintain_more_details_fill);
		}
		
		return convertView;
	}
}
