/*
 * Turns picture and alarm events into broadcasts: picture progress as a percentage, and alarms
 * with the device id, event type and saved picture paths.
 */
package com.renmelin.app.devicecom;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class GetPicCallBack {
	
	private Context context;
	
	public GetPicCallBack(Context context){
		this.context = context;
	}
	public void updatePicProgress(short seq1,short size,short def){		
		Intent intent = new Intent();
		// Treats packets as 400 bytes each. For example, seq1 2, size 100 and def 4 give 900/1600,
		// which rounds up to 57. From seq1 ≥ def-1 onward, 100 is sent.
		float progress = (float)(seq1*400+size)/(def*400);
		intent.setAction("GetPicProgress");
		if(seq1<def-1){
			intent.putExtra("completeProgress", (int)Math.ceil(progress*100));
		}else{
			intent.putExtra("completeProgress", 100);//图片完成
		}		
		context.sendBroadcast(intent);
	}
	
    public void notifyAlarm(String deviceid,String eventType,ArrayList<String> savePicList){    	
    	//通知信息
    	Intent intent=new Intent();
		intent.setAction("org.androidpn.client.SJBA_ACTION_SHOW_AlARM");
		intent.putExtra("deviceid", deviceid);
		intent.putExtra("eventType", eventType);
		intent.putStringArrayListExtra("savePicList", savePicList);
		context.sendBroadcast(intent);
    }
}
