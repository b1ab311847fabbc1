/*
 * Menu screen that sends the alarm, statistics and alert-sound buttons to their own screens.
 * onCreate wires four views to this activity as click listener, and onClick sets the Intent's
 * target class from the tapped view's id before starting it.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.remotemanage.AlarmInfoActivity;
import com.renmelin.app.devicemanage.remotemanage.StatManageActivity;
import com.renmelin.app.utility.SysApplication;

/**
 * 远程管理：当前设备的报警信息、人数统计和报警提示音设置。
 */
public class remoteManageActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.remotemanage_menu);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.manage_alarm).setOnClickListener(this);
		findViewById(R.id.manage_stat).setOnClickListener(this);
		findViewById(R.id.manage_alert).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.manage_alarm:
			intent.setClass(this, AlarmInfoActivity.class);
			break;
		case R.id.manage_stat:
			intent.setClass(this, StatManageActivity.class);
			break;
		case R.id.manage_alert:
			intent.setClass(this, AlertSetActivity.class);
			break;
		// Back and any id not listed finish the screen and return early, so startActivity only
		// runs with a target class set.
		default:
			finish();
			return;
		}
		startActivity(intent);
	}
}
