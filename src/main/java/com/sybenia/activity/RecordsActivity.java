/*
 * Shows record history screens as tabs, choosing them from the "version" and "companyType" extras
 * sent by the caller. The scan history tab is always added first; the others follow in a fixed
 * order: operation history for main3 with companyType "0", operation check for main1, install
 * history for main3 or main5, install check history for main6, verification for main5 and
 * evaluation for main3. The "tab" extra picks the tab shown first, 0 by default.
 */
package com.sybenia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.pelvitra.app.R;

public class RecordsActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		setContentView(R.layout.records_activity);
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;
		Resources res = getResources();
		
		// 设置Tab标签的打开的指定页
		int openSet = getIntent().getIntExtra("tab", 0);
		// Both may be null when the caller sends no extras; every equals check then fails, leaving
		// only the scan history tab.
		String version=getIntent().getStringExtra("version");
		String companyType=getIntent().getStringExtra("companyType");
		/*
		 * 初始化Tab标签集合
		 */
		// 扫描历史标签的设置
		intent = new Intent().setClass(this, HistoryActivity.class);
		// Only the first tab gets version forwarded; the other tab activities receive no extras.
		intent.putExtra("version", version);
		spec = tabHost.newTabSpec("scanhistory");
		spec.setIndicator("", res.getDrawable(R.drawable.scanhistoty_bg));
		spec.setContent(intent);
		tabHost.addTab(spec);

		// 运维标签的设置
		if("main3".equals(version)&&"0".equals(companyType)){
			intent = new Intent().setClass(this, OperationHistoryActivity.class);
			spec = tabHost.newTabSpec("operahistory");
			spec.setIndicator("", res.getDrawable(R.drawable.operhistoty_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}
		
		if("main1".equals(version)){
			intent = new Intent().setClass(this, OperationCheckActivity.class);
			spec = tabHost.newTabSpec("operacheck");
			spec.setIndicator("", res.getDrawable(R.drawable.operacheck_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}

		// 标签标签的设置
		if("main3".equals(version)||"main5".equals(version)){
			intent = new Intent().setClass(this, InstallHistoryActivity.class);
			spec = tabHost.newTabSpec("install");
			spec.setIndicator("", res.getDrawable(R.drawable.install_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}

		if("main6".equals(version)){
			intent = new Intent().setClass(this, InstallCheckHistoryActivity.class);
			// The "install" tag is reused here, but main6 never also adds the main3/main5 install
			// tab, so tags stay unique within one version.
			spec = tabHost.newTabSpec("install");
			spec.setIndicator("", res.getDrawable(R.drawable.install_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}
		
		if("main5".equals(version)){
			intent = new Intent().setClass(this, VerificationHistoryActivity.class);
			spec = tabHost.newTabSpec("verification");
			spec.setIndicator("", res.getDrawable(R.drawable.verification_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		  
		}
		
		// 评价标签的设置
		if("main3".equals(version)){
			intent = new Intent().setClass(this, EvaluateHistoryActivity.class);
			spec = tabHost.newTabSpec("evaluate");
			spec.setIndicator("", res.getDrawable(R.drawable.evaluate_bg));
			spec.setContent(intent);
			tabHost.addTab(spec);
		}

		// The index counts only the tabs actually added: for main6 there are two tabs, so "tab" =
		// 1 opens install check history.
		tabHost.setCurrentTab(openSet);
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
}
