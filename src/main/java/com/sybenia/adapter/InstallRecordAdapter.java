/*
 * Lists install records, showing each one's arranged time, status, combined address and
 * registration/user numbers. The adapter keeps the caller's list object. `setList` swaps it
 * without redrawing, while `setNewList` replaces its contents in place and then notifies the view.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.entity.InstallRecord;

import java.util.List;

public class InstallRecordAdapter extends BaseAdapter{
	/**
	 * Held by reference, so in-place changes made by `setNewList` are visible to whoever passed
	 * the list in.
	 */
	private List<InstallRecord> installRecordList;	
    /** 表格上下文 */
    private Context context;   
	public InstallRecordAdapter(Context context,List<InstallRecord> installRecordList) {
		this.installRecordList = installRecordList;
		this.context=context;
	}
	
	public int getCount() {
		return installRecordList.size();
	}
	public Object getItem(int position) {
		return installRecordList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not call `notifyDataSetChanged`; the caller must do so before the view reflects the new
	 * list.
	 */
	public void setList(List<InstallRecord> list) {
		installRecordList = list;
	}
	
	
	public void setNewList(List<InstallRecord> list)
	{
		// `removeAll` on itself empties the list while keeping the same object, then the new
		// contents are copied in.
		installRecordList.removeAll(installRecordList);
		installRecordList.addAll(list);
		InstallRecordAdapter.this.notifyDataSetChanged();
	}
	
	public List<InstallRecord> getList(){
		return installRecordList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder here, so every bind looks up the three text views again.
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.install_listitem, null);
		}
		
		
		//设置安装时间显示
		TextView time_tv = (TextView) convertView.findViewById(R.id.time);
		// A null time leaves the text view unchanged rather than clearing it.
		if(installRecordList.get(position).arrangeTime != null){
			time_tv.setText(installRecordList.get(position).arrangeTime);
		}
		//设置状态显示
		TextView status = (TextView) convertView.findViewById(R.id.status);
		if(installRecordList.get(position).status != null){
			status.setText(installRecordList.get(position).status);
		}
		// The uploaded status is drawn blue. The incomplete status is hidden by blanking its text.
		// Every other status, null included, is drawn black.
		if("已上传".equals(installRecordList.get(position).status)){
			status.setTextColor(Color.BLUE);
		}else{
			if("未完成".equals(installRecordList.get(position).status)){
				status.setText("");
			}
			status.setTextColor(Color.BLACK);
		}
		//设置地址显示
		TextView address = (TextView) convertView.findViewById(R.id.address);
		// Present parts are joined with two spaces and nulls are skipped. For example, address
		// "A", building "3" and a null unit give "A  3". If every part is null, the text is left
		// unset.
		String address_str ="";
		if(installRecordList.get(position).address != null){
			address_str +=installRecordList.get(position).address;
		}
		if(installRecordList.get(position).buildingName != null){
			address_str +="  "+installRecordList.get(position).buildingName;
		}
		if(installRecordList.get(position).building != null){
			address_str +="  "+installRecordList.get(position).building;
		}
		if(installRecordList.get(position).unit != null){
			address_str +="  "+installRecordList.get(position).unit;
		}
		if(!"".equals(address_str)){
			address.setText(address_str);
		}
		
		//设置用户号
		TextView userNumber = (TextView) convertView.findViewById(R.id.userNumber);
		// String concatenation prints null fields as the word "null".
		userNumber.setText(installRecordList.get(position).registCode+"    "+installRecordList.get(position).useNumber);
		
		return convertView;
	}
}
