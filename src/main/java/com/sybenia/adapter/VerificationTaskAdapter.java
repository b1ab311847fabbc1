/*
 * Lists verification tasks, one row per Verification_Task, showing its regNum, its status, a
 * space-joined address, and its registration and use numbers. Rows reuse convertView, so every
 * text view is set on each bind, and the status color is reset along with the text.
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
import com.sybenia.entity.Verification_Task;

import java.util.List;

public class VerificationTaskAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list object, not a copy; getList returns that same object.
	 */
	private List<Verification_Task> verifiList;
	public VerificationTaskAdapter(Context context, List<Verification_Task> vList) {
		super();
		this.verifiList = vList;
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
	/**
	 * Replaces the reference without notifying, so callers must call notifyDataSetChanged
	 * themselves.
	 */
	public void setList(List<Verification_Task> vList){
		this.verifiList = vList;
	}
	
	public void setNewList(List<Verification_Task> list){
		// Clears and refills the current list in place, so the list object originally passed in
		// changes too. Passing the adapter's own list (from getList) leaves it empty, because it
		// is cleared before the copy.
		verifiList.removeAll(verifiList);
		verifiList.addAll(list);
		notifyDataSetChanged();
	}
	
	public List<Verification_Task> getList(){
		return this.verifiList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.verificationtask_listitem, null);
		}
		TextView regNum_tv = (TextView) convertView.findViewById(R.id.regNum);
		regNum_tv.setText(verifiList.get(position).regNum);
		
		TextView status = (TextView) convertView.findViewById(R.id.status);
		// A null status clears the recycled view's old text.
		if(verifiList.get(position).status != null){
			status.setText(verifiList.get(position).status);
		}else{
			status.setText("");
		}
		// Only the exact completed-status string turns the text blue. Any other value, including
		// null, resets it to black so a recycled row loses its old color.
		if("已完成".equals(verifiList.get(position).status)){
			status.setTextColor(Color.BLUE);
		}else{
			status.setTextColor(Color.BLACK);
		}
		
		TextView address = (TextView)convertView.findViewById(R.id.address);
		// Non-null parts are appended with two-space separators. When address is null but
		// buildingName is not, the text begins with those two spaces.
		String address_str = "";
		if(verifiList.get(position).address != null){
			address_str += verifiList.get(position).address;
		}
		if(verifiList.get(position).buildingName != null){
			address_str += "  "+verifiList.get(position).buildingName;
		}
		if(verifiList.get(position).building != null){
			address_str += "  "+verifiList.get(position).building;
		}
		if(verifiList.get(position).unit != null){
			address_str += "  "+verifiList.get(position).unit;
		}
		// When every part is null the address text is cleared, so a recycled row does not keep
		// its previous address.
		if(!"".equals(address_str)){
			address.setText(address_str);
		}else{
			address.setText("");
		}
		
		TextView userNumber = (TextView)convertView.findViewById(R.id.userNumber);
		// This is plain concatenation, so a null Regist_number or useNumber shows as the text
		// "null".
		userNumber.setText(verifiList.get(position).Regist_number + "    " + verifiList.get(position).useNumber);
		
		return convertView;
	}

}
