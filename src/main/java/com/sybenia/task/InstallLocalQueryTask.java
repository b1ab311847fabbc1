/*
 * Searches the local database for installation records on a background thread, using the filters
 * in a list of key/content search items, and shows a spinner while it runs. doInBackground
 * collects the filters and stores the query result in localList. onPostExecute reports the count
 * by toast and hands non-empty results to the callback. Pressing back cancels the task, after
 * which onPostExecute does not run.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.InstallRecord;
import com.sybenia.entity.SearchItem;

import java.util.List;

public class InstallLocalQueryTask extends AsyncTask<String, Void, String>{
	private ProgressDialog progressDialog;
	private Context context;
	private List<SearchItem> searchList;
	private List<InstallRecord> localList;
	private InstallLocalQueryCallBack callBack;
	private DBManager dbManager;
	private String message = "";
	
	public InstallLocalQueryTask(Context context,List<SearchItem> list) {
		this.context = context;
		this.searchList = list;
	
		dbManager = new DBManager(this.context);
		
		progressDialog = new ProgressDialog(context);			
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在搜索");
		
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){      
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {   
				if (keyCode == KeyEvent.KEYCODE_BACK){
					InstallLocalQueryTask.this.cancel(true);
				}
				return false;               
			}   
		});
	}
	
       
    public void setInstallLocalQueryCallBack(InstallLocalQueryCallBack callBack){
		
		this.callBack = callBack;
	}
    
	@Override
	protected String doInBackground(String... param) {
		
		message = "";
		
		String buildingName ="";
		String address ="";
		String building ="";
		String useNumber = "";
		String registCode="";
		
		// Each of the five recognised keys fills one filter; other keys are ignored, a repeated
		// key keeps its last content, and an absent key stays empty. For example, items
		// useNumber=A and address=B leave buildingName, building and registCode as empty strings.
		if(searchList!=null&&searchList.size()>0){
			
			for(SearchItem item : searchList){
				if("useNumber".equals(item.key)){
					useNumber = item.content;
				}
				if("buildingName".equals(item.key)){
					buildingName = item.content;
				}
				if("address".equals(item.key)){
					address = item.content;
				}
				if("building".equals(item.key)){
					building = item.content;
				}
				if("registCode".equals(item.key)){
					registCode = item.content;
				}
				
			}
		}
		
		
		
		// The arguments go in this order: building name, address, building, registration code, use
		// number, which differs from the order of the locals above.
		localList = dbManager.queryInstallRecordByaddress(buildingName,address,building,registCode,useNumber);
		
		return message;
		
	}
	@Override
	protected void onPreExecute() {		
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {	
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
	    if(localList.size()== 0){
	    	Toast.makeText(context, "没有搜索到本地任务", Toast.LENGTH_SHORT).show();
	    }
	    else{
	    	Toast.makeText(context, "搜索到本地"+ localList.size()+"条任务", Toast.LENGTH_SHORT).show();
	    }
		
		
		// An empty result only produces the toast; the callback is not called, so the caller keeps
		// whatever list it had before.
		if(callBack!=null&&(localList.size()>0)){
			callBack.localCallBack(localList);
		}
	}

}
