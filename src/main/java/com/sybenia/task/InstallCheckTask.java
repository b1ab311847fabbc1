/*
 * Queries the server for installation data that matches a list of search items and adds up
 * pasteTotal per building. It hands those totals, with the searched address and building name, to
 * an optional callback. The server address is read in the constructor and the URL is built in
 * onPreExecute. doInBackground requests and parses the data with convertInstallTask, folds it with
 * mergeInstallTask and takes the address and building name from the search items. The message
 * field carries -1 for failure or 1 for success to onPostExecute, which shows a network toast on
 * failure and otherwise calls back.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.Install_Task_Check;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.SearchItem;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：下载入户安装楼栋信息，异步线程实现
 */
public class InstallCheckTask extends AsyncTask<String,Void,String>{
	
	
	private Context context;
	//从服务端下载下来的入户安装信息
	private ArrayList<Install_Task_Check> checkList;
	
	//待返回给所需的中间数据变量
	private HashMap<String,Integer> checkMap; //key=buildingname value=pastetotal
	/**
	 * Holds one entry per distinct building name, built from checkMap; this is the list the
	 * callback receives.
	 */
	private ArrayList<Install_Task_Check> check_rt_List;
	private String check_address ;
	private String check_buildingName;
	
	private String message = "";
	private String queryListUrl ;
	private String ip;
	private String port;
	private List<SearchItem> searchList;

	private ProgressDialog progressDialog;

	//回调接口定义
	private InstallCheckCallBack callBack;
	
	
	public InstallCheckTask(Context context ,List<SearchItem> inList){
		super();
		this.context = context;
		searchList = inList;
		LocalAddress localAddress = AppLocalData.getLocalAddress(context);
		ip = localAddress.getLabelServer();
		port = localAddress.getLabelPort();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在获取");
		// Pressing back asks the task to cancel; returning false lets the dialog handle the key
		// too.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					InstallCheckTask.this.cancel(true);
				}
				return false;
			}
		});
	}
	
	
	public void setInstallCheckCallBack(InstallCheckCallBack incall){
		callBack = incall;
	}
	
	
	@Override
	protected String doInBackground(String... param) {
		message = "-1";
		// queryListUrl must already have been set by onPreExecute; the search items are passed to
		// the HTTP call as the query.
		String rt_result = MyHttpUtil.queryCheckInstallTasks(queryListUrl,searchList);
		convertInstallTask(rt_result); //解析
		// checkList stays null when the response is null or fails to parse, so message remains -1
		// and the callback is skipped.
		if(checkList==null) return message;
		mergeInstallTask(); //下载下来不能直接返回，加以中间处理得到待返回数据
		// When several items share a key the last one wins; if no item has a key, the matching
		// field stays null.
		for(SearchItem item:searchList){ 
			if("address".equals(item.key)){ 			        
				check_address = item.content; 
			}
			if("buildingName".equals(item.key)){ 			        
				check_buildingName = item.content; 
			}
		}
		message = "1";
		return message;
	}
	
	// 可以在执行后台任务前被调用，配置任务，例如在用户界面上显示进度条
	protected void onPreExecute() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		queryListUrl = "http://" +ip+":"+port
				+"/twoCodemobileweb/sjba/queryEleInfoByAddressTcMobile2.do?";
	}
	
	// 使用在doInBackground 得到的结果处理操作UI
	protected void onPostExecute(String result) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// Success includes an empty result: an empty JSON array gives an empty merged list, and
		// the callback still runs.
		if("-1".equals(message)){
			Toast.makeText(context, "粘帖查询失败,请检查网络连接",Toast.LENGTH_SHORT).show();
		}else if(callBack!=null){
        	callBack.InstallcallBack(check_rt_List,check_address,check_buildingName);
        }
	}
	
	/**
	 * 解析从服务端下载下来的入户安装信息
	 * */
	private void convertInstallTask(String rt_result){
		if(rt_result!=null){
           // The list is created only if absent, so parsed entries are appended to whatever it
           // already holds.
           if(checkList==null)  checkList = new ArrayList<Install_Task_Check>();
		   try {
			   JSONArray jsonArray = new JSONArray(rt_result);
			   JSONObject jsonObject;
			   for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					Install_Task_Check entity = new Install_Task_Check();
					//获取楼栋名和安装总户数
					entity.type = jsonObject.getString("sourceType");
					// Names are trimmed so that values differing only in surrounding spaces are
					// merged into one building.
					entity.buildingName        = jsonObject.getString("buildingName").trim();
					entity.pasteTotal   = jsonObject.getInt("pasteTotal");
					checkList.add(entity);
			   }
		   }catch (Exception e) {
			   // A parse error drops everything parsed so far, and doInBackground treats that as a
			   // failure.
			   checkList = null;
			   e.printStackTrace();
		   }
		}
	}
	
	/**
	 * 下载下来的入户安装信息不能直接返回，再通过一次解析合并 
	 * */
	private void mergeInstallTask(){
		if(check_rt_List==null) check_rt_List = new ArrayList<Install_Task_Check>();
		if(checkMap==null) checkMap = new HashMap<String, Integer>();
		if(checkList!=null){
			for(Install_Task_Check entity:checkList){
				// For entries A:3, A:2 and B:4 the map ends as A=5 and B=4.
				if(checkMap.containsKey(entity.buildingName)){
					int sum = checkMap.get(entity.buildingName);
					checkMap.put(entity.buildingName, sum+entity.pasteTotal);
				}else{
					// An entry with a null name fails the containsKey check and is skipped here,
					// so it never reaches the totals.
					if(entity.buildingName!=null) checkMap.put(entity.buildingName, entity.pasteTotal);
				}
			}
		}
		// The output follows HashMap iteration order rather than the server's order, and only the
		// name and total are copied; the source type is not carried over.
		Iterator<Map.Entry<String, Integer>> iter = checkMap.entrySet().iterator();
		while(iter.hasNext()){
			Install_Task_Check entity;
			Map.Entry<String,Integer> entry = iter.next();
			entity = new Install_Task_Check();
			entity.buildingName = entry.getKey();
			entity.pasteTotal = entry.getValue();
			check_rt_List.add(entity);
		}
	}

}
