/*
 * Lets the user type a six-character code and checks it against the label server on a background
 * thread. If the code is accepted, it is recorded as a scan and its details are opened. The check
 * URL is built once from the stored local address. A valid code is stored under the URL "ZYT0000"
 * plus the code. If an existing record is found for it, only its time is refreshed; otherwise a
 * new record is inserted. The network call runs off the main thread. Its result is handled through
 * runOnUiThread because that step writes the database, shows toasts and starts an activity.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.ScanRecord;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.MyHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 输入编号界面
 *
 */
public class InputCodeActivity extends Activity {
	
	private Button back_bt;//取消按钮
	private Button confirm_bt;//确定按钮
	private EditText edit_code;//编号输入框
	private DBManager dbManager;
	private String existURL;//编号校验地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_code);
		
		LocalAddress address = AppLocalData.getLocalAddress(InputCodeActivity.this);
		// The host and port come from the locally saved address; the path is fixed.
		existURL = "http://" + address.getLabelServer() + ":" + address.getLabelPort()
		+ "/twoCodemobileweb/sjba/tcIsValidMobile.do?";
		
		dbManager = new DBManager(this);
		back_bt = (Button)findViewById(R.id.input__back);
		confirm_bt = (Button)findViewById(R.id.confirm);
		edit_code = (EditText)findViewById(R.id.edit_code);
		
		confirm_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Input must be exactly six characters; anything else shows a toast and nothing is
				// sent.
				if(edit_code.getText().toString().equals("") || edit_code.getText().toString().length() != 6){
					Toast.makeText(InputCodeActivity.this, "请输入正确编号", Toast.LENGTH_SHORT).show();
				}
				else{
					// The text is captured once as a final value so the worker thread uses what
					// was typed at the moment of the tap.
					final String edit_str = edit_code.getText().toString();
					new Thread() {
						public void run() {
							final String result = MyHttpUtil.IsExistCode(existURL, edit_str);
							runOnUiThread(new Runnable() {
								public void run() {
									// A null result or "0" is treated as "code does not exist";
									// any other reply is accepted.
									if(result != null && !"0".equals(result)){
										ScanRecord scanRecord = new ScanRecord();
										scanRecord.time = getTime();
										// Example: code "123456" becomes "ZYT0000123456". This
										// 13-character form makes HistoryActivity open it in
										// ScanDetailsActivity.
										scanRecord.urlString = "ZYT0000" + edit_str;
										scanRecord.title = edit_str;
						
										// A return of -1 means no stored record matches; any other
										// value is the id of the record whose time is refreshed
										// instead of adding a duplicate.
										int id = dbManager.queryScanRecordsByUrl(CheckFormat.getCode(edit_str));
										if (id != -1) {
											scanRecord.id = id;
											dbManager.modifyScanRecordTime(scanRecord);
										} else {
											dbManager.insertScanRecord(scanRecord);
										}
						
										Intent intent = new Intent();
										intent.setClass(InputCodeActivity.this, ScanDetailsActivity.class);
										intent.putExtra("urlString", scanRecord.urlString.trim());
										intent.putExtra("title", scanRecord.title);
										startActivity(intent);
										// The input screen closes after the detail screen starts.
										finish();
									}
									else{
										Toast.makeText(InputCodeActivity.this, "编号不存在", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}.start();
				}
			}
		});
		
		back_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}
	
	/**
	 * 监听菜单按钮
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The menu key is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
        	return true;
        } else {
        	return super.onKeyDown(keyCode, event);  
		}
    }
	
	/**
	 * 获取时间
	 */
	private String getTime(){
		// Times have minute precision with no seconds, so two entries in the same minute get the
		// same string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		String time = formatter.format(curDate);   
        return time;
	}
}
