/*
 * Searches the local database for verification tasks in the background behind a spinner dialog. It
 * then shows the count in a toast and hands a non-empty list to the callback. Search criteria
 * arrive as key/content pairs. Each found task's status is rewritten from the stored task records
 * before delivery.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.SearchItem;
import com.sybenia.entity.Verification_Task;
import com.sybenia.entity.Verification_Task_Record;

import java.util.HashSet;
import java.util.List;

public class VerificationLocalQueryTask extends AsyncTask<String, Void, String> {
	private Context context;
	private ProgressDialog progressDialog;
	private DBManager dbManager;
	
	private List<SearchItem> searchList;
	private List<Verification_Task> localList;
	/**
	 * Passed unchanged as the callback's first argument.
	 */
	private boolean first;
	
	private String message = "";
	
	private VerificationLocalQueryCallBack callBack;
	
	public VerificationLocalQueryTask (Context context,List<SearchItem> searchList,boolean first) {
		this.context = context;
		this.searchList = searchList;
		this.first = first;
		
		dbManager = new DBManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在搜索");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					// The back key cancels the search, and a cancelled task skips onPostExecute,
					// so no toast or callback follows.
					cancel(true);
				}
				return false;
			}
		});
	}
	
	public void setVerificationLocalQueryCallBack(VerificationLocalQueryCallBack callBack) {
		this.callBack = callBack;
	}


	@Override
	protected String doInBackground(String... param) {
		message = "";
		String buildingName = "";
		String address = "";
		String building = "";
		String useNumber = "";
		String Regist_number = "";
		String regNum = "";
		// Only six keys are read and unknown keys are ignored. Missing keys stay empty, and for a
		// repeated key the last content wins.
		if (searchList.size() > 0) {
			for (SearchItem item : searchList) {
				if ("useNumber".equals(item.key)) {
					useNumber = item.content;
				}
				if ("buildingName".equals(item.key)) {
					buildingName = item.content;
				}
				if ("address".equals(item.key)) {
					address = item.content;
				}
				if ("building".equals(item.key)) {
					building = item.content;
				}
				if ("Regist_number".equals(item.key)) {
					Regist_number = item.content;
				}
				if ("regNum".equals(item.key)) {
					regNum = item.content;
				}
			}
		}
		localList = dbManager.querVerificationTasksByCondition(buildingName, address, building, Regist_number, useNumber, regNum);
		// 如果列表中是已完成任务，则改变列表的状态
		HashSet<Integer> regNumSet = new HashSet<Integer>();
		// Collects the ids of tasks that have a record: task_id when positive, else eleStopFlag
		// parsed as a number. So a record with task_id 0 and eleStopFlag "42" marks task 42, while
		// a non-numeric flag is ignored.
		List<Verification_Task_Record> task_recordList = dbManager.queryVerificationTaskRecords();
		for (Verification_Task_Record record : task_recordList) {
			if (record.task_id > 0) {
				regNumSet.add(record.task_id);
			} else if (record.eleStopFlag!=null && !"".equals(record.eleStopFlag)) {
				int taskid = 0;
				try {
					taskid = Integer.parseInt(record.eleStopFlag);
				} catch (Exception e) {}
				if (taskid>0) {
					regNumSet.add(taskid);
				}
			}
		}
		// Tasks with a record become completed. Otherwise the status is kept as eleStopFlag only
		// when that flag is empty or the reviewed value; any other flag, including null, clears
		// it.
		for (Verification_Task task : localList) {
			if (regNumSet.contains(task.task_id)) {
				task.status = "已完成";
			} else if (!"".equals(task.eleStopFlag
					 			   )&&!"已审核".equals(task.eleStopFlag)) {
				task.status = "";
			} else {
				task.status = task.eleStopFlag;
			}
		}
		
		// Always empty here; the result travels through localList instead.
		return message;
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// An empty result only shows a toast. The callback is skipped, so callers receive nothing
		// when no task matches.
		if (localList.size() == 0) {
			Toast.makeText(context, "没有搜索到核查任务", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "搜索到" + localList.size() + "条核查任务", Toast.LENGTH_SHORT).show();
		}
		if (callBack != null && localList.size() > 0) {
			callBack.localCallBack(localList, first);
		}
	}

}
