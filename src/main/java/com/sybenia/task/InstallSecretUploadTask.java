/*
 * Uploads one label-password installation record on a background thread in two stages. It first
 * asks the server where to store the image and sends the recorder's short_range file there by FTP.
 * It then posts the record to the business platform and reduces the reply to one status code.
 * onPreExecute must run first because it builds both URLs that doInBackground uses. onPostExecute
 * shows a toast for the code and passes it to the optional InstallUpdateCallBack, while the
 * dialog's back key and cancel button stop the shared upload client and cancel the task.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.MyHttpClient;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.DESPlus;
import com.sybenia.util.FtpUtil;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 标签密码安装后上传
 * 
 */
public class InstallSecretUploadTask extends AsyncTask<String, Void, String> {
	private Context context;
	private String ip, port;
	private DBManager db;
	/**
	 * Status code shared by doInBackground and onPostExecute; onPostExecute reads this field, not
	 * its result argument, though both hold the same value.
	 */
	private String message = "";
	private NewAutoRecorder recorder;// 纪录
	private String userId,  Remote_userId, Remote_time;
	private String baseUrl, ftpUrl;
	private ProgressDialog progressDialog;
	private InstallUpdateCallBack callBack;
	private MyHttpClient myClient;

	/**
	 * Set this before execute so the final code reaches the caller; a cancelled AsyncTask skips
	 * onPostExecute, so the callback is not called then.
	 */
	public void setUpdateCallBack(InstallUpdateCallBack callBack) {
		this.callBack = callBack;
	}

