/*
 * Menu screen that sends each of three buttons to its own screen and closes itself on back.
 * onCreate makes this activity the click listener for all four views, and onClick builds one
 * Intent whose target class depends on the tapped view's id, then starts it.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.messagereport.Report_voicesetActivity;
import com.renmelin.app.devicemanage.messagereport.screenReportActivity;
import com.renmelin.app.devicemanage.messagereport.soundReportActivity;
import com.renmelin.app.utility.SysApplication;

/**
 * 信息报告：当前设备的屏幕显示、语音播报和语音设置。
 */
public class messageReportActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.messagereport_menu);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.report_screen).setOnClickListener(this);
		findViewById(R.id.report_sound).setOnClickListener(this);
		findViewById(R.id.report_voiceset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.report_screen:
			intent.setClass(this, screenReportActivity.class);
			break;
		case R.id.report_sound:
			intent.setClass(this, soundReportActivity.class);
			break;
		case R.id.report_voiceset:
			intent.setClass(this, Report_voicesetActivity.class);
			break;
		// Any other id, including back, finishes the screen and returns before startActivity, so
		// the empty Intent is not launched.
		default:
			finish();
			return;
		}
		startActivity(intent);
	}
}
