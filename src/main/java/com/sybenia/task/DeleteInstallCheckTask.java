/*
 * Deletes the install-check records whose IDs are in the adapter's delete list, on a background
 * thread under a spinner the back key cancels. For each ID it loads the recorder, deletes its row,
 * then removes up to three files whose paths the recorder holds. When the work is done, it empties
 * the delete list, calls the adapter's updateAll and reports select-all as off.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.InstallCheckAdapter;
import com.sybenia.entity.InstallCheckRecorder;

import java.io.File;
import java.util.ArrayList;

public class DeleteInstallCheckTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;
	private DBManager dbManager;
	private InstallCheckAdapter autoRecordAdapter;
	private DeleteCallback callBack;
	public DeleteInstallCheckTask(Context context,InstallCheckAdapter autoRecordAdapter,DBManager dbManager){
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
			// The recorder is loaded before its row is deleted, because the three file paths are
			// only available from it.
			InstallCheckRecorder autoRecorder = dbManager.queryInstallCheckRecorderByID(deleteList.get(i));
			dbManager.deleteInstallCheckRecorder(deleteList.get(i));
			// One try covers all three files: an exception on one skips the rest of that record's
			// files, but the loop goes on to the next ID.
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
		// updateAll is called here rather than update, as in the other delete tasks' adapters.
		autoRecordAdapter.updateAll();
		if(callBack != null){
			callBack.update(false);
		}
	}
}
