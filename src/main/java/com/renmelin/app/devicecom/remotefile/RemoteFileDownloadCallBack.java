/*
 * Posts download progress from a worker to FileHandlerThread's handler as a
 * PROCESS__DOWNLOAD_UPDATE_FILE message with the values in a bundle.
 */
package com.renmelin.app.devicecom.remotefile;

import android.os.Bundle;
import android.os.Message;

public final class RemoteFileDownloadCallBack {
	private FileHandlerThread.FileHandler handler;
	public RemoteFileDownloadCallBack(FileHandlerThread.FileHandler handler) {
		this.handler = handler;
	}
	/**
	 * 更新文件下载进度
	 */
	public void updateFileProgress(String filepath,int updatesize,int filesize) {
		Message msg=handler.obtainMessage();
		msg.what=FileHandlerThread.PROCESS__DOWNLOAD_UPDATE_FILE;
		// The keys "filePath", "completeSize" and "size" must match the ones handleMessage reads.
		Bundle data=new Bundle();
		data.putString("filePath", filepath);
		data.putInt("completeSize", updatesize);
		data.putInt("size", filesize);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
