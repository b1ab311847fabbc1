/*
 * Displays a scanned string from the "result" extra and picks an icon for it: the item icon when
 * it contains "ZYT" and passes CheckFormat.isFormat, the URL icon when isLegalUrl matches, and the
 * text icon otherwise. Rescan and back both just finish, returning to the activity that started
 * this one. The history button opens HistoryActivity with no version extra.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.util.CheckFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanCrcActivity extends Activity {

	private TextView scanresult_tv;
	private Button rescan_bt;
	private Button back_bt;
	private Button history_bt;
	private ImageView imageView;
	private String urlString = "";

	private boolean scanResultEnable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scancrc_activity);

		scanresult_tv = (TextView) findViewById(R.id.scanresult_tv);
		rescan_bt = (Button) findViewById(R.id.scanresult_rescan_bt);
		back_bt = (Button) findViewById(R.id.scanresult_back_bt);
		history_bt = (Button) findViewById(R.id.scanresult_history_bt);
		imageView = (ImageView) findViewById(R.id.scanresult_icon);
 
		// 获取扫描的信息
		urlString = this.getIntent().getStringExtra("result");
		scanresult_tv.setText(urlString);
		// The item check runs before the URL check, so a string that passes both gets the item
		// icon.
		if (urlString.indexOf("ZYT") != -1 && CheckFormat.isFormat(urlString)) {
			imageView.setBackgroundResource(R.drawable.item_icon);
		} else if (isLegalUrl(urlString)) {
			imageView.setBackgroundResource(R.drawable.url_icon);
		} else {
			imageView.setBackgroundResource(R.drawable.text_icon);
		}
		// The rescan button is shown only when the caller passes scanResultEnable true; it
		// defaults to hidden.
		scanResultEnable = this.getIntent().getBooleanExtra("scanResultEnable",
				false);
		if (!scanResultEnable) {
			rescan_bt.setVisibility(View.GONE);
		}
		// 注册“重新扫描”按钮的监听器
		rescan_bt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanCrcActivity.this.finish();
			}
		});
		// 注册“返回”按钮的监听器
		back_bt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanCrcActivity.this.finish();
			}
		});
		// 注册“扫描历史”按钮的监听器
		history_bt.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanCrcActivity.this, HistoryActivity.class);
				ScanCrcActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * onKeyDown(int keyCode, KeyEvent event)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断url是否合法
	 * 
	 * @param urlString
	 * @return
	 */
	public boolean isLegalUrl(String urlString) {
		String regEx = "((http|https|ftp)\\://){1}[a-zA-Z0-9//.//,//?//'//+//&//%//://$//=//~//_//-//@]+";
		// The pattern is compiled anew on each call.
		Pattern patt = Pattern.compile(regEx);
		Matcher matcher = patt.matcher(urlString);
		return matcher.matches();
	}

}
