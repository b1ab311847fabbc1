/*
 * Shows the stored server hosts and ports and four option flags for editing, taken from
 * AppLocalData's LocalAddress and LocalCheck objects. The fields and check boxes are filled in
 * onCreate. The OK button copies every field back into those same objects, saves them through
 * AppLocalData and closes the screen. The back button closes without saving. The activity
 * registers with SysApplication so that exit() can finish it.
 */
package com.renmelin.app.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;

public class ServersSetActivity extends Activity {
	private EditText labelServer_et,labelPort_et,serviceServer_et,servicePort_et,deviceServer_et,devicePort_et,mediaPort_et,mediaServer_et,noticePort_et,noticeServer_et;
	private ImageButton ok,back;
	private CheckBox cb,cb_alarm,cb_update,cb_secret;
	private LocalAddress address;
	private LocalCheck check;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets SysApplication.exit and goToFirstActivity finish this screen along
		// with the others.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.serverset);
		//得到传过来的值
		String version=getIntent().getStringExtra("version");
		
		labelServer_et=(EditText)findViewById(R.id.labelserver_et);   
		labelPort_et=(EditText)findViewById(R.id.labelport_et);
		serviceServer_et=(EditText)findViewById(R.id.serviceserver_et);
		servicePort_et=(EditText)findViewById(R.id.serviceport_et);
		deviceServer_et=(EditText)findViewById(R.id.deviceserver_et);
		devicePort_et=(EditText)findViewById(R.id.deviceport_et);
		mediaServer_et=(EditText)findViewById(R.id.mediaserver_et);
		mediaPort_et=(EditText)findViewById(R.id.mediaport_et);
		noticeServer_et=(EditText)findViewById(R.id.noticeserver_et);
		noticePort_et=(EditText)findViewById(R.id.noticeport_et);
		ok=(ImageButton)findViewById(R.id.ok);
		back=(ImageButton)findViewById(R.id.back);
		cb=(CheckBox)findViewById(R.id.cb);
		cb_alarm=(CheckBox)findViewById(R.id.cb_alarm);
		cb_update=(CheckBox)findViewById(R.id.cb_update);
		cb_secret=(CheckBox)findViewById(R.id.cb_secret);
		
		// These objects are loaded once, and the OK handler later edits and saves the same
		// instances.
		address=AppLocalData.getLocalAddress(this);
		check=AppLocalData.getLocalCheck(this);
		//给控件赋值
		labelServer_et.setText(address.getLabelServer());
		labelPort_et.setText(address.getLabelPort());
		serviceServer_et.setText(address.getServiceServer());
		servicePort_et.setText(address.getServicePort());
		deviceServer_et.setText(address.getDeviceServer());
		devicePort_et.setText(address.getDevicePort());
		mediaServer_et.setText(address.getMediaServer());
		mediaPort_et.setText(address.getMediaPort());
		noticeServer_et.setText(address.getNoticeServer());
		noticePort_et.setText(address.getNoticePort());
		cb.setChecked(check.isSystem());
		cb_alarm.setChecked(check.isAlarm());
		cb_update.setChecked(check.isUpdate());
		cb_secret.setChecked(check.isSecret());
		
		//版本为main时隐藏这两个选项
		if(version.equals("main")){
			// The "version" extra must be present, since equals is called on it. When it is
			// "main", these two boxes are hidden, but OK still saves their state, which stays at
			// the loaded values because the user cannot change them.
			cb.setVisibility(View.GONE);
			cb_alarm.setVisibility(View.GONE);
		}
		
		// The listeners are field initializers, so they already exist by the time onCreate
		// attaches them.
		ok.setOnClickListener(listener1);
		back.setOnClickListener(listener2);
	}
	// 保存按钮
	private View.OnClickListener listener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Address and flags are saved independently, so a missing LocalAddress does not stop
			// the flags from being saved.
			if (address != null) {
				address.setLabelServer(labelServer_et.getText().toString());
				address.setLabelPort(labelPort_et.getText().toString());
				address.setServiceServer(serviceServer_et.getText().toString());
				address.setServicePort(servicePort_et.getText().toString());
				address.setDeviceServer(deviceServer_et.getText().toString());
				address.setDevicePort(devicePort_et.getText().toString());
				address.setMediaServer(mediaServer_et.getText().toString());
				address.setMediaPort(mediaPort_et.getText().toString());
				address.setNoticeServer(noticeServer_et.getText().toString());
				address.setNoticePort(noticePort_et.getText().toString());
				AppLocalData.setLocalAddress(ServersSetActivity.this, address);
			}
			if (check != null) {
				// Every box is read, including the ones hidden in "main" mode, and their unchanged
				// loaded values are written back.
				check.setAlarm(cb_alarm.isChecked());
				check.setSystem(cb.isChecked());
				check.setUpdate(cb_update.isChecked());
				check.setSecret(cb_secret.isChecked());
				AppLocalData.setLocalCheck(ServersSetActivity.this, check);
			}
			// The screen closes only after both saves have been issued.
			finish();
		}
	};
	// 返回按钮
	private View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing without copying the fields discards any edits.
			finish();
		}
	};

}
