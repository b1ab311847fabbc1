/*
 * Binds this phone to a user account on the server without blocking the UI thread. onPreExecute
 * shows a spinner and builds the request URL from ip and port. doInBackground waits one second,
 * reads IMSI and IMEI, and sends them with the first two strings passed to execute. onPostExecute
 * turns the reply into a toast and saves the identifiers only on success. The StartCallBack set
 * through setStartCallBack receives the stored login flag after completion and also after
 * cancellation.
 */
package com.renmelin.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.utility.PrefSaver;

/**
 * 软件绑定的异步任务
 */
public class BindingTask extends AsyncTask<String, Void, String> {
	/**
	 * Starts empty and is overwritten only by a usable value from TelephonyManager, so an empty
	 * string here means the identifier was unavailable.
	 */
	private String imsi_loc="";/*IMSI*/
	private String imei_loc="";/*IMEI*/
	private ProgressDialog progressDialog;
	private String ip,port;/*IP地址,端口*/
	private Context context;
	private PrefSaver prefSaver;
	private String baseUrl;
	private boolean login;
	private StartCallBack callBack;
	public BindingTask(Context context,String ip,String port){
		this.context=context;
		this.ip=ip;
		this.port=port;
		this.prefSaver=new PrefSaver(context);
		this.imsi_loc="";
		this.imei_loc="";
		//初始化各个效果
		progressDialog=new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，手机绑定中");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){//监听到返回按钮点击事件
					// cancel(true) stops onPostExecute from running, so onCancelled dismisses the
					// spinner and still fires the callback.
					BindingTask.this.cancel(true);
				}
				return false;
			}
		});
	}
	/**
	 * 设置任务执行完毕的回调
	 */
	public void setStartCallBack(StartCallBack callBack,boolean login){
		this.callBack=callBack;
		this.login=login;
	}

	/**
	 * 绑定任务
	 */
	@Override
	protected String doInBackground(String... userinfo) {
		// The default "0" is shown as a binding failure when neither identifier is usable or the
		// HTTP helper returns null.
		String result="0";
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		TelephonyManager  mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String imsi = mTelephonyMgr.getSubscriberId(); 
		String imei = mTelephonyMgr.getDeviceId(); 
		// Null, empty and the all-zero 15-character value are rejected, so imei_loc keeps its
		// empty default.
		if(imei!=null&&!"".equals(imei)&&!"000000000000000".equals(imei)){
			imei_loc = imei;
		} 
		if(imsi!=null&&!"".equals(imsi)&&!"000000000000000".equals(imsi)){
			imsi_loc = imsi;
		}
		Log.e("binding",imsi_loc+" "+imei_loc);
		// One identifier is enough to send the request; the missing one is sent as an empty
		// string.
		if(!"".equals(imei_loc)||!"".equals(imsi_loc)){//取得IMEI或IMSI时才请求绑定
			// execute must be given at least two strings, the user's two fields, or indexing
			// userinfo throws.
			String message= MyHttpUtil.updateBinding(baseUrl, userinfo[0], userinfo[1], imsi_loc, imei_loc);
			if(message!=null)result=message;
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
		// Set on the UI thread before doInBackground reads baseUrl, so the URL always reflects the
		// ip and port given to the constructor.
		baseUrl="http://"+ip+":"+port+"/twoCodemobileweb/sjba/tcBindAddMobile.do?";
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		/***绑定结果提示*/
		if("1".equals(result)){
			// Only reply "1" stores the identifiers, so a failed binding leaves the earlier saved
			// values unchanged.
			prefSaver.write("imei", imei_loc, "String");
			prefSaver.write("imsi", imsi_loc, "String");
			Toast.makeText(context, "手机绑定成功", 0).show();
		}else if("0".equals(result)){
			Toast.makeText(context, "手机绑定失败", 0).show();
		}else{
			// Any reply other than "1" or "0", such as an error text from the HTTP helper, is
			// treated as a network problem.
			Toast.makeText(context, "绑定失败,请检查网路连接", 0).show();
		}
		if(callBack!=null)callBack.callBack(login);//执行任务完毕回调
	}

	@Override
	protected void onCancelled() {
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(callBack!=null)callBack.callBack(login);//任务取消时也执行回调
	}

}