	public InstallSecretUploadTask(Context context, String ip, String port,
			NewAutoRecorder recorder) {
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.recorder = recorder;
		db = new DBManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		progressDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域不能使该对话框消失
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Shutting down the connection manager closes the connection of an upload in
					// progress, so the background thread stops waiting on it before the task is
					// cancelled.
					if ((myClient = MyHttpUtil.uploadClient) != null && myClient.httpClient != null) {
						myClient.httpClient.getConnectionManager().shutdown();
					}
					InstallSecretUploadTask.this.cancel(true);
				}
				// Returning false leaves the key to the dialog's default handling, so back still
				// closes the dialog.
				return false;
			}
		});
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if ((myClient = MyHttpUtil.uploadClient) != null && myClient.httpClient != null) {
					myClient.httpClient.getConnectionManager().shutdown();
				}
				InstallSecretUploadTask.this.cancel(true);
			}
		});

	}

	
	@Override
	protected String doInBackground(String... params) {
		// Default code, kept when the platform reply cannot be read; onPostExecute has no branch
		// for -2 and shows the unknown-reason toast.
		message = "-2";// 网络异常
		SharedPreferences sp = context.getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		String role = sp.getString("role", "0");
		String companyId = sp.getString("companyId", "0");
		int picNum = 1;
		String bindRegNum = "";
		// Without a stored userId no request is made, and code 6 asks the user to log in.
		if ("".equals(userId)) {
			message = "6";
		} else {
			// A "0" from the local file check stops the upload with code -1 before any network
			// call.
			if ("0".equals(MyHttpUtil.existSecretAutoRecorderFile(recorder))) {
				message = "-1";
			} else {
				try {
						// The lookup key is regNum passed through CheckFormat.getSecretCode; a
						// null reply gives code 7.
						String ftpInfo = MyHttpUtil.queryInstallfilePathMobile(
								ftpUrl, CheckFormat.getSecretCode(recorder.regNum));
						if (ftpInfo == null) {
							message = "7";// 网络异常
							return message;
						}
					/** ftp服务器ip地址和端口 **/
					String fileName=null,fIp=null,fPort=null,filePath=null,uName=null,pw=null,secfileName=null;
						try {
							
							// 口令 用户名 密码需要解密
							JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
							fIp = jsonObject_ftp.getString("imageFtpIp");// ip
							fPort = jsonObject_ftp.getString("imageFtpIpPort");// 端口
							fileName = jsonObject_ftp.getString("fileName");
							secfileName = jsonObject_ftp.getString("secfileName");
							// Backslashes become forward slashes, so a path given as a\b reaches
							// the FTP upload as a/b.
							filePath = jsonObject_ftp.getString("filePath").replace("\\",
									"/");
							uName = jsonObject_ftp.getString("uName");
							pw = jsonObject_ftp.getString("pw");
							DESPlus des = new DESPlus("tczytx");
							// The user name and password arrive encrypted and are decrypted before
							// the FTP login.
							uName = des.decrypt(uName);
							pw = des.decrypt(pw);
							/** 上传到ftp服务器 **/
							List<String> localPathList = new ArrayList<String>();
							// Only short_range is sent, which matches the picNum of 1 reported to
							// the platform.
							localPathList.add(recorder.short_range);
							String ftpRet = FtpUtil.ftpUploadList(fIp, fPort, uName,
									pw, filePath, localPathList, fileName);
							// FtpUtil signals success with "1"; any other result, or any exception
							// in this block, ends the task with code 7, and the platform is never
							// told.
							if (!"1".equals(ftpRet)) {// 上传失败
								message = "7";
								return message;
							}
						} catch (Exception e) {
								e.printStackTrace();
							message = "7";// 网络异常
							return message;
						}
					/**上传到业务平台 短距离**/
					
						myClient= MyHttpUtil.uploadAutoRecorder(baseUrl, role,
								userId, companyId, recorder, bindRegNum,
								picNum + "", secfileName);
						JSONObject jsonObject = new JSONObject(myClient.result);
						message = jsonObject.getString("message");
						// Code 3 becomes 1 only when the returned userId equals the local userId
						// and pasteTime equals recorder.time; if recorder.time is null or either
						// value differs, 3 stays and is shown as a duplicate.
						if ("3".equals(message)) {
							Remote_userId = jsonObject.getString("userId");
							Remote_time = jsonObject.getString("pasteTime");
							if (userId.equals(Remote_userId)
									&& (recorder.time != null && recorder.time
											.equals(Remote_time))) {
								message = "1";// 上传成功
							}
						}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return message;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Both URLs are built on the UI thread before doInBackground reads them; ip and port go in
		// exactly as given.
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/naddpasteddeinfoMobile2.do?";
		ftpUrl ="http://" + ip + ":" + port + "/twoCodemobileweb/sjba/eefilePathMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Only code 1 changes recorder.status, and only on the in-memory object.
		if ("1".equals(message)) {
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			recorder.status = "已上传";
		} else if ("2".equals(message)) {
			Toast.makeText(context, "上传失败,已存在相同地理位置的记录",
					Toast.LENGTH_SHORT).show();

		} else if ("3".equals(message)) {
			Toast.makeText(context, "上传失败,已存在相同电梯编号的记录",
					Toast.LENGTH_SHORT).show();
		}else if ("4".equals(message)) {
			Toast.makeText(context, "上传失败,已存在相同注册代码的记录",
					Toast.LENGTH_SHORT).show();
		}else if ("5".equals(message)) {
			Toast.makeText(context, "上传失败,该任务已上传过",
					Toast.LENGTH_SHORT).show();
		}else if ("6".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！",
					Toast.LENGTH_SHORT).show();
		} else if ("-1".equals(message)) {
			Toast.makeText(context, "标签安装图片可能被误删除，请重新拍照再上传！",
					Toast.LENGTH_SHORT).show();
		} else if ("7".equals(message)) {
			Toast.makeText(context, "上传失败,数据上传异常！",
					Toast.LENGTH_SHORT).show();
		} else if ("0".equals(message)) {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "上传失败,未知原因", Toast.LENGTH_SHORT).show();
		}
		// The callback gets the same code after the toast, failures included.
		if (callBack != null) {
			callBack.update(message);
		}
	}

}
