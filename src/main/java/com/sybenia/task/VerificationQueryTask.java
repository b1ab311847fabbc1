/*
 * Fetches a filtered list of verification tasks from the label server on a background thread. When
 * the reply holds at least one task, the tasks previously read from the database are deleted and
 * the fresh ones are inserted. It then reloads the local tasks and marks a task as completed when
 * its id appears among the saved records, either as record.task_id or as a numeric eleStopFlag.
 * When the server reports a positive stotal, no list is parsed and the toast asks for narrower
 * search terms. onPreExecute must run first to build the URL, and the callback gets localList,
 * which stays null unless a non-empty list arrived.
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
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//========================批量查询，返回验证任务列表=====================//
public class VerificationQueryTask extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog progressDialog;
	private String message ="";
	private VerificationQueryCallBack callBack;
    private String  ip,port,queryListUrl;

    private DBManager dbManager; 
    private List<SearchItem> searchList;
    private List<Verification_Task> localList,remoteList;
    /**
     * Holds stotal from the reply: 0 means a list follows, and a positive value is shown to the
     * user as the exceeded limit instead.
     */
    private int MaxTotal=0;
    
    /**
     * The caller's search list is kept by reference and sent unchanged.
     */
    public VerificationQueryTask(Context context, List<SearchItem> searchList) {
		this.context = context;
		this.searchList = searchList;
		
		LocalAddress add = AppLocalData.getLocalAddress(context);
		ip = add.getLabelServer();
		port = add.getLabelPort();	
		dbManager = new DBManager(context);	
		 
		progressDialog = new ProgressDialog(context);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setMessage("请耐心等候。。。");
    	progressDialog.setTitle("温馨提示，正在获取");
    	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					VerificationQueryTask.this.cancel(true);
				}
				return false;
			}
		});		
	}

	public void setVerificationQueryCallBack(VerificationQueryCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		message ="";
		String result = MyHttpUtil.queryVerificationTasks(queryListUrl, searchList);		
		convertTaskList(result);
		//将获取到的新任务列表更新到本地数据库中
		if (remoteList !=null && remoteList.size()>0) {
			localList = dbManager.querVerificationTasks();		
			dbManager.deleteVerificationTaskList(localList);
			dbManager.insertVerificationTaskList(remoteList);
			//查询本地已有记录的任务，如果已有记录，在本地进行标记
			localList = dbManager.querVerificationTasks();
			if (localList.size()>0) {				
				// Despite its name, the set holds task ids.
				HashSet<Integer> regNumSet = new HashSet<Integer>();  				
				List<Verification_Task_Record> task_recordList = dbManager.queryVerificationTaskRecords();
				for (Verification_Task_Record record : task_recordList) {
					if (record.task_id>0) {
						regNumSet.add(record.task_id);
					} else if (record.eleStopFlag!=null && (!"".equals(record.eleStopFlag))) {
						int taskid =0;
						try {
							taskid = Integer.parseInt(record.eleStopFlag);
						} catch (Exception e) {
						}
						if (taskid>0) {
							regNumSet.add(taskid);
						}
					}
				}
				
				for (Verification_Task  task : localList) {  
					//已记录编号的任务，置状态为“已完成”
					if (regNumSet.contains(task.task_id)) {
						task.status = "已完成";
					} else if ( !"".equals(task.eleStopFlag) && !"已审核".equals(task.eleStopFlag) ){
						task.status = "";
					} else {
						task.status = task.eleStopFlag;//空或“已审核”
					}				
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
		queryListUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/newqueryddEleShenHeInfoTcMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {  
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Checked in order: non-empty list, empty list, positive count, then everything else as a
		// failure, which includes a null reply and a parse error.
		if (remoteList!= null &&remoteList.size()>0) {
			Toast.makeText(context, "获取任务成功", Toast.LENGTH_SHORT).show();
		} else if (remoteList!= null && remoteList.size()==0) {
			Toast.makeText(context, "没有可执行的任务", Toast.LENGTH_SHORT).show();
		} else if (MaxTotal>0) {
			Toast.makeText(context, "获取任务数量已大于规定值"+MaxTotal+",\n请输入更详细的条件进行搜索", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "获取任务失败!", Toast.LENGTH_SHORT).show();
		}
		if (callBack != null) {
			callBack.callBack(localList);
		}		
	}	
	
	/**
	 * Reads stotal first and parses listArray only when stotal is 0, so a positive count leaves
	 * remoteList null. Any exception sets remoteList to null, but MaxTotal keeps whatever value
	 * was read before the failure.
	 */
	private void convertTaskList(String result) {
		if (result != null) {
			try {
				JSONObject jsonObjectT = new JSONObject(result);
				MaxTotal = jsonObjectT.getInt("stotal"); 
				if (MaxTotal ==0) {
					remoteList = new ArrayList<Verification_Task>();
					JSONArray jsonArray = jsonObjectT.getJSONArray("listArray");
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
						
						// Maps shenhe the same way as the single-number lookup: 1 gives the
						// audited marker, and anything else gives empty strings.
						if (jsonObject.getInt("shenhe") == 1) {
							verifi.status = "已审核";
							verifi.eleStopFlag = "已审核";
						} else {
							verifi.status = "";
							verifi.eleStopFlag = "";
						}

						remoteList.add(verifi);
	 				}
				}
			} catch (Exception e) {
				remoteList = null;
				e.printStackTrace();
			}
		}
	}	
}
