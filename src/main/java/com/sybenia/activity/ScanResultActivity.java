/*
 * Shows the raw text of a scan and sorts it for display. A "ZYT" string that passes CheckFormat
 * gets the item icon, a string with an http, https or ftp prefix gets the URL icon, and anything
 * else gets the text icon. The open button is hidden for text that is not a URL; otherwise it
 * hands the string to the system through an ACTION_VIEW intent. The copy button puts the trimmed
 * text on the clipboard.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppContext;
import com.sybenia.util.CheckFormat;

public class ScanResultActivity extends Activity {

	private TextView scanresult_tv;
	private Button accessUrlButton, copyButton, back_bt, history_bt;
	private ImageView imageView;

	private String urlString = "";
	private DBManager dbManager;
	private boolean scanResultEnable = false;
	private String visibility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanresult_activity);

		scanresult_tv = (TextView) findViewById(R.id.scanresult_tv);
		accessUrlButton = (Button) findViewById(R.id.scanresult_viewurl_bt);
		copyButton = (Button) findViewById(R.id.scanresult_copy_bt);
		back_bt = (Button) findViewById(R.id.scanresult_back_bt);
		history_bt = (Button) findViewById(R.id.scanresult_history_bt);
		imageView = (ImageView) findViewById(R.id.scanresult_icon);
		dbManager = new DBManager(getApplicationContext());

		urlString = getIntent().getStringExtra("result");
		scanresult_tv.setText(urlString);

		// The history button is hidden only when the application-wide visibility value equals
		// exactly "invisiable".
		visibility = ((AppContext)getApplication()).visibility;
		if(visibility.equals("invisiable")){
			history_bt.setVisibility(View.GONE);
		}
		// The item check comes first, so a ZYT string that passes CheckFormat and also starts with
		// "http:" gets the item icon, not the URL icon.
		if (urlString.indexOf("ZYT") != -1 && CheckFormat.isFormat(urlString)) {
			imageView.setBackgroundResource(R.drawable.item_icon);
		} else {
			if (isLegalUrl(urlString)) {
				imageView.setBackgroundResource(R.drawable.url_icon);
			} else {
				imageView.setBackgroundResource(R.drawable.text_icon);
			}
		}

		if (!isLegalUrl(urlString)) {
			accessUrlButton.setVisibility(View.GONE);
		}

		accessUrlButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The check is repeated at click time, even though the button is already hidden
				// for text that is not a URL.
				if (!isLegalUrl(urlString)) {
					Toast.makeText(ScanResultActivity.this, "不是合法的地址",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(urlString);
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
		copyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Trimming affects only the copied text; the displayed text and urlString keep any
				// surrounding whitespace.
				cmb.setText(urlString.trim());
				Toast.makeText(ScanResultActivity.this, "已复制到粘贴板",
						Toast.LENGTH_SHORT).show();
			}
		});

		back_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ScanResultActivity.this.finish();
			}
		});

		history_bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ScanResultActivity.this, HistoryActivity.class);
				startActivity(intent);
				// 实现一个activity到另一个的跳转
			}
		});

	}

	/**
	 * This method is for checking whether the given url is legal
	 */
	public boolean isLegalUrl(String url) {
		boolean isLegal = false;
		if (url.startsWith("http:") || url.startsWith("https:")
				|| url.startsWith("ftp:")) {
			isLegal = true;
		}
		return isLegal;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) { // 屏蔽菜单键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
