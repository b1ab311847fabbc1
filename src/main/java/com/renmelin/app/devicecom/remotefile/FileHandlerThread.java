/*
 * Runs a worker thread with its own Looper and hosts a Handler that turns message codes into calls
 * on a RemoteFileManager. Callers get the handler through getHandler, which blocks until run has
 * created it. Each final outcome (connect failure, search failure, no result, result, close
 * result, download success or failure) posts PROCESS_STOP, which stops receiving, drops pending
 * messages and quits the looper, so run returns and the thread ends.
 */
package com.renmelin.app.devicecom.remotefile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class FileHandlerThread extends Thread {
	private static final String TAG = FileHandlerThread.class.getSimpleName();

	/**
	 * Message codes compared against msg.what in handleMessage; the values must stay distinct,
	 * because each message runs every branch whose code matches.
	 */
	public static final int PROCESS_CONNECT_FAIL = 0;
	
	public static final int PROCESS_STOP = 1;
	
	public static final int PROCESS_GETLIST = 2;
	
	public static final int PROCESS_GETLIST_SUCCESS = 3;
	
	public static final int PROCESS_GETLIST_FAIL = 4;
	
	public static final int PROCESS_SEARCH_FILE = 5;
	
	public static final int PROCESS_SEARCH_FILE_FAIL = 6;
	
	public static final int PROCESS_SEARCH_HAVE_RESULT = 7;
	
	public static final int PROCESS_SEARCH_NO_RESULT = 8;
	
	public static final int PROCESS_SEARCH_CLOSE_RESULT = 9;
	
	public static final int PROCESS_START_DOWNLOAD_FILE = 10;
	
	public static final int PROCESS__DOWNLOAD_FILE = 11;
	
	public static final int PROCESS__DOWNLOAD_UPDATE_FILE = 12;
	
	public static final int PROCESS__DOWNLOAD_FILE_SUCCESS = 13;
	
	public static final int PROCESS__DOWNLOAD_FILE_FAIL = 14;
	
	
	//远程文件管理类
	private RemoteFileManager rm;
	//handler
	private FileHandler handler;
	//for handler init finish check.
	private CountDownLatch handlerInitLatch = new CountDownLatch(1);
	
	public FileHandlerThread(RemoteFileManager rm) {
		super();
		this.rm = rm;
	}

	@Override
	public void run() {
		Looper.prepare();

		// The handler is created after Looper.prepare so that it is bound to this thread's looper.
		// The latch is released before loop, because loop blocks until quit.
		handler = new FileHandler(this);
		handlerInitLatch.countDown();
		Looper.loop();
	}

	/**
	 * Blocks the caller until run has built the handler; if the wait is interrupted, the handler
	 * can still be null when it is returned.
	 */
	public FileHandler getHandler (){
		//wait for handler initialization to be done.
		try {
			handlerInitLatch.await();		
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			Log.e(TAG, "Error when waiting handle to init");
		}
		return handler;
	}
	
	
	@SuppressLint("HandlerLeak")
	public class FileHandler extends Handler {
		WeakReference<FileHandlerThread> handlerThread;
		
		public FileHandler(FileHandlerThread encodeThread) {
			handlerThread = new WeakReference<FileHandlerThread>(encodeThread);
		}
		

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==PROCESS_CONNECT_FAIL){
				rm.connectFail();
				// The stop request is queued, so it runs after this message finishes rather than
				// inside it.
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS_STOP){
				rm.stopReceive();
				// Clearing every pending message keeps queued work from running after the stop,
				// and quitting the looper lets run return.
				removeCallbacksAndMessages(null);
				getLooper().quit();
			}
			if(msg.what==PROCESS_SEARCH_FILE){
				rm.searchRootFileList();
			}
			if(msg.what==PROCESS_SEARCH_FILE_FAIL){
				rm.searchFail();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS_GETLIST){
				rm.getFileList((String)msg.obj);
			}
			if(msg.what==PROCESS_GETLIST_FAIL){
				// A failed list request is answered by calling getFileList again with a null path.
				rm.getFileList(null);
			}
			if(msg.what==PROCESS_GETLIST_SUCCESS){
				rm.analyzeFileList((String)msg.obj);
			}
			if(msg.what==PROCESS_SEARCH_NO_RESULT){
				rm.searchNoResult();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS_SEARCH_HAVE_RESULT){
				rm.remoteHaveResult();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS_SEARCH_CLOSE_RESULT){
				rm.remoteHaveCloseResult();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS_START_DOWNLOAD_FILE){
				rm.downLoadRemoteFile((RemoteFile)msg.obj);
			}
			if(msg.what==PROCESS__DOWNLOAD_FILE){
				rm.remoteFileDownloading((RemoteFile)msg.obj);
			}
			if(msg.what==PROCESS__DOWNLOAD_UPDATE_FILE){
				Bundle bundle=msg.getData();
				// These bundle keys must match the ones written by
				// RemoteFileDownloadCallBack.updateFileProgress.
				rm.updateDownloadFile(bundle.getString("filePath"), bundle.getInt("completeSize"), bundle.getInt("size"));
			}
			if(msg.what==PROCESS__DOWNLOAD_FILE_SUCCESS){
				rm.downLoadFileSuccess();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			if(msg.what==PROCESS__DOWNLOAD_FILE_FAIL){
				rm.downLoadFileFail();
				this.sendEmptyMessage(PROCESS_STOP);
			}
			super.handleMessage(msg);
		}
	}
}
