/*
 * Loads installation tasks on a background thread and, when remote is set, refreshes them from the
 * label server whose address comes from AppLocalData. doInBackground always reads the local
 * records and may fetch the task total and the task list. When the server returns tasks, it merges
 * their status with the local ones, replaces the local table with them and rereads it.
 * onPreExecute must run first because it builds both URLs. onPostExecute picks a toast from
 * remoteList, MaxTotal and queryType, then passes a list and Total to the callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.InstallRecord;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.SearchItem;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallQueryTask extends AsyncTask<String, Void, String>{
	private ProgressDialog progressDialog;
	private Context context;
	private String ip;
	private String port;
	/**
	 * Stays -1 when the total was not requested or could not be read, and is passed to the
	 * callback as is.
	 */
	private int Total = -1;//服务器返回的具体值
	/**
	 * 0 means the server sent a list; any other value means it sent no list and this limit is
	 * shown to the user.
	 */
	private int MaxTotal = 0;//服务器返回的最大限定值
	private int queryType = 0; //0输入具体查询参数，1超过最大值查询，2默认查询（先通过查询数量，再查询具体列表）
	private List<SearchItem> searchList;
	private List<InstallRecord> localList;
	/**
	 * Null means no usable list: not fetched, over the limit, or unparseable; an empty list means
	 * the server had no tasks.
	 */
	private List<InstallRecord> remoteList;
	private InstallQueryCallBack callBack;
	private String queryListUrl;
	private String queryTotalUrl;
	private SharedPreferences sp;
	private String message = "";
	private DBManager dbManager;
	private boolean remote;
	
	public InstallQueryTask(Context context,List<SearchItem> list,int queryType,boolean remote) {
		this.context = context;
		this.searchList = list;
		this.queryType = queryType;
		this.remote = remote;
		
		Total = -1;
		
		LocalAddress labelAddress = AppLocalData.getLocalAddress(context);
		ip = labelAddress.getLabelServer();
		port = labelAddress.getLabelPort();
		
		sp=context.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		
		dbManager = new DBManager(this.context);
		
		progressDialog = new ProgressDialog(context);			
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在获取");
		
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){      
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {   
				if (keyCode == KeyEvent.KEYCODE_BACK){
					InstallQueryTask.this.cancel(true);
				}
				return false;               
			}   
		});
	}
	
	public void setInstallQueryCallBack(InstallQueryCallBack callBack){
		
		this.callBack = callBack;
	}
    
	@Override
	protected String doInBackground(String... param) {
		
		message = "";
		
		// Local records are read in every mode, since the merge below uses them for status and for
		// deletion.
		localList = dbManager.querInstallRecords();
		
		if(remote){
			
		    if(queryType==0||queryType==2){//远程查询数量
		    	
				String total_result = MyHttpUtil.queryInstallTotal(queryTotalUrl,sp.getString("companyId", ""));
				
				if(total_result!=null){
					
					try{
						JSONObject json = new JSONObject(total_result);
						// A missing or non-numeric taskTotal leaves Total at -1.
						Total = Integer.parseInt(json.getString("taskTotal"));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		    // Any queryType outside 0 to 2 skips the list request, leaving remoteList null.
		    if(queryType==2||queryType==0||queryType==1){//远程查询列表
		    	String result = MyHttpUtil.queryInstallRecords(queryListUrl,searchList);
		    	convertRecordList(result);
		    }
		}
		
		// Local storage is replaced only when the server returned at least one task; an empty or
		// failed fetch leaves the database untouched.
		if(remoteList!=null&&remoteList.size()>0){
			//更新远程列表中状态
			InstallRecord.UpdateInstallRecord(remoteList,localList); 
			//删除所有本地任务
			dbManager.deleteInstallRecordList(localList);
			//插入更新后的远程任务列表
			dbManager.insertInstallRecordList(remoteList);
			//从本地数据库重新读取列表
			if(remoteList.size()>0){
				 // Rereading makes the list passed on match the database contents after the delete
				 // and insert.
				 remoteList = dbManager.querInstallRecords();
			}
			
		}
		
		return message;
		
	}
	@Override
	protected void onPreExecute() {		
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
		queryListUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/newqueryddeTaskListMobile.do?";
		queryTotalUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/queryTaskTotalMobile.do?";
		
	}
	
	@Override
	protected void onPostExecute(String result) {	
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// Local-only mode shows a toast only when there is nothing to show.
		if(!remote){
			
			if(localList.size()== 0){
		    	Toast.makeText(context, "没有可执行的任务", Toast.LENGTH_SHORT).show();
		    }
			
		}
		
		else if(remoteList!=null&&remoteList.size()>0){//任务列表不为空
			Toast.makeText(context, "获取任务成功", Toast.LENGTH_SHORT).show();
		}
	    else if(remoteList!=null&&remoteList.size()==0){//任务列表为空
	    	Toast.makeText(context, "没有可执行的任务", Toast.LENGTH_SHORT).show();
	    }
		
		
		else if(MaxTotal>0&&queryType==2){//默认查询任务数量超过限定值
			Toast.makeText(context, "获取任务数量已大于规定值"+MaxTotal+",\n请点击右上角按钮输入条件进行搜索", Toast.LENGTH_LONG).show();
		}
		else if(MaxTotal>0&&queryType==0){//输入条件查询任务数量超过限定值
			Toast.makeText(context, "获取任务数量已大于规定值"+MaxTotal+",\n请输入更详细的条件进行搜索", Toast.LENGTH_LONG).show();
		}
		else if(MaxTotal>0&&queryType==1){//远程查询返回的任务数量超过限定值
			Toast.makeText(context, "获取任务数量已大于规定值"+MaxTotal+",\n请知会后台，减少任务分配数量", Toast.LENGTH_LONG).show();
		}
		else{//获取失败
			Toast.makeText(context, "获取任务失败!", Toast.LENGTH_SHORT).show();
		}
		
		if(callBack!=null){
			
			  // Without remote, nothing in this task assigns remoteList, so an empty local list is
			  // passed on as that unassigned field.
			  if(!remote){
				  
				  if(localList.size() > 0){
						callBack.callBack(localList,Total);
				  }else{
					  callBack.callBack(remoteList,Total);
				  }
				  
			  }else{
				  // In remote mode the callback also gets a null list on failure or over-limit,
				  // with Total as read or -1.
				  callBack.callBack(remoteList,Total);
			  }
			  
		}
	}
	
	private void convertRecordList(String result){
		
		if(result!=null){
			try{
				JSONObject jsonObjectT = new JSONObject(result);
				
				// stotal is read before listArray; if it is missing, the exception sets remoteList
				// to null.
				MaxTotal = jsonObjectT.getInt("stotal");
				
				// Only a zero stotal builds a list; otherwise remoteList stays null and MaxTotal
				// drives the over-limit toast.
				if(MaxTotal==0){
					
					JSONArray jsonArray = jsonObjectT.getJSONArray("listArray");
				
					remoteList = new ArrayList<InstallRecord>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						InstallRecord installRecord = new InstallRecord();
						installRecord.id = jsonObject.getInt("id");
						installRecord.address = jsonObject.getString("address");
						installRecord.area = jsonObject.getString("area");
						installRecord.buildingName = jsonObject.getString("buildingName");
						installRecord.building = jsonObject.getString("building");
						installRecord.unit = jsonObject.getString("unit");
						installRecord.useNumber = jsonObject.getString("useNumber");
						installRecord.registCode = jsonObject.getString("registCode");
						installRecord.arrangeTime = jsonObject.getString("arrangeTime");
						// Every fetched task starts as not completed; the merge in doInBackground
						// then adjusts status against the local records.
						installRecord.status = "未完成";
						remoteList.add(installRecord);
					}
				}
				
			}
			catch(Exception e){
				// A parse error partway through discards any records already added.
				remoteList = null;
				e.printStackTrace();
			}
		}
		
	}
}
