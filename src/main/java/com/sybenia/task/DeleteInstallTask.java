/*
 * Deletes the new auto-recorder entries whose IDs are in the adapter's delete list, on a
 * background thread under a spinner the back key cancels. For each one it loads the recorder and
 * deletes its row. It sets any linked install record back to "未完成", deletes the matching record
 * addition, and removes up to three files. When the work is done, it empties the delete list,
 * refreshes the adapter and reports select-all as off.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.NewAutoRecorderAdapter;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.RecordAddition;

import java.io.File;
import java.util.ArrayList;

public class DeleteInstallTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;
	private DBManager dbManager;
	private NewAutoRecorderAdapter autoRecordAdapter;
	private DeleteCallback callBack;
	public DeleteInstallTask(Context context,NewAutoRecorderAdapter autoRecordAdapter,DBManager dbManager){
		this.autoRecordAdapter = autoRecordAdapter;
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
		ArrayList<String> deleteList = autoRecordAdapter.getDeleteList();
		int size = deleteList.size();
		for(int i=0;i<size;i++){
			// Each ID must match a stored row, because install_id and regNum are read outside the
			// try below.
			NewAutoRecorder autoRecorder = dbManager.queryNewAutoRecorderByID(deleteList.get(i));
			dbManager.deleteNewAutoRecorder(deleteList.get(i));
			// An install_id of -1 skips the status reset; any other value resets that install
			// record to unfinished.
			if(autoRecorder.install_id != -1){
				dbManager.modifyInstallRecordStatus(autoRecorder.install_id, "未完成");
			}
			// The record addition is looked up by registration number; a null result means there
			// is nothing to delete.
			RecordAddition addition = dbManager.queryRecordAdditionByInstall(autoRecorder.regNum);
			if(addition != null){
				dbManager.deleteRecordAddition(addition);
			}
			// One try covers all three files, so an exception on one skips that record's remaining
			// files.
			try{
				 if(autoRecorder.long_range != null){
					 File sFile = new File(autoRecorder.long_range);
					 sFile.delete();
				 }
				 if(autoRecorder.certificate != null){
					 File sFile = new File(autoRecorder.certificate);
					 sFile.delete();
				 }
				 if(autoRecorder.short_range != null){
					 File sFile = new File(autoRecorder.short_range);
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
		autoRecordAdapter.getDeleteList().clear();
		autoRecordAdapter.updateAll();
		if(callBack != null){
			callBack.update(false);
		}
	}
}
