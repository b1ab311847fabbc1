/*
 * Queries the server for the review state of one process record on a background thread. Records in
 * the fill-data state are checked by label through one URL, and all others are checked by business
 * status through another. Either reply is reduced to a code that onPostExecute uses to show a
 * toast and possibly change operaRecord.statu. The record is then saved through DBManager and the
 * code is passed to the optional QueryCallBack. onPreExecute must run first because it builds both
 * URLs.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.OperaRecord;
import com.sybenia.util.MyHttpUtil;

import org.json.JSONObject;

/**
 * 流程查询
 * 
 */
public class OperationQueryTask extends AsyncTask<String, Void, String> {
	private Context context;
	private String ip, port;
	private DBManager dbManager;
	/**
	 * No initial value; doInBackground sets it before onPostExecute reads it.
	 */
	private String message;
	private OperaRecord operaRecord;// 流程
	private String baseUrl,queryUrl;
	private ProgressDialog progressDialog;
	private QueryCallBack callBack;

	public void setQueryCallBack(QueryCallBack callBack) {
		this.callBack = callBack;
	}

	public OperationQueryTask(Context context, String ip, String port,
			OperaRecord operaRecord) {
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.operaRecord = operaRecord;
		dbManager = new DBManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示,获取状态中");
		// Back only cancels the task; unlike the upload tasks, no client is shut down and there is
		// no cancel button.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					OperationQueryTask.this.cancel(true);
				}
				return false;
			}
		});
	}


	@Override
	protected String doInBackground(String... params) {
		String request;
		// Fill-data records are looked up by codeID alone; any other state sends codeID and
		// startTime to the status endpoint.
		if("已上传,补数据".equals(operaRecord.statu)){
			//如果为已上传。补数据的直接按标签查询
			request =MyHttpUtil.queryOperaRecordCodeID(queryUrl, operaRecord.codeID);
		}else{
			request =MyHttpUtil.queryOperaRecord(baseUrl, operaRecord.codeID,operaRecord.startTime);
		}
		// Set after the request, so an unreadable or missing reply keeps 6, which onPostExecute
		// shows as the busy message.
		message = "6";
		if("已上传,补数据".equals(operaRecord.statu)){
			try {
				JSONObject jsonObject = new JSONObject(request);
				String msg = jsonObject.getString("eleisvalid");
				// eleisvalid 1 becomes code 2 and 0 becomes code 3; any other value keeps 6.
				if ("1".equals(msg)) {
					message = "2"; // 通过
				} else if("0".equals(msg)){
					message = "3"; // 标签未录入,补数据
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				JSONObject jsonObject = new JSONObject(request);
				// The server's ywstatus is used unchanged as the code, which is then matched
				// against 0, 1, 4 and 5.
				message = jsonObject.getString("ywstatus");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return message;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// ”已上传,补数据“ 去判断此标签，在系统是否已经录入。如果已录入则认为通过
		baseUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/tcqueryYwStatus.do?";
		queryUrl ="http://"+ip+":"+port+"/twoCodemobileweb/sjba/tcqueryEleinfoMobile.do?";

	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Codes 1 and 2 set statu to passed and code 4 sets it to invalid; 0, 3, 5 and all other
		// codes leave statu as it was.
		if ("1".equals(message) ) {
			operaRecord.statu = "已上传,通过";// 通过
			Toast.makeText(context,"审核通过",Toast.LENGTH_SHORT).show();

		}else if("2".equals(message) ){
			operaRecord.statu = "已上传,通过";// 通过
			Toast.makeText(context,"数据录入，通过",Toast.LENGTH_SHORT).show();
			
		} else if ("3".equals(message) ) {
			Toast.makeText(context, "标签未录入，请补数据", Toast.LENGTH_SHORT).show();

		}else if("4".equals(message)){
			
			operaRecord.statu = "已上传,无效";// 无效
			Toast.makeText(context, "审核无效", Toast.LENGTH_SHORT).show();
			
		}else if("0".equals(message)){
			Toast.makeText(context, "等待审核中", Toast.LENGTH_SHORT).show();
		}else if("5".equals(message)){
			Toast.makeText(context, "等待审核中,该电梯不属于你公司运维", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "审核失败,系统繁忙稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
		// 持久化
		dbManager.modifyOperaRecord(operaRecord);
		// The callback receives the same code after the save.
		if (callBack != null) {
			callBack.query(message);
		}
	}

}
