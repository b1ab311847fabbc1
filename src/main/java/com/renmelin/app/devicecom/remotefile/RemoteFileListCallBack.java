/*
 * Collects raw file-list command bytes that can arrive over several packets, and reports list
 * results to FileHandlerThread's handler. Both send methods clear the buffer first, so the next
 * request starts empty. On success the list string goes to analyzeFileList as msg.obj; on failure
 * the handler calls getFileList(null).
 */
package com.renmelin.app.devicecom.remotefile;

import android.os.Message;

import java.io.ByteArrayOutputStream;

public final class RemoteFileListCallBack {
	private FileHandlerThread.FileHandler handler;
	private ByteArrayOutputStream list_cmd;
	/**
	 * 检测到的文件列表命令，把前后几个（或一个）命令包结合起来
	 */
	public void addListcmd(byte[] cmd) {
		list_cmd.write(cmd, 0, cmd.length);
	}

	/**
	 * 获取检测到的文件列表命令
	 */
	public byte[] getListcmd() {
		// toByteArray returns a new array, so later writes or a reset do not change what the
		// caller holds.
		byte[] cmd=list_cmd.toByteArray();
		return cmd;
	}

	/**
	 * 清除文件列表命令
	 */
	public void clearListcmd() {
		list_cmd.reset();
	}
	public RemoteFileListCallBack(FileHandlerThread.FileHandler handler) {
		this.handler = handler;
		// The buffer is created here, so the add, get and clear methods work right after
		// construction.
		list_cmd = new ByteArrayOutputStream();
	}
	/**
	 * 获得文件列表成功
	 * @param filelist
	 */
	public void sendGetListSuccess(String filelist) {
		clearListcmd();
		Message msg=handler.obtainMessage();
		msg.what=FileHandlerThread.PROCESS_GETLIST_SUCCESS;
		msg.obj=filelist;
		handler.sendMessage(msg);
	}
	/**
	 * 获得文件列表失败
	 */
	public void sendGetListFail() {
		clearListcmd();
		Message msg=handler.obtainMessage();
		msg.what=FileHandlerThread.PROCESS_GETLIST_FAIL;
		handler.sendMessage(msg);
	}
}
