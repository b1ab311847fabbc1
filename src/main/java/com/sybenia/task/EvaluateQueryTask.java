/*
 * Fetches the current user's evaluation records from the server, replaces the matching local
 * records with them and hands the refreshed local list to an optional callback. The server address
 * comes from AppLocalData in the constructor, and the request URL is built in onPreExecute.
 * doInBackground requests the data, parses it with convertTaskList and rewrites the database.
 * onPostExecute hides the spinner, picks one of three toasts from the state of remoteList and then
 * calls back with localList.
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
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：查询所有评价信息通过http访问
 * */
public class EvaluateQueryTask extends AsyncTask<String,Void,String>{
     //上下文信息
	 private Context context;
	 private EvaluateQueryCallBack callBack;
	 private ProgressDialog progressDialog;
	 //服务端返回结果
	 private List<EvaluateRecord> remoteList;
	 private String ip;
	 private String port;
	 private DBManager dbManager;
	 private String message="";
	 private String queryListUrl;
	 private List<EvaluateRecord> localList;
	 /**
	  * 构造函数
	  * */
	 public EvaluateQueryTask(Context context){	
		 this.context = context;
		 LocalAddress localAddress = AppLocalData.getLocalAddress(context);
		 ip = localAddress.getLabelServer();
		 port = localAddress.getLabelPort();
		 dbManager = new DBManager(context);
		 progressDialog = new ProgressDialog(context);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage("请耐心等候。。。");
		 progressDialog.setTitle("温馨提示，正在获取");
		 // Pressing back asks the task to cancel; returning false lets the dialog handle the key
		 // too.
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if(keyCode == KeyEvent.KEYCODE_BACK ){
                	 EvaluateQueryTask.this.cancel(true );
                 }
                 return false;
             }
		 });
	 }
	 
	 public void setEvaluateQueryCallBack(EvaluateQueryCallBack incall){
		 callBack = incall;
	 }
	 
	 //在doInBackground 执行完成后被调用
	 protected void onPostExecute(String result) {
		 if( progressDialog!=null ){
			 if(progressDialog.isShowing()){
				 progressDialog.dismiss();
			 }
		 }
		 // remoteList has three states: null after no response or a parse error, empty for an
		 // empty array, and filled otherwise; each maps to one toast.
		 if ( remoteList!=null && remoteList.size() > 0 ) {
			 Toast.makeText(context, "获取评价成功", Toast.LENGTH_SHORT).show();
			}else if( remoteList!=null && remoteList.size() == 0 ){
				Toast.makeText(context, "当前没有评价", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "获取评价失败!", Toast.LENGTH_SHORT).show();
			}
		 if( callBack!=null ){
			 // localList is assigned only when the server returned records, so after a failed or
			 // empty fetch the callback receives null.
			 callBack.callBack(localList);
		 }
	 }
	

	// 执行后台任务前被调用
	 protected void onPreExecute () {
		 if( progressDialog!=null ){
			 if(!progressDialog.isShowing()){
				 progressDialog.show();
			 }
		 }
		 // The URL is built here on the UI thread, before doInBackground reads it.
		 queryListUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/remarkListByUidMobile.do?";
	 }

	/** doInBackground(Params...)
	 * 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
	 *此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
	 *在执行过程中可以调用
	 *publishProgress(Progress...)来更新任务的进度。
	 **/
	protected String doInBackground(String... inSearch) {
		message="";
    	// The user id comes from the androidpn_client preferences and is an empty string when none
    	// is stored.
    	String userId = context.getSharedPreferences("androidpn_client",
		            Context.MODE_PRIVATE).getString("userId","");
		String rt_result = MyHttpUtil.queryEvaluateTasks(queryListUrl,userId);
		convertTaskList(rt_result);
		// Local data is replaced only when the server sent at least one record, so an empty or
		// failed fetch leaves the stored records as they were.
		if(remoteList!=null && remoteList.size()>0){
			//用服务端结果替换本地数据库中的评价记录
			localList = dbManager.queryEvaluateRecords(1);
			dbManager.deleteEvaluateRecordList(localList);
			dbManager.insertEvaluateRecordList(remoteList);
			// Re-querying after the insert makes localList the database's view of the new rows
			// rather than the parsed objects.
			localList = dbManager.queryEvaluateRecords(1);
		}
		return message;
	}
	
	/**
	 * 将远程调用获取的评价完成解析操作
	 * */
	private void convertTaskList(String rt_result){
		// A null response leaves remoteList unset, which onPostExecute reports as a failure.
		if(rt_result!=null){
			try{
				JSONArray jsonArray         = new JSONArray(rt_result);
				JSONObject jsonObject       = null;
				EvaluateRecord recordEntity = null;
				remoteList = new ArrayList<EvaluateRecord>();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					recordEntity = new EvaluateRecord();
					recordEntity.registNumber = jsonObject.getString("registNumber");
					recordEntity.pid          = jsonObject.getInt("pid");
					recordEntity.remarkInfo   = jsonObject.getString("remarkInfo");
					recordEntity.remarkLevel  = jsonObject.getInt("remarkLevel");
					recordEntity.address      = jsonObject.getString("address");
					recordEntity.remarkDate   = jsonObject.getString("remarkDate");
					recordEntity.process_remark = jsonObject.getString("process_remark");
					// Type is set to 1, the same value this class passes to queryEvaluateRecords
					// when it reads and replaces stored records.
					recordEntity.Type         = 1;
					remoteList.add(recordEntity);
				}
			}catch (Exception e) {
				// One bad element discards the whole list: if the second of two objects lacks pid,
				// getInt throws and remoteList becomes null even though the first object parsed.
				remoteList = null;
				e.printStackTrace();
			} 
		}
	}
}
