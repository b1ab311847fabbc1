/*
 * Shows the post-login menu for the user in the "username" extra. Each button is handled in
 * `onClick` by view id. Device monitoring is disabled when the index extra is "uncheck". A pending
 * authority refresh, flagged by `SjbaActivity.getAuthority`, runs once here. Changing the password
 * goes through a dialog that starts `PasswordModifyTask`. Exiting clears the login flag, records
 * an exit line for the log and closes the application through `SysApplication`.
 */
package com.renmelin.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.activity.QRcodeActivity;
import com.renmelin.app.utility.GetAuthorityTask;
import com.renmelin.app.utility.LogActivity;
import com.renmelin.app.utility.PasswordModifyTask;
import com.renmelin.app.utility.SysApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登录后的功能选择：设备监控（设备列表）或二维码标签，另有系统日志、修改密码和退出。
 * extras: index（"uncheck"表示登录的是二维码服务器，没有设备账号）、username。
 */
public class FunChoiceActivity extends Activity implements View.OnClickListener {

	private String index;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so `SysApplication.exit()` can close this activity along with the others.
		SysApplication.getInstance().addActivity(this);
		// Must come before `setContentView`, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.funchoice);

		Intent intent = getIntent();
		index = intent.getStringExtra("index");
		username = intent.getStringExtra("username");
		((TextView) findViewById(R.id.funchoice_user)).setText("用户：" + username);

		View device = findViewById(R.id.funchoice_device);
		// A null index leaves the button enabled; only "uncheck" disables it.
		device.setEnabled(!"uncheck".equals(index));
		device.setOnClickListener(this);
		findViewById(R.id.funchoice_qrcode).setOnClickListener(this);
		findViewById(R.id.funchoice_log).setOnClickListener(this);
		findViewById(R.id.funchoice_password).setOnClickListener(this);
		findViewById(R.id.funchoice_exit).setOnClickListener(this);

		// 登录回复要求更新权限时，从设备服务器取该账号的权限
		if (SjbaActivity.getAuthority) {
			// The flag is cleared before the task starts, so recreating this activity does not
			// fetch again.
			SjbaActivity.getAuthority = false;
			new GetAuthorityTask(this).execute(username);
		}
	}

	@Override
	public void onClick(View v) {
		// One intent serves every button; the password and exit cases never use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.funchoice_device:
			intent.setClass(this, deviceIdActivity.class);
			intent.putExtra("username", username);
			startActivity(intent);
			break;
		case R.id.funchoice_qrcode:
			intent.setClass(this, QRcodeActivity.class);
			startActivity(intent);
			break;
		case R.id.funchoice_log:
			intent.setClass(this, LogActivity.class);
			startActivity(intent);
			break;
		case R.id.funchoice_password:
			modifyPassword();
			break;
		case R.id.funchoice_exit:
			exit();
			break;
		}
	}

	private void modifyPassword() {
		final View view = LayoutInflater.from(this).inflate(R.layout.funchoice_password, null);
		new AlertDialog.Builder(this).setTitle("修改密码").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String oldPassword = ((EditText) view.findViewById(R.id.funchoice_oldpwd)).getText().toString();
						String newPassword = ((EditText) view.findViewById(R.id.funchoice_newpwd)).getText().toString();
						// Both passwords are passed exactly as typed, including empty strings; no
						// local check is made.
						new PasswordModifyTask(FunChoiceActivity.this, username, oldPassword, newPassword).execute();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 退出系统：loginFlag记为0，下次启动时登录界面清除保存的账号和设置
	 */
	private void exit() {
		new AlertDialog.Builder(this).setTitle("退出").setMessage("确定要退出系统吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Mode 0 is `MODE_PRIVATE`; commit writes synchronously before the app
						// closes.
						SharedPreferences.Editor editor = getSharedPreferences("settings", 0).edit();
						editor.putInt("loginFlag", 0);
						editor.commit();
						String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
						// The line is the time, a newline, then the user name with the exit text;
						// it is assigned before `LogActivity.saveLog` runs.
						SjbaActivity.logExit = time + "\n" + username + "   ：   退出系统";
						LogActivity.saveLog();
						SysApplication.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}
}
