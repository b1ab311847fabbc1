/*
 * Binds a list of DispatchItem to dispatch_listitem rows, showing each item's code id as the title
 * and its address as the content. setList only swaps the reference, so callers must call
 * notifyDataSetChanged afterwards for the ListView to redraw.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.DispatchItem;

import java.util.List;

/**
 * 待修订单列表 Adapter
 */
public class DispatchOrderAdapter extends BaseAdapter {

	private List<DispatchItem> disaptchOrderList;
	private Context context;
	
	public DispatchOrderAdapter(Context context,
			                      List<DispatchItem> list) {
		this.disaptchOrderList = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return disaptchOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return disaptchOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setList(List<DispatchItem> list){
		this.disaptchOrderList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and both text views are rewritten on every call so
		// no text from another item remains.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dispatch_listitem, null);
		}
		 TextView title = (TextView) convertView.findViewById(R.id.maintain_title);
		 title.setText(disaptchOrderList.get(position).getCodeId());
		 TextView content = (TextView) convertView.findViewById(R.id.maintain_content);
		 content.setText(disaptchOrderList.get(position).getAddress());
		
		
		return convertView;
	}

}
