/*
 * Uploads and downloads files over FTP with Apache Commons Net. Each method opens its own
 * FTPClient, logs in, checks the reply code, transfers, and disconnects in finally, so no
 * connection is shared between calls. The upload methods create the remote directory path level by
 * level and report success as the string "1" or "0", while downFile returns a boolean.
 */
package com.sybenia.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {
	/**
	 * Milliseconds (80 s), used for the connect, default and data timeouts in both upload methods.
	 */
	private static final int timeOut = 80000;

	/**
	 * 
	 * @param url
	 *            ip地址
	 * @param port
	 *            端口
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param remotePath
	 *            远程路径
	 * @param fileNamePath
	 *            文件全路径
	 * @param fileName
	 *            文件名
	 * @return 上传成功返回1,否则为0
	 */
	public static String ftpUpload(String url, String port,
			String username, String password, String remotePath,
			String fileNamePath, String fileName) {
		FTPClient ftpClient = new FTPClient();
		boolean loginResult = false;
		boolean store = false;
		FileInputStream fis = null;
		String returnMessage = "0";
		StringTokenizer stringTokenizer;
		String temp2;
		int i;
		String return_path = remotePath;
		try {
			// A non-numeric port throws NumberFormatException out of the method, since only
			// IOException is caught here.
			ftpClient.connect(url, Integer.parseInt(port));
			loginResult = ftpClient.login(username, password);
			int reply;
			reply = ftpClient.getReplyCode();
			// Both the login result and the last reply code must show success before anything is
			// configured or sent.
			if (!loginResult || !FTPReply.isPositiveCompletion(reply)) {
				returnMessage = "0";
			} else {
				ftpClient.setBufferSize(1024 * 10);
				ftpClient.setConnectTimeout(timeOut);
				ftpClient.setDefaultTimeout(timeOut);
				ftpClient.setDataTimeout(timeOut);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.setFileTransferMode(2);
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				stringTokenizer = new StringTokenizer(remotePath, "/");
				i = stringTokenizer.countTokens();
				temp2 = "";
				// 逐级创建远程目录
				while (stringTokenizer.hasMoreElements()) {
					temp2 = temp2 + "/" + (String) stringTokenizer.nextElement();
					boolean dirret = ftpClient.makeDirectory(temp2);
				}
				boolean createRet = ftpClient.changeWorkingDirectory(return_path);

				if (createRet) {
					fis = new FileInputStream(fileNamePath);
					// The file is stored under fileName in the working directory just entered;
					// returnMessage stays "0" unless storeFile returns true.
					store = ftpClient.storeFile(fileName, fis);
					if (store) {
						returnMessage = "1";
					}
				}
			}
			Log.e("ftpUpload", loginResult + " " + store + returnMessage + " " + remotePath + " "
					+ fileNamePath + " " + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnMessage;
	}

	// 上传多个文件，遇到上传失败即停止
	public static String ftpUploadList(String url, String port,
			String username, String password, String remotePath,
			List<String> localFilePath, String fileName) {
		FTPClient ftpClient = new FTPClient();
		boolean loginResult = false;
		boolean store = false;
		FileInputStream fis = null;
		String returnMessage = "0";
		StringTokenizer stringTokenizer;
		String temp2;
		String fileNamePath;
		int i;
		String return_path = remotePath;
		try {
			ftpClient.connect(url, Integer.parseInt(port));
			loginResult = ftpClient.login(username, password);
			int reply;
			reply = ftpClient.getReplyCode();
			if (!loginResult || !FTPReply.isPositiveCompletion(reply)) {
				returnMessage = "0";
			} else {
				ftpClient.setBufferSize(1024 * 10);
				ftpClient.setConnectTimeout(timeOut);
				ftpClient.setDefaultTimeout(timeOut);
				ftpClient.setDataTimeout(timeOut);
				ftpClient.setControlEncoding("UTF-8");
				ftpClient.setFileTransferMode(2);
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				stringTokenizer = new StringTokenizer(remotePath, "/");
				i = stringTokenizer.countTokens();
				temp2 = "";
				// 逐级创建远程目录
				while (stringTokenizer.hasMoreElements()) {
					temp2 = temp2 + "/" + (String) stringTokenizer.nextElement();
					boolean dirret = ftpClient.makeDirectory(temp2);
				}
				boolean createRet = ftpClient.changeWorkingDirectory(return_path);

				if (createRet) {
					// Files are named fileName plus a 1-based index and ".jpg", e.g. "img" with
					// three paths gives img1.jpg, img2.jpg and img3.jpg; the first failed store
					// ends the loop.
					for (int x = 0; x < localFilePath.size(); x++) {
						fileNamePath = localFilePath.get(x);
						fis = new FileInputStream(fileNamePath);
						store = ftpClient.storeFile(fileName + (x + 1) + ".jpg", fis);
						if (!store) {
							break;
						}
					}
				}
				// store holds the last attempt's result, so "1" means every file was stored; an
				// empty list or a failed directory change leaves it false and returns "0".
				if (store) {
					returnMessage = "1";
				}
			}
			Log.e("ftpUpload", loginResult + " " + store + returnMessage + " " + remotePath);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnMessage;
	}

	/**
	 * 从FTP服务器下载文件
	 * 
	 * @return 下载成功返回true
	 */
	public static boolean downFile(String url, int port, String username,
			String password, String remotePath, String localPath) {
		boolean success = false;
		if (remotePath == null || localPath == null)
			return success;
		// Port 0 falls back to the standard FTP port 21.
		if (port == 0)
			port = 21;
		FTPClient ftpClient = new FTPClient();
		ftpClient.setBufferSize(1024);
		try {
			int reply;
			ftpClient.connect(url, port);
			ftpClient.login(username, password);
			reply = ftpClient.getReplyCode();
			// Whether the login succeeded is judged from the reply code alone.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				return success;
			}
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

			File localFile = new File(localPath);
			// FileOutputStream creates or truncates localPath before the transfer, so the local
			// file exists even when retrieval fails.
			OutputStream os = new FileOutputStream(localFile);
			// success follows retrieveFile's result, so a refused or missing file reports false.
			success = ftpClient.retrieveFile(remotePath, os);
			os.close();
			ftpClient.logout();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects only if still connected; the early-return path above has already
			// disconnected.
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException ioe) {
				}
			}
		}
		return success;
	}
	
	
}
