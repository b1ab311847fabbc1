/*
 * Looks up one registration number on a background thread, first in the local database and then,
 * only when the constructor's local flag is false and nothing local matched, through an HTTP query
 * to the configured label server. The constructor builds a one-item search list, reads the server
 * address and port, and prepares the progress dialog. onPreExecute shows the dialog and builds the
 * query URL that doInBackground then uses. A remote reply counts only if its first entry carries
 * the requested number, and that entry is then stored locally. onPostExecute shows a toast with
 * the outcome and hands the found task, or null, to the callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.SearchItem;
import com.sybenia.entity.Verification_Task;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//========================验证编号=====================//
public class VerificationQueryRegNumTask extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Set to "1" once a matching task is found and left empty otherwise; onPostExecute checks it
	 * together with task.
	 */
	private String message ="";
	private VerificationQueryRegNumCallBack callBack;
    /**
     * queryListUrl stays null until onPreExecute fills it, so doInBackground relies on AsyncTask
     * running onPreExecute first.
     */
    private String  ip,port,queryListUrl;
    private boolean local;//是否本地查询，否则本地无数据再进行远程查询
    private String regNum;
    
    private DBManager dbManager; 
    private List<SearchItem> searchList;
    private List<Verification_Task> localList,remoteList;
    /**
     * Written on the background thread and read in onPostExecute; it stays null when no match is
     * found.
     */
    private Verification_Task task=null;
    
    public VerificationQueryRegNumTask(Context context, String regNum, boolean local) {
		this.context = context;
		this.regNum = regNum;
		this.local = local; 
		// The single criterion sent to the server uses the key registNumber with the requested
		// number as its content.
		searchList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		item.key = "registNumber";
		item.content = regNum;
		searchList.add(item);
		
		LocalAddress add = AppLocalData.getLocalAddress(context);
		ip = add.getLabelServer();
		port = add.getLabelPort();	
		dbManager = new DBManager(context);
		
		progressDialog = new ProgressDialog(context);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage("请耐心等候  . . . . . .");
    	progressDialog.setTitle("获取编号信息");
    	// Returning false does not consume the back key, so the dialog's own back handling still
    	// runs after the task is cancelled.
    	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					VerificationQueryRegNumTask.this.cancel(true);
				}
				return false;
			}

		});
	}

	public void setVerificationQueryRegNumCallBack(VerificationQueryRegNumCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		message ="";
		//先本地查询是否已有记录
		localList = dbManager.querVerificationTasksByCondition("", "", "", "", "", regNum);
		if (localList!=null && localList.size()>0) {
			// Only the first local row is used, even if several rows share the number.
			task = localList.get(0);
			message = "1";
		} else if (!local) {//没有本地结果，如果要求远程查询
			String result = MyHttpUtil.queryVerificationTasks(queryListUrl, searchList);		
			convertTaskList(result);
			if (remoteList !=null && remoteList.size()>0) {
				task = remoteList.get(0);
				// Guards against the server listing a different record first: requesting A123 and
				// receiving B456 sets task back to null, leaves message empty and inserts nothing.
				if (task !=null && regNum.equals(task.regNum)) {
					List<Verification_Task> tasks = new ArrayList<Verification_Task>();
					tasks.add(task);
					message ="1";
					// The row is inserted only after the number check, so later local lookups find
					// it without a network call.
					dbManager.insertVerificationTaskList(tasks);//如果远程数据库有此编号的任务，则插入本地数据库中
				} else {
					task = null;
				}
			}
		}		
		return message;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && (!progressDialog.isShowing())) {
			progressDialog.show();
		}	
		queryListUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/queryddEleShenHeInfoTcMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {  
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (task!=null && message=="1") {
			Toast.makeText(context, "已获取到编号信息!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "没有获取到该编号信息!", Toast.LENGTH_SHORT).show();
		}
		// The callback receives null when nothing matched, so receivers must handle null.
		if (callBack != null) {
			callBack.callBack(task);
		}		
	}	

	/**
	 * Expects a JSON array and appends one task per element to remoteList. A null reply leaves
	 * remoteList untouched. Any parse error or missing key sets the whole list to null, so a
	 * partly parsed list is never used.
	 */
	private void convertTaskList(String result) {
		if (result != null) {
			if (remoteList == null) {
				remoteList = new ArrayList<Verification_Task>();
			}
			try {
				JSONArray jsonArray = new JSONArray(result);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Verification_Task verifi = new Verification_Task();
					verifi.task_id = jsonObject.getInt("pid");
					verifi.regNum = jsonObject.getString("registNumber");
					verifi.address = jsonObject.getString("address");
					verifi.area = jsonObject.getString("area");
					verifi.buildingName = jsonObject.getString("buildingName");
					verifi.building = jsonObject.getString("building");
					verifi.unit = jsonObject.getString("unit");
					verifi.useNumber = jsonObject.getString("useNumber");
					verifi.Regist_number = jsonObject.getString("registCode");
					// A shenhe value of 1 sets both status and eleStopFlag to the audited marker;
					// any other value sets both to empty strings rather than null.
					if (jsonObject.getInt("shenhe") == 1) {
						verifi.status = "已审核";
						verifi.eleStopFlag = "已审核";
					} else {
						verifi.status = "";
						verifi.eleStopFlag = "";
					}

					remoteList.add(verifi);
				}

			} catch (Exception e) {
				remoteList = null;
				e.printStackTrace();
			}
		}
	}
}
