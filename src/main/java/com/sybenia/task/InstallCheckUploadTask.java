/*
 * Uploads one installation check record in two stages on a background thread. First the label
 * photos go to an FTP server whose address, path and login come from a server query, then the
 * record itself is posted over HTTP. The constructor prepares a spinner dialog whose back key and
 * cancel button shut down the shared upload client's connections and cancel the task. onPreExecute
 * must run first because it builds both request URLs from ip and port. doInBackground reduces each
 * outcome to a string code held in message, and onPostExecute maps that code to a toast and
 * forwards it to the optional callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.MyHttpClient;
import com.sybenia.util.DESPlus;
import com.sybenia.util.FtpUtil;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InstallCheckUploadTask  extends AsyncTask<String, Void, String> {
	
	private ProgressDialog progressDialog;
	private Context context;
	private MyHttpClient myClient;
	private InstallCheckRecorder recorder;
	private InstallUpdateCallBack  callBack;
	private String baseUrl;
	private String ftpUrl;
	/**
	 * Result code shared by doInBackground and onPostExecute; the latter reads this field rather
	 * than its argument, which holds the same value.
	 */
	private String message = "";
	private String ip;
	private String port;
	private String userId;
	/**
	 * Operator id and paste time the server reports for an existing elevator; set only when the
	 * response code is "3".
	 */
	private String Remote_userId;
	private String Remote_time;
	

	public InstallCheckUploadTask(Context context,String ip,String port, InstallCheckRecorder recorder){
        
		this.context = context;
		
		this.ip = ip;
		this.port = port;
		
		this.recorder = recorder;
		
		progressDialog = new ProgressDialog(context);			
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请耐心等候。。。");
        progressDialog.setTitle("温馨提示，正在上传");
        // Touching outside cannot dismiss the dialog, so the back key and the cancel button are
        // the only ways out, and both cancel the task.
        progressDialog.setCanceledOnTouchOutside(false);
        
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){      
	        public boolean onKey(DialogInterface arg0, int keyCode,
	                KeyEvent arg2) {   
	            if (keyCode == KeyEvent.KEYCODE_BACK){
	            	// Closing the shared client's connections makes a request in progress end
	            	// instead of running on after the task is cancelled.
	            	if((myClient = MyHttpUtil.uploadClient)!=null&&myClient.httpClient!=null)//强制关闭连接
            	    {
            	    	myClient.httpClient.getConnectionManager().shutdown();
            	    }
	            	// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
	            	// toast appears and the callback is not invoked.
	            	InstallCheckUploadTask.this.cancel(true);
	            }
	            // Returning false leaves the key to the dialog's default handling.
	            return false;               
	        }   
        });
        
        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if((myClient = MyHttpUtil.uploadClient)!=null&&myClient.httpClient!=null)//强制关闭连接
        	    {
        	    	myClient.httpClient.getConnectionManager().shutdown();
        	    }
				InstallCheckUploadTask.this.cancel(true);
			}
		});
	}
	
	
	public void setUpdateCallBack(InstallUpdateCallBack callBack){		
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... userid) {		
		
        // Default code: if the HTTP upload below throws before the server's message is read, this
        // "-2" survives and onPostExecute shows the generic busy toast.
        message = "-2";
		
		//检查用户，不存在退出
		SharedPreferences sp = context.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		userId = sp.getString("userId", "");
		String role = sp.getString("role", "0");
		String companyId = sp.getString("companyId", "0");
		
	    // A missing login leaves userId empty, which is reported as "6".
	    if("".equals(userId)){
	    	return message = "6";
	    }
	    
	    //检查标签图片文件是否存在，不存在退出
	    if("0".equals(MyHttpUtil.exisInstallCheckRecorderFile(recorder))){
	    	// The helper answering "0" means a label photo is no longer on disk; this gives code
	    	// "-1".
	    	return message ="-1";
	    }
	    
	    //获取FTP服务器,执行上传图片文件
	    String ftpInfo = MyHttpUtil.queryInstallfilePathMobile(ftpUrl, recorder.regNum);
        // Getting no FTP details from the server is treated like any network failure, code "7".
        if(ftpInfo == null){
        	return message = "7";
        }
        
        
        
        String secfileName = "";
        // Photo count sent with the record: the certificate and long-range images always go, plus
        // the short-range one when present, giving 3.
        int picNum = 2;
        
        try{
        	JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
            
            String fIp = jsonObject_ftp.getString("imageFtpIp");
            String fPort = jsonObject_ftp.getString("imageFtpIpPort");	
            String fileName = jsonObject_ftp.getString("fileName");
            
            String filePath = jsonObject_ftp.getString("filePath");
            secfileName = jsonObject_ftp.getString("secfileName");
            // The server may return a path with backslashes; the FTP upload is given forward
            // slashes.
            filePath = filePath.replace("\\", "/");
            
            
            String uName = jsonObject_ftp.getString("uName");
            String pw = jsonObject_ftp.getString("pw");
            
            DESPlus des = new DESPlus("tczytx");
            
            // The FTP login arrives encrypted and is decrypted with DESPlus before use.
            uName = des.decrypt(uName);
            pw = des.decrypt(pw);
            
            List<String> localPathList = new ArrayList<String>();
            localPathList.add(recorder.certificate);
            localPathList.add(recorder.long_range);
            
            if(recorder.short_range!=null&&!"".equals(recorder.short_range)){
            	picNum = 3;
            	localPathList.add(recorder.short_range);
            }
            // All photos go up in one call under fileName; any reply other than "1", or any
            // exception in this block including a missing JSON key, ends the task with "7".
            String ftpRet = FtpUtil.ftpUploadList(fIp, fPort, uName, pw, filePath, localPathList,fileName);
            
            if(!"1".equals(ftpRet)){
            	return message = "7";
            }
        }
        catch(Exception ex){
        	ex.printStackTrace();
    		return message = "7";
        }
        
        //发送检验记录上传请求
		try { 
			
			
			// The photo count and the secfileName from the FTP query are sent along with the
			// record.
			myClient = MyHttpUtil.uploadInstallCheck(baseUrl, role,
					userId, companyId, recorder,String.valueOf(picNum),secfileName);
            
			JSONObject jsonObject = new JSONObject(myClient.result);
			
			message = jsonObject.getString("message");
			
			// Code "3" (elevator already exists) becomes "1" when the server's stored operator and
			// paste time match this user and this record's time, e.g. the same record sent again
			// after an earlier upload went through; a null recorder.time keeps it "3".
			if("3".equals(message)){//电梯已存在，比较返回的操作人和时间是否与当前一致
				Remote_userId = jsonObject.getString("userId");
				Remote_time = jsonObject.getString("pasteTime");
				
				if(userId.equals(Remote_userId)&&recorder.time!=null&&recorder.time.equals(Remote_time)){
					message = "1";
				}
			}
			
			
			
		} catch (Exception e) {
			// A failed request or parse keeps whatever message held last: "-2", or "3" if reading
			// userId or pasteTime failed.
			e.printStackTrace();
		}
		
		
		return message;
		
	}
	
	@Override
	protected void onPreExecute() {		
		
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog.show();
		}
		
		// Built here rather than in the constructor; doInBackground runs afterwards and needs both
		// URLs, which are null before this.
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/naddjypasteddeinfoMobile2SubTime.do?";
		
		ftpUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/eefilePathMobile.do?";
		
	}
	
	@Override
	protected void onPostExecute(String result) {	
		
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		 if("1".equals(message)){
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT)
		    .show();
			// Marks the caller's recorder object as uploaded; only the "1" code does this.
			recorder.status = "已上传";
		 }
		 else if("2".equals(message)){
			 Toast.makeText(context, "上传失败,已存在相同检验编号的记录", Toast.LENGTH_SHORT)
			 .show();
	     }
		 else if("3".equals(message)){
			 Toast.makeText(context, "上传失败,已存在相同电梯编号的记录", Toast.LENGTH_SHORT)
			 .show();
		 }
		 else if("4".equals(message)){
			 Toast.makeText(context, "上传失败,已存在相同注册代码的记录", Toast.LENGTH_SHORT)
			 .show();
		 }
		 else if("6".equals(message)){
			 Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT)
			 .show();
		 }
		 else if("7".equals(message)){
			 Toast.makeText(context, "上传失败,当前网络不好稍后再试", Toast.LENGTH_SHORT)
			 .show();
		 }
		 else if("-1".equals(message)){
			 Toast.makeText(context, "标签安装图片可能被误删除，请重新拍照再上传！", Toast.LENGTH_SHORT)
			 .show();
		 }
		 else if("0".equals(message)){
			 Toast.makeText(context, "上传失败,系统异常", Toast.LENGTH_SHORT)
			 .show();
		 }
		
		 else{
			 // Covers "-2" and any code from the server that is not listed above.
			 Toast.makeText(context, "上传失败,系统繁忙稍后再试", Toast.LENGTH_SHORT)
			 .show();
		 }
		 
		 
		 if(callBack!=null){
			// The callback receives the same code that chose the toast.
			callBack.update(message);
		 }
	}
	

}
