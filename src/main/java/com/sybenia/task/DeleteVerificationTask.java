/*
 * Removes the verification task records chosen in the upload adapter, together with the record
 * addition linked by registration number and the file stored at the record's short_range path. The
 * work runs in doInBackground behind a spinner dialog that onPreExecute shows. onPostExecute hides
 * the dialog, empties the adapter's delete list, refreshes the adapter and calls the optional
 * callback with false.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.VerificationUpdateAdapter;
import com.sybenia.entity.RecordAddition;
import com.sybenia.entity.Verification_Task_Record;

import java.io.File;
import java.util.ArrayList;

/**
 * @类描述：删除上传过的核查记录，异步线程实现
 */
public class DeleteVerificationTask extends AsyncTask<Void, Void,Void>{
	
	private DBManager dbManager;
	private VerificationUpdateAdapter autoRecordAdapter;
	private ProgressDialog progressDialog;
	
	private DeleteCallback callBack;
	
	
	public DeleteVerificationTask(Context context,VerificationUpdateAdapter inadapter,DBManager inmanager){
		super();
		autoRecordAdapter = inadapter;
		dbManager = inmanager;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("删除中。。。");
		 // Pressing back asks the task to cancel; returning false lets the dialog handle the key
		 // too.
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if(keyCode == KeyEvent.KEYCODE_BACK ){
                	 DeleteVerificationTask.this.cancel(true );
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
			ArrayList<String> deleteList =  autoRecordAdapter.getDeleteList();
			size = deleteList.size();
			for(i=0;i<size;i++){
				// The record is loaded before it is deleted because its regNum and short_range are
				// still needed for the linked cleanup below.
				Verification_Task_Record autoRecorder = dbManager.queryVerificationTaskRecordByID(deleteList.get(i));
				dbManager.deleteVerificationTaskRecord(deleteList.get(i));
				// The addition is looked up by the record's regNum; when none exists, only the
				// record and its file are removed.
				RecordAddition recordAddition = dbManager.queryRecordAdditionByVerification(autoRecorder.regNum);
				if(recordAddition!=null){
					dbManager.deleteRecordAddition(recordAddition);
				}
				// A failed file removal is only printed, so the loop moves on to the next key;
				// File.delete returns false rather than throwing when the file is missing.
				try{
					if(autoRecorder.short_range!=null){
						File sFile = new File(autoRecorder.short_range);
						sFile.delete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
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
		autoRecordAdapter.getDeleteList().clear();
		autoRecordAdapter.updateAll();
		if( callBack!=null ){
			callBack.update(false);
		}
	}
}
