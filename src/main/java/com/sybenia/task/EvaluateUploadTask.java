/*
 * Sends the process remark of one evaluation record to the server for the logged-in user and
 * reports the outcome as a string code. The constructor takes the server address and the record,
 * and onPreExecute shows a spinner and builds the URL. doInBackground reads the user id and makes
 * the upload call. onPostExecute hides the spinner, shows a toast for the code, marks the record
 * uploaded on success and passes the code to the optional callback.
 */
package com.sybenia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.entity.EvaluateRecord;
import com.sybenia.util.MyHttpUtil;

/**
 * 类描述：上传单条评价信息
 **/
public class EvaluateUploadTask extends AsyncTask<String, Void, String> {
	// 上下文信息
	private Context context;
	private ProgressDialog progressDialog;
	private String message = "";
	private String ip;
	private String port;
	private String baseUrl;
	private EvaluateRecord recorder;

	// 回调接口
	private UpdateEvaluateCallBack callBack;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文信息
	 * @param inip
	 *            服务端ip
	 * @param inport
	 *            服务端端口
	 * @param inrecorder
	 *            待上传的评价记录
	 */
	public EvaluateUploadTask(Context context, String inip, String inport,
			EvaluateRecord inrecorder) {
		super();
		this.context = context;
		this.ip = inip;
		this.port = inport;
		this.recorder = inrecorder;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		// Pressing back asks the task to cancel; returning false lets the dialog handle the key
		// too.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					EvaluateUploadTask.this.cancel(true);
				}
				return false;
			}
		});
	}

	public void setUpdateEvaluateCallBack(UpdateEvaluateCallBack incall) {
		callBack = incall;
	}

	// 在doInBackground 执行完成后被调用
	protected void onPostExecute(String result) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// 如果返回结果为1则为上传成功，否则为失败
		if ("1".equals(message)) {
			Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
			// Status 2 is set on the same record object the caller passed in, so the caller sees
			// the change without reloading it.
			recorder.Status = 2;
		} else if ("0".equals(message)) {
			Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
		} else if ("6".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, "上传失败,未知原因", Toast.LENGTH_SHORT).show();
		}

		if (callBack != null) {
			// The callback receives the raw code, so it can tell success from each kind of
			// failure.
			callBack.update(message);
		}
	}

	// 执行后台任务前被调用
	protected void onPreExecute() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		// The URL is built here on the UI thread, before doInBackground uses it.
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/updateRemarkByidMobile.do?";
	}

	/**
	 * doInBackground(Params...) 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。 此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
	 * 在执行过程中可以调用 publishProgress(Progress...)来更新任务的进度。
	 **/
	protected String doInBackground(String... userid) {
		// Both branches below overwrite this value.
		message = "7";
		String userId = context.getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE).getString("userId", "");
		// An empty id, which is also the default when no userId is stored, skips the network call
		// and yields 6.
		if ("".equals(userId)) {
			message = "6";
		} else {
			message = MyHttpUtil.uploadEvaluateRecord(baseUrl, userId,
					"" + recorder.pid, recorder.process_remark);
		}
		return message;
	}
}
