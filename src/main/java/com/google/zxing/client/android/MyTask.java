/*
 * Timer task that, when fired, starts the given activity class with the scan result and image path
 * as extras, then finishes the supplied activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sybenia.activity.OperationActivity;

import java.util.TimerTask;

/**
 * 定时任务
 * 
 * 
 */
class MyTask extends TimerTask {

	private Context context;
	private Activity activity;
	private String result;
	private String imgpath;
	private Class<OperationActivity> toClass;

	public MyTask(Context context, Class<OperationActivity> toClass,
			String result, String imgpath, Activity activity) {
		super();
		this.context = context;
		this.toClass = toClass;
		this.result = result;
		this.imgpath = imgpath;
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent scanIntent = new Intent();
		scanIntent.setClass(context, toClass);
		scanIntent.putExtra("urlString", result);
		// The same result string fills both urlString and endUrlString.
		scanIntent.putExtra("endUrlString", result);
		scanIntent.putExtra("imgPath", imgpath);
		// threedscanning is always sent as "0".
		scanIntent.putExtra("threedscanning", "0");
		context.startActivity(scanIntent);
		activity.finish();
	}

}
