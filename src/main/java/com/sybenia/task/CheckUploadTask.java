/*
 * Uploads one operation record in the background, under a spinner that the back key cancels. It
 * first asks the server whether the image is needed and, if so, sends it by FTP. It then posts the
 * record together with the locations logged between its start and end times. Every path stores a
 * status code in message and returns it. onPostExecute turns that code into a toast, saves the
 * record as uploaded on "1" and forwards the code to the callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.pelvitra.service.LocationManager;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.util.DESPlus;
import com.sybenia.util.FtpUtil;
import com.sybenia.util.MyHttpUtil;

import org.json.JSONObject;

public class CheckUploadTask  extends AsyncTask<String, Void, String>{
	private Context context;
	private OperaRecord operaRecord;
	private DBManager dbManager;
	private String ip;
	private String port;
	private String baseUrl;
	private String ftpUrl;
	private CheckCallBack callBack;
	private String message;
	private ProgressDialog progressDialog;
	/**
	 * Must be called with a context that can show a dialog; the dialog is built here but only
	 * shown in onPreExecute.
	 */
	public CheckUploadTask(Context context,String ip,String port,OperaRecord operaRecord){
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.operaRecord = operaRecord;
		dbManager = new DBManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Returning false still lets the dialog handle the back key itself after the task
				// is cancelled.
				switch(arg1){
				case KeyEvent.KEYCODE_BACK:
					cancel(true);
					break;
				}
				return false;
			}
		});
	}
	public void setCheckCallBack(CheckCallBack callBack){
		this.callBack = callBack;
	}
	@Override
	protected String doInBackground(String... userid) {
		// An empty user id means the user is not logged in: the task returns "9" without touching
		// the network.
		if("".equals(userid[0])){
			message = "9";
			return message;
		}else{
			// A null reply to the path query returns "10" before anything is uploaded.
			String ftpInfo = MyHttpUtil.queryYwfilePathMobile(ftpUrl, operaRecord.codeID, operaRecord.startTime);
			
			if(ftpInfo == null){
				message = "10";
				return message;
			}else{
				try{
					JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
					String haveFlag = jsonObject_ftp.getString("imageHaveFlag");
					String fIp = jsonObject_ftp.getString("imageFtpIp");
					String fPort = jsonObject_ftp.getString("imageFtpIpPort");
					String fileName = jsonObject_ftp.getString("fileName");
					// Backslashes become slashes for the FTP path, e.g. "a\b" gives "a/b".
					String filePath = jsonObject_ftp.getString("filePath").replace("\\", "/");
					String uName = jsonObject_ftp.getString("uName");
					String pw = jsonObject_ftp.getString("pw");
					DESPlus des = new DESPlus("tczytx");
					uName = des.decrypt(uName);
					pw = des.decrypt(pw);
					// The image is uploaded only when imageHaveFlag is "1"; any FTP reply other
					// than "1" stops the task with "10", and the record is not posted.
					if("1".equals(haveFlag)){
					   String ftpRet = FtpUtil.ftpUpload(fIp, fPort,
								uName, pw, filePath, operaRecord.imgPath, fileName);
					   if(!"1".equals(ftpRet)){
						   message = "10";
						   return message;
					   }
					}
				}catch(Exception e){
					e.printStackTrace();
					message = "10";
					return message;
				}
				LocationManager locManager= new LocationManager(context);
				UploadLocs locs = locManager.getLocationByTime(operaRecord.startTime, operaRecord.endTime);
				String result = MyHttpUtil.uploadOperaRecord(baseUrl,
						operaRecord.codeID, userid[0],operaRecord.startTime, operaRecord.endTime,
						operaRecord.ps, locs,"1");
				// If the reply is null or not JSON, message keeps its initial null, and
				// onPostExecute falls through to the final "busy" toast.
				try{
					JSONObject jsonObject = new JSONObject(result);
					message = jsonObject.getString("message");
				}catch(Exception e){
					e.printStackTrace();
				}
				return message;
			}
		}
	}
	@Override
	protected void onPreExecute() {
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
		// The URLs are built here, before doInBackground reads them; both use the same host and
		// port.
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/xcAddMobile.do?";
		ftpUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/ywfilePathMobile2.do?";
	}

	@Override
	protected void onPostExecute(String result) {
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		// Only "1" changes the record and writes it to the database; every other code just shows a
		// toast.
		if ("1".equals(message)) {
			operaRecord.statu = "已上传,通过";
			Toast.makeText(context, "上传成功,通过", Toast.LENGTH_SHORT).show();
			dbManager.modifyOperaRecord(operaRecord);
		} else if ("2".equals(message)) {
			Toast.makeText(context, "上传失败,电梯标签未注册", Toast.LENGTH_SHORT).show();
		} else if ("9".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT)
					.show();
		} else if ("10".equals(message)) {
			Toast.makeText(context, "上传失败,当前网络不好稍后再试",
					Toast.LENGTH_SHORT).show();
		} else if ("0".equals(message)) {
			Toast.makeText(context, "上传失败,系统异常", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "上传失败,系统繁忙稍后再试", Toast.LENGTH_SHORT).show();
		}
		// The result equals message on every path; after cancel(true), AsyncTask calls onCancelled
		// instead, so none of this runs.
		if(callBack != null){
			callBack.update(result,operaRecord.threedscanning);
		}
	}
}
