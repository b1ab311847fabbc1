/*
 * Backs the verification history screen, listing stored Verification_Task_Record rows with a
 * status label, a delete checkbox and a per-row upload button. Checked rows are tracked by id
 * string in deleteList, while totalList mirrors every id so the DeleteListHandler can judge
 * select-all. An upload asks for confirmation, then runs a VerificationUploadTask with this
 * adapter as its callback. On a "1" result the record is saved through DBManager, the list is
 * reloaded from the database and the activity title is refreshed. The context must be a
 * VerificationHistoryActivity, because the constructor casts it.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.VerificationHistoryActivity;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.InstallUpdateCallBack;
import com.sybenia.task.VerificationUploadTask;
import com.sybenia.widget.LoginCallBack;
import com.renmelin.app.utility.PrefSaver;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationUpdateAdapter extends BaseAdapter implements InstallUpdateCallBack, LoginCallBack{

	private Context context;
	private ArrayList<Verification_Task_Record> list = new ArrayList<Verification_Task_Record>();
	/**
	 * The record whose upload is pending. It is set on each upload click before the dialog opens,
	 * and executeUpdate and update both read it.
	 */
	private Verification_Task_Record autoRecorder;
	private DeleteListHandler<String> delHandler;
	/**
	 * Ids of checked rows, as strings; checks survive scrolling because getView re-checks boxes
	 * from this list.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * Ids of every listed record, rebuilt when the list changes, but only while a delete handler
	 * is set.
	 */
	private ArrayList<String> totalList = new ArrayList<String>();
	/**
	 * Reassigned on every getView call, so it refers to the button of the row bound most recently.
	 */
	private Button button;
	private DBManager dbManager;
	private VerificationHistoryActivity mActivity;
	public VerificationUpdateAdapter(Context context, ArrayList<Verification_Task_Record> list){
		// Any other kind of Context throws a ClassCastException here.
		mActivity = (VerificationHistoryActivity)context;
		this.context = context;
		this.list = list;
		for (int i = 0; i < list.size(); i++) {
			totalList.add(list.get(i).id+"");
		}
		dbManager = new DBManager(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDelHandler(DeleteListHandler<String> delHandler){
		this.delHandler = delHandler;
	}
	
	/**
	 * As in updateAll, totalList is rebuilt and pushed only when a delete handler is present;
	 * otherwise it keeps the old ids. Nothing is notified here.
	 */
	public void setList(ArrayList<Verification_Task_Record> list){
		this.list = list;
		if(delHandler != null){
			// removeAll with itself empties the list while keeping the same object that was handed
			// to the handler.
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id+"");
			}
			delHandler.setTotalList(totalList);
		}
	}
	
	public ArrayList<String> getDeleteList(){
		return this.deleteList;
	}
	
	public ArrayList<String> getTotalList(){
		return this.totalList;
	}
	
	public ArrayList<Verification_Task_Record> getList(){
		return this.list;
	}
	
	public void clearDeleteList(){
		deleteList.clear();
	}
	
	/**
	 * Reloads the records from the database but does not call notifyDataSetChanged; update() does
	 * that after calling it.
	 */
	public void updateAll(){
		list = dbManager.queryVerificationTaskRecords();
		if(delHandler != null){
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id+"");
			}
			delHandler.setTotalList(totalList);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.verification_history_listitem, null);
		}
		final int index = position;
		TextView title = (TextView) convertView.findViewById(R.id.history_item_title_tv);
		title.setText(list.get(index).regNum);
		TextView time = (TextView) convertView.findViewById(R.id.history_item_time_tv);
		time.setText(list.get(index).time);
		
		// When isCorrectRecord is true (any of the first four flags equals 1) the red label is
		// shown; otherwise the black one.
		if(isCorrectRecord(list.get(index))){
			((TextView)convertView.findViewById(R.id.history_item_status_tv)).setText("异常");
			((TextView)convertView.findViewById(R.id.history_item_status_tv)).setTextColor(Color.RED);
		}else{
			((TextView)convertView.findViewById(R.id.history_item_status_tv)).setText("通过");
			((TextView)convertView.findViewById(R.id.history_item_status_tv)).setTextColor(Color.BLACK);
		}
		
		convertView.setBackgroundResource(R.drawable.history_item_select);
		final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.history_item_checkbt);
		// The checked state is restored from deleteList so a recycled row does not keep another
		// record's check.
		if(deleteList.contains(list.get(index).id+"")){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		checkBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					// The contains checks keep each id in the list at most once, so repeated taps
					// can't add duplicates.
					if(!deleteList.contains(list.get(index).id+"")){
						deleteList.add(list.get(index).id+"");
					}
				}else{
					if(deleteList.contains(list.get(index).id+"")){
						deleteList.remove(list.get(index).id+"");
					}
				}
				// Lets the handler refresh its select-all state after every toggle.
				if(delHandler != null){
					delHandler.updateSelectAll();
				}
			}
		});
		
		button = (Button)convertView.findViewById(R.id.history_item_upload);
		String statuString = list.get(position).status;
		// Only the not-uploaded status enables the button. Any other status, including null, shows
		// it as uploaded and disabled.
		if("未上传".equals(statuString)){
			statuString = "上传";
			button.setText(statuString);
			button.setTextColor(context.getResources().getColor(R.color.white));
			button.setEnabled(true);
		}else{
			button.setText("已上传");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
		}
		
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Captures this row's record before the dialog opens, since executeUpdate reads
				// autoRecorder rather than taking an argument.
				autoRecorder = list.get(index);
				
				String userName = (String)new PrefSaver((Context)context).read("username", "String");
				
				AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
				uploadDialog.setTitle("提示:");
				uploadDialog.setMessage("确定要上传吗?");
				uploadDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				    	 executeUpdate();
				     }
				});
				uploadDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				    	 dialog.dismiss();
				     }
				});
				uploadDialog.create().show();
			}
			
		});
		return convertView;
	}
	
	private void executeUpdate(){
		LocalAddress address = AppLocalData.getLocalAddress(context);
		// The server and port come from the stored local address, and the task reports back
		// through update.
		VerificationUploadTask task = new VerificationUploadTask(context, address.getLabelServer(), address.getLabelPort(), autoRecorder);
		task.setUpdateCallBack(this);
		task.execute(new String[0]);
	}
	
	public boolean isLegalUrl(String urlString){
		Pattern patt = Pattern.compile("((http|https|ftp)\\://){1}[a-zA-Z0-9//.//,//?//'//+//&//://%//$//=//~//_//-//@]+", Pattern.CASE_INSENSITIVE);//验证
		Matcher matcher = patt.matcher(urlString);
		return matcher.matches();
	}

	@Override
	public void update(String result) {
		// Any result other than "1" leaves the button, the database and the list untouched.
		if("1".equals(result)){
			Log.e("result1", result);
			
			button.setText("已上传");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
			
			dbManager.modifyVerificationTaskRecord(autoRecorder);
			// The reload comes before notifying, so every row rebinds from the freshly stored
			// records.
			updateAll();
			mActivity.setTotalListTitle(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void call(String result) {
		// Login callback: a result of "1" or "3" retries the pending upload for autoRecorder, and
		// any other result does nothing.
		if("3".equals(result) || "1".equals(result)){
			executeUpdate();
		}
	}
	
	/**
	 * Returns true when any of regNum_correct, area_correct, address_correct or
	 * buildingName_correct equals 1; the other four flags are not checked. For example, a record
	 * with only unit_correct == 1 returns false.
	 */
	private boolean isCorrectRecord(Verification_Task_Record record){
		boolean correct = false;
		if(record.regNum_correct == 1){
			correct = true;
		}else if(record.area_correct == 1){
			correct = true;
		}else if(record.address_correct == 1){
			correct = true;
		}else if(record.buildingName_correct == 1){
			correct = true;
		}
		return correct;
	}
	
}
