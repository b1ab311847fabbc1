/*
 * Loads stored evaluation records from the local database on a background thread and hands them to
 * an optional callback. The constructor opens its own DBManager and spinner dialog. onPreExecute
 * shows the dialog and doInBackground fills localList with queryEvaluateRecords(1). onPostExecute
 * then hides the dialog, shows the record count in a toast and passes the list on.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.EvaluateRecord;

import java.util.List;

/**
 * 类描述：获取本地评价信息，并保存到私有变量
 * */
public class EvaluateLocalQueryTask extends AsyncTask<String,Void,String>{
     //上下文信息
	 private Context context;
	 private ProgressDialog progressDialog;
	 private DBManager dbManager;
	 private String message="";
	 private List<EvaluateRecord> localList;
	 //回调接口定义
	 private EvaluateLocalQueryCallBack callBack;
	 
	 /**
	  * 构造函数
	  * */
	 public EvaluateLocalQueryTask(Context context){	
		 this.context = context;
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
                	 EvaluateLocalQueryTask.this.cancel(true );
                 }
                 return false;
             }
		 });
	 }
	 
	 /**
	  * 设置回调接口
	  * */
	 public void setEvaluateLocalQueryCallBack(EvaluateLocalQueryCallBack in){
		 callBack = in;
	 }
	 
	 //在doInBackground 执行完成后被调用
	 protected void onPostExecute(String result) {
		 if( progressDialog!=null ){
			 if(progressDialog.isShowing()){
				 progressDialog.dismiss();
			 }
		 }
		 // localList is written only in doInBackground, so this relies on that step having run
		 // first.
		 if (localList.size() == 0) {
				Toast.makeText(context, "本地没有评价信息，请点击刷新获取", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "获取到"+localList.size()+"条评价信息", Toast.LENGTH_SHORT).show();
			}
		 // With an empty result the user sees the prompt to refresh and the callback is not
		 // called; for example, 3 rows give a toast showing 3 and the callback receives all three.
		 if( callBack!=null && localList.size()>0 ){
			 callBack.localCallBack(localList);
		 }
	 }
	

	// 执行后台任务前被调用
	 protected void onPreExecute () {
		 if( progressDialog!=null ){
			 if(!progressDialog.isShowing()){
				 progressDialog.show();
			 }
		 }
	 }

	/** doInBackground(Params...)
	 * 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。
	 *此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
	 *在执行过程中可以调用
	 *publishProgress(Progress...)来更新任务的进度。
	 **/
	protected String doInBackground(String... inSearch) {
		// message is always empty, so the String result carries nothing; the data travels through
		// the localList field instead.
		message="";
		localList = dbManager.queryEvaluateRecords(1);
		return message;
	}

}
