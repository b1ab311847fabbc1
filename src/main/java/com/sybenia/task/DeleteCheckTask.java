/*
 * Deletes, on a background thread, the operation records whose IDs are in the adapter's delete
 * list, under a spinner the back key cancels. For each ID it loads the record, removes its row,
 * then deletes its image file. onPostExecute empties the delete list, refreshes the adapter and
 * reports select-all as off.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.OperationCheckAdapter;
import com.sybenia.entity.OperaRecord;

import java.io.File;
import java.util.ArrayList;

public class DeleteCheckTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;
	private DBManager dbManager;
	private OperationCheckAdapter operationRecordAdapter;
	private DeleteCallback callBack;
	public DeleteCheckTask(Context context,OperationCheckAdapter operationRecordAdapter,DBManager dbManager){
		this.operationRecordAdapter = operationRecordAdapter;
		this.dbManager = dbManager;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("删除中。。。");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				switch(arg1){
				case KeyEvent.KEYCODE_BACK:
					cancel(true);
					break;
				}
				return false;
			}
		});
	}
	public void setDeleteCallback(DeleteCallback callBack){
		this.callBack = callBack;
	}
	@Override
	protected Void doInBackground(Void... param) {
		ArrayList<String> deleteList = operationRecordAdapter.getDeleteList();
		// The size is read once at the start, so the list must not change while the loop runs.
		int size = deleteList.size();
		for(int i=0;i<size;i++){
			// The record is loaded before its row is deleted, because the image path is only
			// available from the row.
			OperaRecord operaRecord = dbManager.queryOperaByID(deleteList.get(i));
			dbManager.deleteOperaRecord(deleteList.get(i));
			// If an ID has no row, reading imgPath throws inside this try; the exception is
			// printed and the loop moves on to the next ID.
			try{
				 if(operaRecord.imgPath != null){
					 File sFile = new File(operaRecord.imgPath);
					 sFile.delete();
				 }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(Void param) {
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// The list is cleared on the main thread after the deletes, so the next selection starts
		// empty.
		operationRecordAdapter.getDeleteList().clear();
		operationRecordAdapter.update();
		if(callBack != null){
			callBack.update(false);
		}
	}
}
