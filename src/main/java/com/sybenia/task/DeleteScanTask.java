/*
 * Deletes the scan records whose keys the history adapter has collected for deletion, working
 * through DBManager on a background thread while a spinner dialog is shown. onPreExecute shows the
 * dialog and doInBackground deletes each key with its own call. onPostExecute then hides the
 * dialog, empties the adapter's delete list, refreshes the adapter and reports through the
 * optional callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.HistoryRecordAdapter;

import java.util.ArrayList;

/**
 * @类描述：删除扫描记录，异步线程实现
 */
public class DeleteScanTask extends AsyncTask<Void, Void,Void>{
	
	private DBManager dbManager;
	private HistoryRecordAdapter scanRecordAdapter;
	private ProgressDialog progressDialog;
	private DeleteCallback callBack;
	
	
	public DeleteScanTask(Context context,HistoryRecordAdapter inadapter,DBManager inmanager){
		super();
		scanRecordAdapter = inadapter;
		dbManager = inmanager;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("删除中。。。");
		 // Pressing back asks the task to cancel; returning false leaves the key for the dialog's
		 // own handling as well.
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if(keyCode == KeyEvent.KEYCODE_BACK ){
                	 DeleteScanTask.this.cancel(true );
                 }
                 return false;
             }
		 });
	 }
	
	public void setDeleteCallback(DeleteCallback incall){
		callBack = incall;
	}

	@Override
	protected Void doInBackground(Void... param) {
			int i,size;
			// The adapter's own list is read here, not a copy; an empty list deletes nothing and
			// onPostExecute still refreshes the adapter.
			ArrayList<String> deleteList =  scanRecordAdapter.getDeleteList();
			size = deleteList.size();
			for(i=0;i<size;i++){
				dbManager.deleteScanRecord(deleteList.get(i));
			}
	     return null; 
	}
	
	// 可以在执行后台任务前被调用，配置任务，例如在用户界面上显示进度条
	protected void onPreExecute () {
		if( progressDialog!=null ){
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
		
	// 使用在doInBackground 得到的结果处理操作UI
	protected void onPostExecute(Void result) {
		if( progressDialog!=null ){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		//UI更新
		scanRecordAdapter.getDeleteList().clear();
		scanRecordAdapter.updateAll();
		if( callBack!=null ){
			callBack.update(false);
		}
	}
}
