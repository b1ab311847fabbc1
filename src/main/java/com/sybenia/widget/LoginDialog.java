/*
 * Shows a login dialog whose button reads both fields and starts LoginAsyncTask. The task closes
 * the dialog, shows a spinner and posts the credentials to a URL built from the locally stored
 * server address. It then reads the "message" field of the JSON reply. Codes "1" and "3" count as
 * success: the username and password are saved and the LoginCallBack, if set, receives the code.
 * Every other code only shows a failure toast.
 */
package com.sybenia.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.utility.PrefSaver;

import org.json.JSONObject;

public class LoginDialog {
	private Context context;
	private Dialog dialog;
	private EditText mAccount, mPwd;// 用户名输入框，密码输入框
	private String account, pwd;// 用户名，密码
	private Button btn_login, btn_close;//登录按钮,关闭按钮
	private LocalAddress address;
	private PrefSaver prefSaver;
	/**
	 * A new task is created for each click because an AsyncTask instance can be executed only
	 * once.
	 */
	private LoginAsyncTask Ltask;
	
	private String loginUrl;
	private String message;
	private LoginCallBack callBack;

	public LoginDialog(Context context) {
		super();
		this.context = context;
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		//登录对话框
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		dialog.setContentView(view);
		//本地存储
		prefSaver = new PrefSaver(context);
		// The server address is read once, when the dialog is constructed, so an address stored
		// later is used only by a new LoginDialog.
		address=AppLocalData.getLocalAddress(context);
		mAccount = (EditText) view.findViewById(R.id.login_account);
		mPwd = (EditText) view.findViewById(R.id.login_password);
		btn_login = (Button) view.findViewById(R.id.login_btn_login);
		btn_close = (Button) view.findViewById(R.id.login_close_button);
		//设置关闭按钮可见
		btn_close.setVisibility(View.VISIBLE);
		// 点击关闭按钮关闭登录对话框
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// 登录按钮
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				account = mAccount.getText().toString();
				pwd = mPwd.getText().toString();
				Ltask = new LoginAsyncTask();
				Ltask.execute(new String[] { account, pwd });
			}
		});
	}

	/**
	 * 显示登录对话框
	 */
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	/**
	 * 设置监听器
	 */
	public void setLoginCallBack(LoginCallBack callBack){
		this.callBack=callBack;
	}
	/** 登录异步任务 */
	private class LoginAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		public LoginAsyncTask() {
			// 初始化各个效果
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("请耐心等候。。。");
			progressDialog.setTitle("温馨提示，正在登陆");
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听到返回按钮点击事件
						// Returning false lets the spinner's default back-key handling continue
						// after the task is cancelled.
						LoginAsyncTask.this.cancel(true);
					}
					return false;
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			// "4" stays in place when the request or parsing fails, and onPostExecute shows it as
			// a network failure; the outer field carries the code, not the returned value.
			message = "4";
			String result = MyHttpUtil.Login(loginUrl, params[0], params[1]);
			// 解析返回的结果
			try {
				JSONObject jsonObject = new JSONObject(result);
				message = jsonObject.getString("message");
			} catch (Exception e) {
			}
			return message;
		}
		@Override
		protected void onPreExecute() {
			// 显示进度框
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			// 隐藏对话框
			if (dialog != null) {
				// The login dialog closes before the request, and the failure paths do not reopen
				// it.
				dialog.dismiss();
			}
			// Built on the UI thread before doInBackground reads loginUrl, from the address loaded
			// in initView.
			loginUrl="http://"+address.getLabelServer()+":"+address.getLabelPort()+"/twoCodemobileweb/tcnblogin.do?";
		}
		@Override
		protected void onPostExecute(String result) {
			// 隐藏提示框
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Both "3" and "1" are handled as success and passed unchanged to the callback.
			if ("3".equals(message)) {
				Toast.makeText(context, "登录成功", 0).show();
				doSuccess(message);
			} else if ("2".equals(message)) {
				Toast.makeText(context, "密码不正确!", 0).show();
				doFail();
			}else if("1".equals(message)){
				Toast.makeText(context, "登录成功", 0).show();
				doSuccess(message);
			}else if("0".equals(message)){
				Toast.makeText(context, "用户名不存在或者无效!", 0).show();
				doFail();
			}
			else {
				Toast.makeText(context, "登陆失败，请检查网络连接!", 0).show();
				doFail();
			}
		}
		/**登录成功*/
		private void doSuccess(String msg) {
			// Saves the account and pwd values captured when the button was clicked, not the
			// fields' current text.
			prefSaver.write("username", account, "String");
			prefSaver.write("password", pwd, "String");
			if(callBack!=null)callBack.call(msg);
		}
		/**登录失败*/
		private void doFail(){
			
		}
	}
}
