/*
 * Asks the server whether a newer build of this package exists and offers to download it.
 * doInBackground returns "fail" without a network. Otherwise it calls getApkInfo, always in manual
 * mode and in automatic mode only when checkTodayUpdate allows. getApkInfo fetches versionCode,
 * versionContext and versionURL, records today's check date, and yields "success" only when the
 * server code is above the installed versionCode. On "success" a dialog offers UpdateAsyncTask.
 * Manual mode shows a spinner and toasts; automatic mode hands every other outcome, and the
 * "later" button, to the StartCallBack.
 */
package com.renmelin.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.util.MyHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/***
 * 与服务器交互获取更新apk项目信息 主要是版本号,更新的日期,更新的时间,更新的环境,更新文字提示,下载地址 判断是否更新，并显示更新界面
 */
public class CheckUpdateAsyncTask extends AsyncTask<Integer, Integer, String> {
	/**
	 * On a non-Wi-Fi connection, an automatic check is skipped until this many whole days have
	 * passed since the stored update date.
	 */
	private static final int MinUpdateDay=10;//最低拉去更新数据的天数
	private static final String UPDATE_DATE="updatedate";//app更新时间信息
	private static final String CHECK_DATE="checkdate";//app检查更新时间信息
	private static final String SETTING_UPDATE_APK_INFO="setting_updateapkinfo";//app信息
	private Context mContext;
	private String apkname;
	private AlertDialog noticeDialog;
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	private int updatecode;
	private String updatetext;
	private String updateurl;
	private String ip,port;
	private String checkUrl;//检查的地址
	private ProgressDialog progressDialog;
	private boolean manu_update;
	private String version;
	private boolean login;
	private StartCallBack callBack;
	
	
	public CheckUpdateAsyncTask(Context mContext,String ip,String port,String version) {
		this.mContext = mContext;
		apkname = mContext.getPackageName();
		updatecode = 0;
		this.ip=ip;
		this.port=port;
		this.manu_update=false;
		this.version=version;
		updatetext="";
	}
	/**
	 * Pass true for a user-triggered check, which bypasses the date rules and reports results by
	 * toast.
	 */
	public CheckUpdateAsyncTask(Context mContext,String ip,String port,String version,boolean manu_update) {
		this.mContext = mContext;
		apkname = mContext.getPackageName();
		updatecode = 0;
		this.ip=ip;
		this.port=port;
		this.manu_update=manu_update;
		this.version=version;
		updatetext="";
	}
	/**
	 * 设置任务执行完毕的回调
	 */
	public void setStartCallBack(StartCallBack callBack,boolean login){
		this.callBack=callBack;
		this.login=login;
	}
	
