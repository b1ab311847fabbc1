/*
 * Lists evaluation records, each row with a delete checkbox and an upload button. Rows are keyed
 * by pid as a string: deleteList holds the checked pids and totalList holds all pids. A
 * DeleteListHandler, if set, is told about checkbox changes and is given the rebuilt totalList.
 * Upload asks for confirmation, stores the row's record in evaluateRecord, then runs
 * EvaluateUploadTask with the server and port from AppLocalData. When the task reports "1", the
 * record is modified through DBManager, the list is reloaded and the view is refreshed.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.entity.LocalAddress;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.EvaluateUploadTask;
import com.sybenia.task.UpdateEvaluateCallBack;

import java.util.ArrayList;

/**
 * 
 * @Description 评价历史记录
 */

public class EvaluateHistoryAdapter extends BaseAdapter implements UpdateEvaluateCallBack{

	private ArrayList<EvaluateRecord> list = new ArrayList<EvaluateRecord>();
	private ArrayList<String> deleteList = new ArrayList<String>(); // 删除list
	private ArrayList<String> totalList = new ArrayList<String>(); // 列表实际上总长度(由于有删除功能,需要动态的显示每个分组的个数)
	private Context context;
	private DBManager dbManager;
	private CheckBox checkBox;
	private DeleteListHandler<String> delHandler;	
	/**
	 * Reassigned on each getView call, and read by update(String) to show the upload as done.
	 */
	private Button uploadButton;
	/**
	 * Record chosen by the latest upload click; executeUpdate sends it and update(String) writes
	 * it back to the database, so it must be set before executeUpdate runs.
	 */
	private EvaluateRecord evaluateRecord;
	
	public EvaluateHistoryAdapter(Context context, ArrayList<EvaluateRecord> list) {
		this.context = context;
		this.list = list;
		for(int i = 0; i < list.size(); i ++){ ///初始化 totallist 所需数据.
			// pid is turned into a String with +"" so it can be compared with the entries of
			// deleteList.
			totalList.add(list.get(i).pid+"");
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

	/**
	 * 设置ListHandler ,会在内存里修改selectAll 状态
	 * @param delHandler
	 */
	public void setDelHandler(DeleteListHandler<String> delHandler) {
		this.delHandler = delHandler;
	}

	public void setList(ArrayList<EvaluateRecord> list) {
		this.list = list;
	}

	public ArrayList<EvaluateRecord> getList() {
		return this.list;
	}

	public ArrayList<String> getDeleteList() {
		return deleteList; //要删除的的item 所对应的 pid
	}

	public ArrayList<String> getTotalList() {
		return totalList;
	}

	public void clearDeleteList() {
		this.deleteList.clear();
	}

	/**
	 * 从本地数据库重新加载评价记录,并更新总列表
	 */
	public void update() {
		// Reloads from DBManager with argument 2; totalList is only rebuilt and passed on when a
		// delete handler is set.
		list = dbManager.queryEvaluateRecords(2);
		if (delHandler != null) {
			// removeAll with itself as argument empties the list in place, keeping the same object
			// the handler may already hold.
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i ++) {
				totalList.add(list.get(i).pid + "");
			}
			delHandler.setTotalList(totalList);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.verification_history_listitem, null);
		}
		TextView verification_tv = (TextView) convertView.findViewById(R.id.history_item_title_tv);
		verification_tv.setText(list.get(position).registNumber);
		TextView time_tv = (TextView) convertView.findViewById(R.id.history_item_time_tv);
		time_tv.setText(list.get(position).remarkDate);
		TextView status_tv = (TextView) convertView.findViewById(R.id.history_item_status_tv);
		status_tv.setVisibility(View.GONE);
		convertView.setBackgroundResource(R.drawable.history_item_select);
		checkBox = (CheckBox) convertView.findViewById(R.id.history_item_checkbt);
		// Views are recycled, so the checkbox is set from deleteList on every call instead of
		// keeping the previous row's state.
		if(deleteList.contains(list.get(position).pid + "")){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		uploadButton = (Button) convertView.findViewById(R.id.history_item_upload);
		final int index = position;
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){  //选中时加入删除列表
					// The contains checks keep deleteList free of duplicate pids.
					if(!deleteList.contains(list.get(index).pid+"")){
						deleteList.add(list.get(index).pid+"");
					}
				}else{
					if(deleteList.contains(list.get(index).pid+"")){
						deleteList.remove(list.get(index).pid+"");
					}
				}
				if(delHandler != null){
					// Lets the handler recompute its select-all state after each toggle.
					delHandler.updateSelectAll();
				}
			}
		});
		// Status 2 marks a record as uploaded, so the button is disabled and shows "已上传"; any
		// other status enables upload.
		if (list.get(position).Status == 2) {
			uploadButton.setText("已上传");
			uploadButton.setTextColor(context.getResources().getColor(R.color.black)); //修改未已上传字体颜色 black
			uploadButton.setEnabled(false);
		} else {
			uploadButton.setText("上传");
			uploadButton.setTextColor(context.getResources().getColor(R.color.white)); 
			uploadButton.setEnabled(true);
		}
				
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluateRecord = list.get(index);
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

	private void executeUpdate() {
		LocalAddress address = AppLocalData.getLocalAddress(context);
		EvaluateUploadTask task = new EvaluateUploadTask(context,address.getLabelServer(), address.getLabelPort(), evaluateRecord);
		task.setUpdateEvaluateCallBack(this);
		task.execute();
	}
	@Override
	public void update(String result) {
		// Any result other than "1" leaves the button, the database and the list unchanged.
		if("1".equals(result)){	
			uploadButton.setText("已上传");
			uploadButton.setTextColor(context.getResources().getColor(R.color.black)); //修改未已上传字体颜色 black
			uploadButton.setEnabled(false);
			dbManager.modifyEvaluateRecord(evaluateRecord);
			// The list is reloaded from the database before notifyDataSetChanged so the rows
			// redraw from fresh records.
			this.update();
			notifyDataSetChanged();
		}
		
	}

}
