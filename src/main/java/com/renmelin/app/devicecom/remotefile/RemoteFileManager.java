/*
 * Runs a date-range search for a device's recorded files and downloads chosen ones. A search first
 * reads the device's root listing, then each matching subdirectory in turn, and opens
 * RemoteFileActivity with the results; with no time range it shows the records stored in the local
 * database. Remote work uses three threads that share the Receive flag. RecvThread fills myQueue
 * from devicecom, a parser thread (P2P or FTP, chosen by net_on) decodes it, and FileHandlerThread
 * takes numbered messages. Callbacks registered on devicecom are built on that handler, and the
 * handler's thread calls back into the public methods here.
 */
package com.renmelin.app.devicecom.remotefile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.renmelin.app.devicecom.DeviceCom;
import com.renmelin.app.devicecom.DeviceConstant;
import com.renmelin.app.devicecom.FtpCom;
import com.renmelin.app.devicecom.MyQueue;
import com.renmelin.app.utility.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteFileManager {
	/**
	 * A downloaded file is stored at this directory, plus the deviceId, a slash and the remote
	 * relative name (see downLoadRemoteFile).
	 */
	public final static String DownLoadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sjba/远程目录/";
	/**
	 * Delay before startSearch posts message code 1 to the handler thread.
	 */
	public final static int soTimeOut = 60*1000;  // 1 min
	private Context context;
	private Activity mActivity;
	private MyQueue myQueue;
	private DBManager db;
	private DeviceCom devicecom;
	private String deviceId;
	private boolean net_on;	
	/**
	 * Loop condition for RecvThread, ParseP2p and ParseFtp; stopReceive or a parser exception sets
	 * it false and all three loops exit.
	 */
	private Boolean Receive = true;
	private Thread recvThread = null;
	private Thread phaseThread = null;
	private FileHandlerThread handlerThread = null;
	private boolean remoteSearch = false; //标记是在远程目录还是本地目录
	private String startSearchTime = "";
	private String endSearchTime = "";
	/**
	 * Stays null until initLocalFileManager runs; searchLocalFile returns early while it is null.
	 */
	private ArrayList<RemoteFile> localFileList = null;
	private ArrayList<RemoteFile> remoteFileList = new ArrayList<RemoteFile>();
	/**
	 * Directories still to be listed, in order; searchCommonFileList takes and removes the head
	 * one at a time.
	 */
	private ArrayList<String> remoteSearchDirList = new ArrayList<String>();
	/**
	 * An empty string marks the root listing, and analyzeFileList uses it to pick the root or the
	 * subdirectory parser.
	 */
	private String curPath;
	/**
	 * These four fields hold the video and image files closest outside the search range: the
	 * latest one before the start and the earliest one after the end. They are offered only when
	 * nothing inside the range is found.
	 */
	private RemoteFile startVideoFile;
	private RemoteFile endVideoFile;
	private RemoteFile startImgFile;
	private RemoteFile endImgFile;
	private ProgressDialog pDialog = null;
	private FileDownloadCallBack downloadCallback;
	
	/**
	 * The context is cast to Activity, so it must be an Activity or construction throws
	 * ClassCastException.
	 */
	public RemoteFileManager(Context context, DeviceCom devicecom, String deviceId, boolean net_on) {
		this.context = context;
		this.mActivity = (Activity) context;
		this.deviceId = deviceId;
		this.devicecom = devicecom;
		this.net_on = net_on;
		db = new DBManager(context);
		myQueue = new MyQueue(10*1024);//缓冲队列
	}
	
	/**
	 * A Java Thread can be started only once, so each search or download builds new receive, parse
	 * and handler threads. It also clears the directory queue and result list left by an earlier
	 * run.
	 */
	private void initRemoteFileManager(){
		Receive = true;
		remoteSearchDirList.clear();
		remoteFileList.clear();
		recvThread = new RecvThread();
		
		if(net_on)
			phaseThread = new Thread(new ParseP2p());  //创建数据处理线程处理p2p接收到的数据
		else
			phaseThread = new Thread(new ParseFtp());  //创建数据处理线程处理Ftp接收到的数据
		
		handlerThread = new FileHandlerThread(this);  //创建消息处理线程，处理各种消息
	}
	
	private void initLocalFileManager(){
		localFileList = db.queryNewAllFileList(deviceId);
	}
	
	/**
	 * A remote search runs only when both times are non-null and non-empty. Otherwise remoteSearch
	 * stays false and the local database records are shown at once.
	 */
	public void startSearch(String startTime, String endTime){
		remoteSearch = false;
		if(startTime != null && endTime != null && !"".equals(startTime) && !"".equals(endTime) ) {
			remoteSearch = true;
			startSearchTime = convert2Remotetime(startTime);
			endSearchTime = convert2Remotetime(endTime);
			initRemoteFileManager();
		}
		
		// Loaded even for remote searches, so that searchLocalFile can copy local path and
		// progress into each remote match.
		initLocalFileManager();
		
		if(remoteSearch) //先搜索远程目录
		{
			// The handler thread must be started before getHandler is used and before the callback
			// is registered.
			handlerThread.start();
			RemoteFileListCallBack callBack = new RemoteFileListCallBack(handlerThread.getHandler());  //注册回调函数回调消息处理线程中
			devicecom.setRemoteFileListCallBack(callBack);
			
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 5;  //发送开始搜索消息
			handlerThread.getHandler().sendMessage(msg);

			// Posts code 1 soTimeOut after the start; this is queued no matter how the search
			// later ends.
			Message msg_stop = handlerThread.getHandler().obtainMessage();
			msg_stop.what = 1;  
			handlerThread.getHandler().sendMessageDelayed(msg_stop, soTimeOut);
		}
		else{
			localHaveResult();
		}
		
	}
	/*
	 * 0、建立searchDialog对话框
	 * 1、检查设备连接
	 * 2、开启接收数据线程
	 * 3、获取根目录文件列表
	 * 4、解析根目录文件列表，形成一个远程搜索目录列表,并搜索当前文件目录
	 * 5、遍历并获取文件列表
	 * 6、得到所有的文件列表结果，跳转到远程文件界面
	 */	
	public void searchRootFileList(){
		// Entry point of the remote search, reached through the handler thread; it tries one
		// connect and posts code 0 if the device is still not connected.
		createSearchDialog();  //开启进度条对话框
		
		if(!devicecom.isConnected()){
			devicecom.connect();
		}
		
		if(devicecom.isConnected()) {
			// The receiver and parser are started before code 2 is sent, so the listing reply can
			// be read as it arrives.
			recvThread.start();  //run()方法会自动被调用
			
			phaseThread.start();
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 2;
			curPath = "";
			msg.obj = curPath;
			handlerThread.getHandler().sendMessage(msg);
		}
		else
		{
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 0;
			handlerThread.getHandler().sendMessage(msg);
		}
	}
	
	/*
	 * 从远程文件目录中，获取第一个远程文件子目录，相继的每文件子目录获取，如果最新文件目录记录为空，则跳转至最新文件目录获取
	 */
	public void searchCommonFileList(){
		// Once the directory queue is empty it chooses among three outcomes. Code 7 is sent when
		// files in range were found, code 9 when only nearby files outside the range exist (after
		// they are added to the list), and code 8 when nothing was found.
		if(remoteSearchDirList.size() == 0)
		{
			if(remoteFileList.size() == 0){
				if(startVideoFile != null || endVideoFile != null || startImgFile != null || endImgFile != null){
					if(startVideoFile!=null){
						searchLocalFile(startVideoFile);
						remoteFileList.add(startVideoFile);
					}
					if(endVideoFile!=null){
						searchLocalFile(endVideoFile);
						remoteFileList.add(endVideoFile);
					}
					if(startImgFile!=null){
						searchLocalFile(startImgFile);
						remoteFileList.add(startImgFile);
					}
					if(endImgFile!=null){
						searchLocalFile(endImgFile);
						remoteFileList.add(endImgFile);
					}
					
					Message msg = handlerThread.getHandler().obtainMessage();
					msg.what = 9;
					handlerThread.getHandler().sendMessage(msg);
				}
				else
				{
					Message msg = handlerThread.getHandler().obtainMessage();
					msg.what = 8;
					handlerThread.getHandler().sendMessage(msg);
				}
			}
			else
			{
				Message msg = handlerThread.getHandler().obtainMessage();
				msg.what = 7;
				handlerThread.getHandler().sendMessage(msg);
			}
		}
		else
		{
			// The next directory is listed 1000 ms later through code 2. It is removed from the
			// queue only after the message is posted; it is the head element, so remove by value
			// drops that same entry.
			curPath = remoteSearchDirList.get(0);
			Message msg_file = handlerThread.getHandler().obtainMessage();
			msg_file.what = 2;
			msg_file.obj = curPath;
			handlerThread.getHandler().sendMessageDelayed(msg_file, 1000);
			remoteSearchDirList.remove(curPath);
		}
	}
	

	/**
	 * Called with the raw reply to a list request; the parser is chosen by curPath, which still
	 * names the directory that was requested.
	 */
	public void analyzeFileList(String list){
		if("".equals(curPath)){
			analyzeRootFileList(list);
		}else{
			analyzeCommonFileList(list);
		}
	}
	
	private void analyzeRootFileList(String list){
		// The reply is read as triples of name, type and size separated by colons, so the loop
		// steps by 3.
		String[] result = list.split(":");
		String startName = null;
		for(int i=0; i<result.length; i=i+3){
			String name = result[i];
			if(result[i+1].equalsIgnoreCase("d")) //directory
			{
				Log.e("analyzeRootFileList", name);
				// startName begins as the first directory seen, whether or not it is in range. The
				// check further down can replace it.
				if(startName == null)
					startName = name;
				
				// Takes directories whose name sorts at or before the end time and whose first six
				// characters are not before the start's. For start 190506123000 and end
				// 190520000000, a directory 190510 passes both checks, while 190430 fails the
				// prefix check.
				if(name.compareTo(endSearchTime) <= 0 && name.substring(0, 6).compareTo(startSearchTime.substring(0, 6)) >= 0)
					remoteSearchDirList.add(name);  //年月在搜索范围内的目录加入待搜索列表
				
				// startName moves to a later-sorting directory whose name is longer than six
				// characters and whose prefix is before the start's prefix.
				if(startName != null && name.length() > 6 && name.substring(0, 6).compareTo(startSearchTime.substring(0, 6)) < 0 && name.compareTo(startName) > 0)
					startName = name;  //选取早于搜索起始年月的目录中最近的一个
			}
		}
		// Adds the directory just before the range so that files shortly before the start time can
		// be found; contains avoids listing a directory twice.
		if(startName != null && !remoteSearchDirList.contains(startName))
			remoteSearchDirList.add(startName);
		
		searchCommonFileList();  //根目录文件列表搜索完成，自动跳转到搜索文件子目录
	}

	/**
	 * Each regular file is checked against the range by its timestamp part. For video names that
	 * is the text after the first two characters, for image names the text after the first four.
	 * Every file in range is added to remoteFileList, and the nearest out-of-range files are kept
	 * in the four boundary fields.
	 */
	private void analyzeCommonFileList(String list){
		Log.e("analyzeCommonFileList", list);
		String[] result = list.split(":");
		for(int i=0; i<result.length; i=i+3){
			String name = result[i];
			String type = result[i+1];
			// The last character of the size field is dropped before parsing, so a field of 2048
			// followed by one trailing character gives 2048.
			int size = Integer.parseInt(result[i+2].substring(0, result[i+2].length()-1));
			if(type.equalsIgnoreCase("f"))  //All file
			{
				Log.e("analyzeCommonFileList", name);
				if(FileManager.IsVideoName(name)){
					// Plain string comparison works because both sides are fixed-width digit
					// strings in the same yymmddhhmmss order that convert2Remotetime makes.
					if(name.substring(2).compareTo(startSearchTime) >= 0 && name.substring(2).compareTo(endSearchTime) <= 0)
					{
						RemoteFile file = new RemoteFile();
						file.deviceId = deviceId;
						file.fileSize = size;
						file.fileName = curPath + "/" + name;
						Log.e("fileName", file.fileName);
						file.completeSize = 0;
						file.fileType = "video";
						searchLocalFile(file);
						remoteFileList.add(file);  //筛选出startSearchTime 到endSearchTime之间的视频文件
					}
					
					if(name.substring(2).compareTo(startSearchTime) < 0)
					{
						if(startVideoFile == null){
							startVideoFile = new RemoteFile();
							startVideoFile.deviceId = deviceId;
							startVideoFile.fileSize = size;
							startVideoFile.fileName = curPath + "/" + name;
							startVideoFile.completeSize = 0;
							startVideoFile.fileType = "video";
						}else{
							try {
								// The stored name is split on slashes and element 1 taken, which
								// is the file name when curPath has no slash of its own. A
								// later-sorting name replaces the candidate, so the one closest
								// before the start remains.
								if(name.substring(2).compareTo(startVideoFile.fileName.split("/")[1].substring(2)) > 0) //设置小于startSearchTime最近的文件为最新文件
								{
									startVideoFile.deviceId = deviceId;
									startVideoFile.fileSize = size;
									startVideoFile.fileName = curPath + "/" + name;
									startVideoFile.completeSize = 0;
									startVideoFile.fileType = "video";
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
					
					// Mirror of the start case: an earlier-sorting name replaces the candidate, so
					// the earliest file after the end remains.
					if(name.substring(2).compareTo(endSearchTime) > 0 )
					{
						if(endVideoFile == null){
							endVideoFile = new RemoteFile();
							endVideoFile.deviceId = deviceId;
							endVideoFile.fileSize = size;
							endVideoFile.fileName = curPath + "/" + name;
							endVideoFile.completeSize = 0;
							endVideoFile.fileType = "video";
						}else{
							try {
								if(name.substring(2).compareTo(endVideoFile.fileName.split("/")[1].substring(2)) < 0) //设置大于endSearchTime最近的文件为最新文件
								{
									endVideoFile.deviceId = deviceId;
									endVideoFile.fileSize = size;
									endVideoFile.fileName = curPath + "/" + name;
									endVideoFile.completeSize = 0;
									endVideoFile.fileType = "video";
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
				// A name that passes both the video and image checks is handled by both branches.
				if(FileManager.IsImgName(name)){
					if(name.substring(4).compareTo(startSearchTime) >= 0 && name.substring(4).compareTo(endSearchTime) <= 0)
					{
						RemoteFile file = new RemoteFile();
						file.deviceId = deviceId;
						file.fileSize = size;
						file.fileName = curPath + "/" + name;
						file.completeSize = 0;
						file.fileType = "img";
						searchLocalFile(file);
						remoteFileList.add(file);  //筛选出startSearchTime 到endSearchTime之间的图片文件
					}
					
					if(name.substring(4).compareTo(startSearchTime) < 0)
					{
						if(startImgFile == null){
							startImgFile = new RemoteFile();
							startImgFile.deviceId = deviceId;
							startImgFile.fileSize = size;
							startImgFile.fileName = curPath + "/" + name;
							startImgFile.completeSize = 0;
							startImgFile.fileType = "img";
						}else{
							try {
								if(name.substring(4).compareTo(startImgFile.fileName.split("/")[1].substring(4)) > 0)
								{
									startImgFile.deviceId = deviceId;
									startImgFile.fileSize = size;
									startImgFile.fileName = curPath + "/" + name;
									startImgFile.completeSize = 0;
									startImgFile.fileType = "img";
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
					
					if(name.substring(4).compareTo(endSearchTime) > 0 )
					{
						if(endImgFile == null){
							endImgFile = new RemoteFile();
							endImgFile.deviceId = deviceId;
							endImgFile.fileSize = size;
							endImgFile.fileName = curPath + "/" + name;
							endImgFile.completeSize = 0;
							endImgFile.fileType = "img";
						}else{
							try {
								if(name.substring(4).compareTo(endImgFile.fileName.split("/")[1].substring(4)) < 0)
								{
									endImgFile.deviceId = deviceId;
									endImgFile.fileSize = size;
									endImgFile.fileName = curPath + "/" + name;
									endImgFile.completeSize = 0;
									endImgFile.fileType = "img";
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		searchCommonFileList();
	}
	
	
	/**
	 * Each result method below first calls stopReceive, which stops the worker loops and dismisses
	 * the progress dialog, and then posts its toast to the UI thread.
	 */
	public void searchNoResult(){
		stopReceive();
		
		mActivity.runOnUiThread(new Runnable() { 
		    public void run() { 
		    	Toast.makeText(context, "没有搜索到满足条件的文件列表", Toast.LENGTH_SHORT).show();
		    }
		});
	}

	public void searchFail(){
		stopReceive();
		
		mActivity.runOnUiThread(new Runnable() { 
		    public void run() { 
		    	Toast.makeText(context, "搜索未完成", Toast.LENGTH_SHORT).show();
		    }
		});
	}

	public void connectFail(){
		stopReceive();
		
		mActivity.runOnUiThread(new Runnable() {   
		    public void run() {   
		    	Toast.makeText(context, "连接远程失败，请检查网络连接", Toast.LENGTH_SHORT).show();
		    }
		});
	}
		
	public void remoteHaveResult(){
		stopReceive();
		
		mActivity.runOnUiThread(new Runnable() {   
		    public void run() {   
		    	Toast.makeText(context, "搜索成功，请查看", Toast.LENGTH_SHORT).show();
		    }
		});
		
		startRemoteFileActivity();
	}
	
	public void remoteHaveCloseResult(){
		stopReceive();
		
		mActivity.runOnUiThread(new Runnable() {   
		    public void run() {   
		    	Toast.makeText(context, "搜索到相近的结果，请查看", Toast.LENGTH_SHORT).show();
		    }
		});
		
		startRemoteFileActivity();
	}
		
	/**
	 * This path never starts the worker threads, so there is nothing to stop.
	 */
	public void localHaveResult(){
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {   
		    	Toast.makeText(context, "请查看本地文件", Toast.LENGTH_SHORT).show();
		    }
		});
		
		startRemoteFileActivity();
	}
	

	/**
	 * Sends the remote results when the last search was remote and the local database records
	 * otherwise, under the same extra key.
	 */
	public void startRemoteFileActivity(){
		Intent intent = new Intent();
		intent.putExtra("net_on", net_on);
		if(remoteSearch)
			intent.putParcelableArrayListExtra("remoteList", remoteFileList);
		else
			intent.putParcelableArrayListExtra("remoteList", localFileList);
	  intent.setClass(context, RemoteFileActivity.class);  
	  context.startActivity(intent); 
	}
	
	public void setFileDownloadCallBack(FileDownloadCallBack downloadCallback){
		this.downloadCallback = downloadCallback;
	}
	
	/**
	 * The download callback is told before the toast in both the success and the failure case.
	 */
	public void downLoadFileSuccess() {
		stopReceive();
		
		if (downloadCallback != null)
			downloadCallback.updateFileInfo();
		
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {   
		    	Toast.makeText(context, "下载文件成功", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	public void downLoadFileFail() {
		stopReceive();
		
		if (downloadCallback != null)
			downloadCallback.updateFileInfo();
		
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {   
		    	Toast.makeText(context, "下载文件未完成", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	public void createSearchDialog(){
		mActivity.runOnUiThread(new Runnable() {
		    public void run() { 
		    	pDialog = new ProgressDialog(context);
	    		pDialog.setMessage("正在搜索中...");
	    		setDialogListener(pDialog, 0);
			  	pDialog.show();
		    }
		});
	}
	
	public void createDownloadDialog(final int completeSize, final int size){
		mActivity.runOnUiThread(new Runnable() {
		    public void run() { 
		   	 	pDialog = new ProgressDialog(context);         //建立Dialog成员 
		    	pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //调整成水平的进度条 
		    	pDialog.setCanceledOnTouchOutside(false);
		    	// The size check avoids division by zero when the length is unknown.
		    	if (size > 0)
		    		pDialog.setProgress(completeSize*100/size);  //设定初始化位置
		    	setDialogListener(pDialog, 1);
		    	pDialog.show(); 
		    }
		});
	}
	
	public void updateDownloadDialog(final int completeSize, final int size){
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {   
		    	if (pDialog != null && size > 0){
		    		// The product is done in long: with int, 30,000,000 times 100 would pass
		    		// 2,147,483,647 and wrap.
		    		pDialog.setProgress((int)((long)completeSize*100/size));  //更新进度
		    	}  
		    }
		});
	}
	
	/**
	 * Stores the progress in the database first, so an interrupted transfer can resume from
	 * completeSize. Code 13 is posted only when a known size is fully reached.
	 */
	public void updateDownloadFile(final String filePath, final int completeSize, final int size){
		db.updateNewFileCompleteSize(deviceId, filePath, completeSize);
		
		updateDownloadDialog(completeSize, size);
		
		if(size > 0 && completeSize == size){
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 13;
			handlerThread.getHandler().sendMessage(msg);
		}
	}
	
	/**
	 * The back key sends code 14 for a download dialog (type 1) or code 6 for a search dialog
	 * (type 0). Returning false leaves the key unconsumed, so the dialog's default back handling
	 * still runs.
	 */
	public void setDialogListener(ProgressDialog pDialog, final int type){
		pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
  			@Override
  			public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent arg2) {
  				if (keyCode == KeyEvent.KEYCODE_BACK) {
  					Message msg_fail = handlerThread.getHandler().obtainMessage();
  					if(type == 1){  //下载
  						msg_fail.what = 14;
  					}
  					else if(type == 0){  //搜索
  						msg_fail.what = 6;
  					}
  					handlerThread.getHandler().sendMessage(msg_fail);
  				}
  				return false;
  			}
      });
	}
	
	/**
	 * Only clears the flag; each worker loop ends at its next check of Receive.
	 */
	public void stopReceive(){
		Receive = false;
		
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
		    }
		});
	}
	
	/**
	 * Order matters: the threads are rebuilt, the handler is started, the callback is registered,
	 * and then code 10 carries the file to the handler thread.
	 */
	public void startDownloadFile(RemoteFile file){
		initRemoteFileManager();
		
		handlerThread.start();
		devicecom.setRemoteFileDownloadCallBack(new RemoteFileDownloadCallBack(handlerThread.getHandler()));  //注册回调函数回调消息处理线程中
		
		Message msg = handlerThread.getHandler().obtainMessage();
		msg.what = 10;
		msg.obj = file;
		handlerThread.getHandler().sendMessage(msg);
	}
	
	public void downLoadRemoteFile(RemoteFile file){
		createDownloadDialog(0, file.fileSize);
		
		// The local path mirrors the remote relative name under the device's folder.
		file.filePath = DownLoadDir + deviceId + "/" + file.fileName;
		// Both paths are canonicalized, so a name whose segments resolve outside the device folder
		// (for example, starting with ../) ends the download as a failure before anything is
		// written.
		if (!isInsideDir(DownLoadDir + deviceId, file.filePath)) {
			downLoadFileFail();
			return;
		}
		devicecom.setSaveFile(file.filePath);
		
		// Recorded before connecting, so remoteFileDownloading can read size and progress back
		// from the database.
		db.insertNewFileInfo(file);  //下载记录入库
		
		if (!devicecom.isConnected()) {
			devicecom.connect();
		}
		
		if(devicecom.isConnected()) {
			recvThread.start();  //recvThread.run()方法会自动被调用
			
			phaseThread.start();
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 11;
			msg.obj = file;
			handlerThread.getHandler().sendMessage(msg);
		}
		else
		{
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 0;
			handlerThread.getHandler().sendMessage(msg);
		}
	}
	
	/*
	 * 已下载完成则直接通知成功，否则从已下载位置继续下载
	 */
	public void remoteFileDownloading(RemoteFile file){
		// Resumes from the stored completeSize. If the stored size is positive and already
		// reached, it reports success with code 13 without any request.
		int fileseek  = db.queryNewCompletesize(file.deviceId, file.fileName);
		int filesize = db.queryNewFilesize(file.deviceId, file.fileName);
		if(filesize > 0 && fileseek == filesize){
			Message msg = handlerThread.getHandler().obtainMessage();
			msg.what = 13;
			handlerThread.getHandler().sendMessage(msg);
		}
		else
		{
			updateDownloadDialog(fileseek, filesize);
			devicecom.getb(file.fileName, fileseek, filesize);
		}
	}
	
	/**
	 * A null argument lists the current directory.
	 */
	public void getFileList(String dir) {
		String listStr;
		if(dir == null)
			listStr = curPath;
		else
			listStr = dir;
		
		Log.e("getFileList","dir : " + listStr);
		devicecom.list_File(listStr);
	}
	
	/**
	 * Removes dashes, colons and spaces, then the first two characters. For example, 2019-05-06
	 * 12:30:00 becomes 20190506123000 and then 190506123000. Null gives the empty string.
	 */
	public String convert2Remotetime(String time){
		String ret = "";
		if(time != null){
			ret = time.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "").substring(2);  // 全部去掉-, :, " ", substring(2)去掉20开头
		}
		return ret;
	}

	private boolean isInsideDir(String baseDir, String path){
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added so that a sibling such as base plus abc does not pass as
			// being inside base.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies filePath and completeSize from the local records that match on device and name. If
	 * several match, the last one wins.
	 */
	private void searchLocalFile(RemoteFile file){
		if(localFileList == null)
			return;
		
		for(int j=0; j<localFileList.size(); j++){
			if(file != null && file.deviceId.equals(localFileList.get(j).deviceId) && file.fileName.equals(localFileList.get(j).fileName))
			{
				file.filePath = localFileList.get(j).filePath;
				file.completeSize = localFileList.get(j).completeSize;
			}
		}
	}

	/**
	 * Polls devicecom about every 10 ms and pushes each non-null chunk into myQueue for the parser
	 * thread. An interrupt restores the flag and ends the loop.
	 */
	class RecvThread extends Thread{
		@Override
		public void run() {
			while (Receive) {
				try
				{
		            byte[] data = devicecom.readBytes();
		            if(data != null)
		            {
						myQueue.push(data);
		            }
		            
		            Thread.sleep(10);
				}
				catch(InterruptedException e){
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}
	
	class ParseP2p implements Runnable {
		@Override
		public void run() {
			while(Receive) {			
			    try {
			    	// The length of the shared buffer is cleared before and after each decode, so
			    	// a frame is analysed only once, and only when the decoder filled it.
			    	DeviceConstant.p2pBuffer.buf_len = 0;
				    devicecom.DecoderP2pBuffer(myQueue, DeviceConstant.p2pBuffer);				    
				    if(DeviceConstant.p2pBuffer.buf_len > 0)
				    {
				    	devicecom.analyseRecvData(DeviceConstant.p2pBuffer.head, DeviceConstant.p2pBuffer.buffer, DeviceConstant.p2pBuffer.buf_len);
				    	DeviceConstant.p2pBuffer.buf_len = 0;
				    }
				}catch (Exception ex) {
					ex.printStackTrace();
					Receive = false;
			    	break;
				}
			}
		}
	}
	
	/**
	 * Decodes from the same queue into the shared FTP buffer and hands each result to
	 * analyseRecvData. Any exception clears Receive, which also stops RecvThread.
	 */
	class ParseFtp implements Runnable {
		@Override
		public void run() {
			while(Receive) {
			    try {
			    	DeviceConstant.ftpBuffer.buf_len = 0;
				    FtpCom.DecoderFtpBuffer(myQueue, DeviceConstant.ftpBuffer,Receive);				    
				    devicecom.analyseRecvData(DeviceConstant.ftpBuffer.head, DeviceConstant.ftpBuffer.buffer, DeviceConstant.ftpBuffer.buf_len);
				}catch (Exception ex) {
					ex.printStackTrace();
					Receive = false;					
			    	break;	
				}
			}
		}	
	}
}