	@Override
	protected String doInBackground(Integer... arg0) {// 在子线程里运行
		// Stays empty when the date rules skip the check; onPostExecute sends that to its final
		// branch, which calls the callback in automatic mode.
		String result = "";
		if (isNetworkAvailable()) {
			if(manu_update){
				result=getApkInfo();
			}else{
				if (checkTodayUpdate()) {
					result=getApkInfo();
				}else{
					Log.i("---------检查应用更新-------------", " 根据日期判断不需要更新软件");
				}
			}
		}else{
			Log.i("---------检查应用更新-------------", "无法连接网络");
			result="fail";
		}
		return result;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(String result) {//ui线程检查更新结束后
		if(manu_update&&progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if("success".equals(result)){
			showNoticeDialog();	
		}else if("no_update".equals(result)){
			if(manu_update){
				Toast.makeText(mContext, "已经是最新版本!", 0).show();
			}else{
				// In automatic mode setStartCallBack must have been called before execute, because
				// the callback is used here without a null check.
				callBack.callBack(login);
			}
		}else if("fail".equals(result)){
			if(manu_update){
				Toast.makeText(mContext, "无法连接网络!", 0).show();
			}else{
				callBack.callBack(login);
			}
		}else{
			if(manu_update){
				Toast.makeText(mContext, "检查更新失败!", 0).show();
			}else{
				callBack.callBack(login);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		checkUrl="http://"+ip+":"+port+"/twoCodemobileweb/sjba/cvsInfoMobile.do?";
		if(manu_update){
			progressDialog=new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("请耐心等候。。。");
			progressDialog.setTitle("温馨提示，正在检查中");
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
					if(keyCode == KeyEvent.KEYCODE_BACK){//监听到返回按钮点击事件
						CheckUpdateAsyncTask.this.cancel(true);
					}
					return false;
				}
			});
			if(progressDialog!=null&&!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
	/** 获取更新实体并判断是否更新，结果由返回值带出 */
	private String getApkInfo(){
		String result="";
		getUpateApkInfo();
		// updatecode stays 0 when the request or JSON parsing fails, so the check date is recorded
		// only after a real reply.
		if(updatecode>0){
			//与服务器交互成功及时更新更新状态
			alreayCheckTodayUpdate();
		}
		// A failed fetch leaves updatecode at 0, which is not above any installed versionCode of 0
		// or more, so the result becomes "no_update".
		if(checkApkVersion(updatecode)){
			result="success";
		}else{
			result="no_update";
			Log.i("---------检查应用更新-------------", "从服务器获取下载数据失败或者该版本code不需要升级");
		}
		return result;
	}

	/** 显示更新对话框 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新").setMessage(updatetext);
		builder.setPositiveButton("下载", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Receives the download URL that was parsed from the same reply as the notice
				// text.
				UpdateAsyncTask asyncTask=new UpdateAsyncTask(mContext,apkname,version,updateurl);
				asyncTask.execute();
			}
		});
		builder.setNegativeButton("以后再说", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(!manu_update)callBack.callBack(login);
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/** 获取服务器保存得到的更新实体对象 */
	private void getUpateApkInfo() {
		try {
			// Sends version without its first four characters; a version shorter than four
			// characters throws, the catch swallows it and updatecode stays 0.
			String result=	MyHttpUtil.queryApkCode(checkUrl,apkname,version.substring(4));
			JSONObject jsonObject = new JSONObject(result);
			updatecode=Integer.parseInt(jsonObject.getString("versionCode"));
			updatetext=jsonObject.getString("versionContext");
			updateurl=jsonObject.getString("versionURL");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断是否该发送请求检查更新，在设置的清理周期内或者当天已经检查更新*/
	private boolean checkTodayUpdate() {
		boolean flag = true;
		SharedPreferences sharedPreference = mContext
				.getSharedPreferences(SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		String checkdate = sharedPreference.getString(CHECK_DATE, "");//本地存储的检查更新时间
		String updatedate = sharedPreference.getString(UPDATE_DATE, "");//本地存储的更新时间
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		//非wifi且已检查过时，按日期判断是否需要再次检查
		if(wifiManager.getWifiState()!=WifiManager.WIFI_STATE_ENABLED&&!"".equals(checkdate)){
			try{
				if(!"".equals(updatedate)){
					// Counts whole days from midnight of the update date, so 9.9 days is truncated
					// to 9, which is below MinUpdateDay and skips the check.
					long day=(new Date().getTime()-sdf.parse(updatedate).getTime())/1000/3600/24;
					if(day<MinUpdateDay){//距离最后一次更新时间未满指定天数
						flag=false;
					}else if(!"".equals(checkdate)&&checkdate.equalsIgnoreCase(sdf.format(new Date()))){
						//最后一次检查时间等于当前时间，说明当天已经检查过
						flag=false;
					}
				}else if(!"".equals(checkdate)&&checkdate.equalsIgnoreCase(sdf.format(new Date()))){
					//最后一次检查时间等于当前时间，说明当天已经检查过
					flag=false;
				}
			}catch(Exception e){
				e.printStackTrace();
				// An unparsable stored date skips the check instead of querying the server.
				flag=false;
			}
		}
		return flag;
	}

	/** 判断版本 */
	private boolean checkApkVersion(int updatecode) {
		// The -1 sentinel remains when this package's info cannot be read, and then no update is
		// ever offered.
		int versioncode = -1;
		try {
			versioncode = mContext.getPackageManager().getPackageInfo(apkname,
					0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (versioncode != -1 && updatecode>versioncode) {
			return true;
		}
		return false;
	}

	/** 已经与服务器交互获取更新数据,重置已经检查标志信息 */
	private void alreayCheckTodayUpdate() {
		String todaydate = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext
				.getSharedPreferences(SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		Editor edit = sharedPreference.edit();
		// commit writes synchronously, which is acceptable here because this runs on the
		// background thread.
		edit.putString(CHECK_DATE, todaydate).commit();
	}

	/** 判断网络是否可用 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requires an active network that is both available and connected; either flag alone is
		// not enough.
		if (info != null && info.isAvailable() && info.isConnected()) {
			return true;
		}
		return false;
	}

}
