/*
 * Uploads one saved verification record to the label server on a background thread and reports the
 * server's result code. The user id comes from the androidpn_client shared preferences; when it is
 * empty, no request is made and the code is "6". The request carries the record's number, a
 * correction string built from its correction fields, a remark, an image path, a task key and any
 * bound number from the local RecordAddition for that number. onPostExecute shows a toast for each
 * code, marks the record as uploaded on "1", and passes the code to the callback.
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
import com.sybenia.entity.RecordAddition;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.util.MyHttpUtil;

public class VerificationUploadTask extends AsyncTask<String, Void, String> {

	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Holds the result code: "7" before the request, "6" when not logged in, and otherwise
	 * whatever the upload call returns.
	 */
	private String message = "";
	/**
	 * baseUrl is built in onPreExecute from the ip and port given to the constructor.
	 */
	private String ip, port,baseUrl;
	private InstallUpdateCallBack callBack;
    private DBManager db;
	private Verification_Task_Record recorder;

	public VerificationUploadTask(Context context, String ip, String port, 
			Verification_Task_Record recorder) {
		this.context = context;		
		this.ip = ip;
		this.port = port;
		this.recorder = recorder;
		
		db = new DBManager(context);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					VerificationUploadTask.this.cancel(true);
				}
				return false;
			}
		});
	}

	public void setUpdateCallBack(InstallUpdateCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		// "7" remains only if the upload throws, and onPostExecute then reports an unknown
		// failure.
		message ="7";
		SharedPreferences sharedPrefs = context.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		String userId = sharedPrefs.getString("userId", "");
		if ("".equals(userId)) {
			message ="6";
			return message;
		} else {
			try {
				String bindRegNum ="", key = "";
				RecordAddition addtion = db.queryRecordAdditionByVerification(recorder.regNum);
				if(addtion!=null){
					// bindRegNum stays empty when no addition exists for this record's number.
					bindRegNum = addtion.bindRegNum;
				}
				String imgpath = recorder.short_range;
				String beizhu = recorder.beizhu;
				String record_str = getRecordStr(recorder);
				// The key is chosen in order: a positive task_id wins, so 42 gives "42". Otherwise
				// a non-empty eleStopFlag that is neither the in-use nor the stopped marker is
				// sent as it is. In all other cases the key stays empty.
				if (recorder.task_id>0) {
					key = recorder.task_id+"";
				} else if (recorder.eleStopFlag!=null && (!"".equals(recorder.eleStopFlag)) && (!"在用".equals(recorder.eleStopFlag))
						&& (!"停用".equals(recorder.eleStopFlag))) {
					key =recorder.eleStopFlag;
				}
				String regNum = recorder.regNum;
				this.message = MyHttpUtil.uploadVerificationTaskRecord(baseUrl, userId, key, regNum,
						record_str, beizhu, imgpath,bindRegNum);
			} catch (Exception e) {     
				e.printStackTrace();
			}
		}	
		return message;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && (!progressDialog.isShowing())) {
			progressDialog.show();
		}	
		baseUrl ="http://"+ip +":" +port +"/twoCodemobileweb/sjba/ddEleShenHeInfoUpTcMobile.do?";
	}

	@Override
	protected void onPostExecute(String s) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if ("1".equals(message)) {
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			// Only the in-memory record changes here; this class does not write the new status to
			// the database.
			recorder.status ="已上传";
		} else if ("0".equals(message)) {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		} else if ("3".equals(message)) {
			Toast.makeText(context, "上传失败,电梯编号不存在！", Toast.LENGTH_SHORT).show();
		}  else if ("6".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT).show();
		}  else if ("-1".equals(message)) {
			Toast.makeText(context, "标签核查图片可能被误删除，请重新拍照再上传！", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "上传失败,未知原因", Toast.LENGTH_SHORT).show();
		}
		// The callback receives the raw code, including "6" and "7".
		if (callBack != null) {
			callBack.update(message);
		}
	}
	
	/**
	 * Joins the nine correction fields in a fixed order with no separator; by Java string
	 * concatenation, a null field adds the text "null".
	 */
	private String getRecordStr(Verification_Task_Record record) {
		String record_str = "";
		return record_str + record.regNum_correct + record.Regist_number_correct + record.address_correct
				+ record.buildingName_correct + record.building_correct + record.unit_correct + record.useNumber_correct
				+ record.area_correct + record.eleStopFlag_correct;
	}
}
