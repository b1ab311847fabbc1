/*
 * Deletes, off the UI thread, the operation records whose IDs sit in the adapter's delete list.
 * onPreExecute shows a spinner, doInBackground removes each record's database row and image file,
 * and onPostExecute hides the spinner, empties the delete list, refreshes the adapter and notifies
 * the optional callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.OperationRecordAdapter;
import com.sybenia.entity.OperaRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * @类描述：删除操作记录，异步线程实现
 */
public class DeleteOperationTask extends AsyncTask<Void, Void,Void>{
	
	private DBManager dbManager;
	private OperationRecordAdapter operationRecordAdapter;
	private ProgressDialog progressDialog;
	
	private DeleteCallback callBack;
	
	
	public DeleteOperationTask(Context context,OperationRecordAdapter inadapter, DBManager inmanager){
		super();
		operationRecordAdapter = inadapter;
		dbManager = inmanager;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("删除中。。。");
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if(keyCode == KeyEvent.KEYCODE_BACK ){
                	 // Back cancels the task with interruption; returning false leaves the key to
                	 // the dialog's usual handling.
                	 DeleteOperationTask.this.cancel(true );
                 }
                 return false;
             }
		 });
	 }
	
	/**
	 * Set this before execute, since the callback is read only in onPostExecute.
	 */
	public void setDeleteCallback(DeleteCallback incall){
		callBack = incall;
	}

	@Override
	protected Void doInBackground(Void... param) {
			int i,size;
			ArrayList<String> deleteList =  operationRecordAdapter.getDeleteList();
			size = deleteList.size();
			for(i=0;i<size;i++){
				//先在数据库里面查询出来操作记录，接着删除数据库记录，最后删除本地的图片
				OperaRecord tmpRecord = dbManager.queryOperaByID(deleteList.get(i));
				dbManager.deleteOperaRecord(deleteList.get(i));
				// A failed file delete, or a null record, is caught and printed so the loop
				// continues with the next ID.
				try{
					if(tmpRecord.imgPath!=null){
						File sFile = new File(tmpRecord.imgPath);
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
		operationRecordAdapter.getDeleteList().clear();
		operationRecordAdapter.update();
		if( callBack!=null ){
			callBack.update(false);
		}
	}
	
}
