/*
 * Callback interface whose one method lets the UI refresh during a download.
 */
package com.renmelin.app.devicecom.remotefile;

public interface FileDownloadCallBack {
	//回调函数，用于下载过程中更新UI
	public void updateFileInfo();
}
