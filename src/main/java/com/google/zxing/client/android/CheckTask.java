/*
 * Timer task that, when fired, shows an inspection-success toast, then opens RecordsActivity with
 * tab, version and company-type extras and finishes the given activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sybenia.activity.RecordsActivity;

import java.util.TimerTask;

/**
 * 定时巡检任务
 * 
 */
class CheckTask extends TimerTask {

	private Activity activity;
	private String version;

	public CheckTask(Context context, Activity activity,String version) {
		super();
		this.activity = activity;
		this.version=version;
	}

	@Override
	public void run() {
		// run executes on the Timer's background thread, so the toast is posted to the UI thread.
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Toast.makeText(activity,"巡检成功",Toast.LENGTH_SHORT).show();
			}
		});
        Intent intent2 = new Intent();  
        intent2.setClass(activity, RecordsActivity.class);

		// Version "main3" opens tab 2; any other value, null included, opens tab 1.
		if("main3".equals(version)){
			intent2.putExtra("tab",2);
		}else{
			intent2.putExtra("tab",1);
		}
		intent2.putExtra("version",version);
		// companyType comes from the androidpn_client preferences and defaults to "0" when unset.
		intent2.putExtra("companyType",activity.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).getString("companyType", "0"));
        activity.startActivity(intent2);  
        activity.finish();  
	}

}
