/*
 * Deletes the evaluation records whose IDs are in the adapter's delete list. The work runs on a
 * background thread under a spinner that the back key cancels. Only database rows are removed; no
 * files are touched. Afterwards it empties the delete list, refreshes the adapter and reports
 * select-all as off.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.pelvitra.db.DBManager;
import com.sybenia.adapter.EvaluateHistoryAdapter;

import java.util.ArrayList;

public class DeleteEvaluateTask extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;
	private DBManager dbManager;
	private EvaluateHistoryAdapter evaluateHistoryAdapter;
	private DeleteCallback callBack;
	public DeleteEvaluateTask(Context context,EvaluateHistoryAdapter evaluateHistoryAdapter,DBManager dbManager){
		this.evaluateHistoryAdapter = evaluateHistoryAdapter;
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
		ArrayList<String> deleteList = evaluateHistoryAdapter.getDeleteList();
		int size = deleteList.size();
		for(int i=0;i<size;i++){
			// Each ID goes to the database call with the fixed second argument 2.
			dbManager.deleteEvaluateRecord(deleteList.get(i),2);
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
		// The list is cleared only after every delete has run, so the IDs stay available to the
		// loop.
		evaluateHistoryAdapter.getDeleteList().clear();
		evaluateHistoryAdapter.update();
		if(callBack != null){
			callBack.update(false);
		}
	}
}
