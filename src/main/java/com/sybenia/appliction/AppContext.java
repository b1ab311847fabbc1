/*
 * Keeps process-wide state for the app and handles any exception no thread catches. onCreate
 * installs the crash handler, starts the map and push libraries, opens the local database and
 * prepares a location client whose fixes go to MyLocationListener. Each accepted fix is tagged
 * with the stored userId and saved to the database, which keeps at most 60 rows. If
 * startLocation(true) asked for it, the fix is also posted to the server through GpsUpload_Task.
 * initDeviceCom sets devicecom to a P2P or FTP link, and a crash is written to a log file on
 * external storage before the process is killed.
 */
package com.sybenia.appliction;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.LocationInfo;
import com.renmelin.app.devicecom.DeviceCom;
import com.renmelin.app.devicecom.FtpCom;
import com.renmelin.app.devicecom.P2pCom;
import com.renmelin.app.utility.SocketClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * 应用程序全局对象，同时负责捕获程序未处理的异常
 */
public class AppContext extends Application implements
		Thread.UncaughtExceptionHandler {

	/**
	 * Null until initDeviceCom runs. Each call replaces it, so only one link mode is held at a
	 * time.
	 */
	public DeviceCom devicecom;


	/****************** Define global persistence object ***********************/

	public String screen;
	public int isProcessedNew;
	public int initCount;
	/**
	 * Created in onCreate and used from the location callback, so that callback depends on
	 * onCreate having run first.
	 */
	private DBManager db;
	
	/**
	 * Built in onCreate; startLocation and stopLocation dereference it, so calling them before
	 * onCreate throws a NullPointerException.
	 */
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public GeofenceClient mGeofenceClient;
	
	
	
	
	public int upLine0=0;
	public int upLine1=0;
	public int upLine2=0;
	public int upLine3=0;

	public int downLine0=0;
	public int downLine1=0;
	public int downLine2=0;
	public int downLine3=0;
	
	public int preThreUp0;
	public int preThreUp1;
	public int preThreUp2;
	public int preThreUp3;
	public int preThreDown0;
	public int preThreDown1;
	public int preThreDown2;
	public int preThreDown3;
	
	public int firstSuccess=0;
	
	public void setFirstSuccess(int tem){
		this.firstSuccess=tem;
	}
	public int getFirstSuccess(){
		return this.firstSuccess;
	}
	
	public int scanCout=3;
	public String requestAutoFocus="yes";
	
	public String visibility="visiable";

	/**
	 * A one-shot flag: startLocation(boolean) sets it and the listener resets it after starting an
	 * upload, so only the next accepted fix is uploaded.
	 */
	public boolean upload=false;		

	
	/*************************************** 工程初始化 *****************************************/
	@Override
	public void onCreate() {
		
		super.onCreate();
		// Installed before the library setup below, so exceptions thrown there also reach
		// uncaughtException.
		Thread.setDefaultUncaughtExceptionHandler(this);

		//baidu地图
		SDKInitializer.initialize(this); 
				
		//JPush
		JPushInterface.init(this);     		// 初始化 JPush
		
		db = new  DBManager(this);
	
		
		//百度地图定位
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);    //注册监听函数
		// Applies the client options before any startLocation call can start the client.
		InitLocation();
		
	}
	
	/******************位置服务*******************/
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location){
			// Stops the client on every callback, even a rejected one, so each start handles at
			// most one fix.
			stopLocation();
			//Receive Location 
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == 65
					|| location.getLocType() == 66
					|| location.getLocType() == 68)) {
				//返回的定位结果
				
				//取出我们的uid
				SharedPreferences  sharedPreferences  =  getSharedPreferences( "androidpn_client",  Context.MODE_PRIVATE);        
			    // Falls back to "0" when no user id has been stored yet.
			    String  userId  =  sharedPreferences.getString("userId", "0");     //取出userId

			    if(upload)
			    {
			    	GpsUpload_Task upload_Task = new GpsUpload_Task(AppContext.this);
			        // The argument order uid, longitude, latitude matches params[0], [1] and [2]
			        // in GpsUpload_Task.doInBackground.
			        upload_Task.execute(userId,location.getLongitude()+"",location.getLatitude()+"");	
			        upload=false;
			    } 
			    LocationInfo locinfo=new LocationInfo();
			    locinfo.useid=userId;
			    locinfo.Longitude=location.getLongitude()+"";//返回经度
			    locinfo.Latitude=location.getLatitude()+"";//返回纬度
			    locinfo.time=getTime();//返回的时间
			    //数据库操作：最多保留60条记录
			   
			    ArrayList<LocationInfo> myloc=db.queryMyLocation();
			    // Caps the table: with 60 rows, the first row returned by queryMyLocation is
			    // deleted and the new one inserted, so the count stays at 60. Only one row is
			    // removed per insert.
			    if(myloc.size()>=60)
			    {
			    	db.deleteMyLocation(myloc.get(0));
			    }
			    db.insertMyLocation(locinfo);
			    
			    
			}
		}
	}
	
	//初始化定位配置
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setIsNeedAddress(false);//返回的定位结果不包含地址信息
		mLocationClient.setLocOption(option);
	}
	

	//开始定位
	public synchronized void  startLocation(){
		mLocationClient.start();
	}
	
	//开始定位
	public synchronized void  startLocation(boolean dwUpload){
		// Set before start so the callback for this fix sees the request.
		upload=dwUpload;
		mLocationClient.start();
	}
	
	//停止定位
	public synchronized void stopLocation(){
		mLocationClient.stop();
	}
	
	private String getTime(){
    	// Minute precision with no seconds; the same format is used for stored fix times and the
    	// crash report header.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());    //获取当前时间
        String str = formatter.format(curDate);
        return str;    	
    }

	
	//同一个时间段，只允许一种模式存在
	
	public void initDeviceCom(boolean net_on,String device_curid) {
		SocketClient socketClient = null;
	    if(net_on) {
	       socketClient = SocketClient.initP2pSocket(this,device_curid);
	       devicecom=new P2pCom(socketClient,device_curid);
	    } else {
	       socketClient = SocketClient.initFtpSocket(this);
	       devicecom=new FtpCom(socketClient,device_curid);
	    }
	}



	/**** application exception function ****/
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// The report is saved before the toast and the kill, so the log is written even if showing
		// the message fails.
		String crashReport = getCrashReport(ex);
		saveErrorLog(crashReport);

		// 显示异常信息
		new Thread() {
			@Override
			public void run() {
				// A plain thread has no Looper, and Toast needs one. loop() then blocks this
				// thread until the process dies.
				Looper.prepare();
				Toast.makeText(getApplicationContext(), "程序出现异常，现在关闭", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();

		try {
			// Gives the toast about one second to appear before the process is killed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);

	}


	/**
	 * 生成错误报告内容
	 * 
	 * @param ex
	 * @return
	 */
	private String getCrashReport(Throwable ex) {
		StringBuffer exceptionStr = new StringBuffer();

		exceptionStr.append("-------------- " + this.getTime() + "---------------------\n");
		exceptionStr.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")\n");

		// getMessage can be null and is then appended as "null". Only this exception's own frames
		// are listed, not those of its causes.
		exceptionStr.append("Exception: " + ex.getMessage() + "\n");

		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}

		exceptionStr.append("-----------------------------------------\n");

		return exceptionStr.toString();
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param crashReport
	 */
	private void saveErrorLog(String crashReport) {
		String logFileName = "log.txt";
		String logFilePath = "";
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			// 判断SD卡
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Logs go to Dtba/Log/ under the external storage root, and the directories are
				// created if missing.
				String pathName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Dtba/Log/";
				File path = new File(pathName);
				if (!path.exists()) {
					path.mkdirs();
				}
				logFilePath = pathName + logFileName;
			}

			// 没有挂载SD卡，无法写文件
			if (logFilePath == "")
				return;
			File logFile = new File(logFilePath);
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// Opened in append mode, so each crash adds to the end of the same log.txt.
			fw = new FileWriter(logFile, true);
			pw = new PrintWriter(fw);
			pw.print(crashReport);

		} catch (Exception e) {
			// Errors are only printed, because the process is already exiting and the report has
			// no other place to go.
			e.printStackTrace();
		} finally {
			// Closing the PrintWriter also closes the FileWriter under it. fw is closed separately
			// in case pw was never created.
			if (pw != null)
				pw.close();
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
				}
		}
		return;
	}
}
