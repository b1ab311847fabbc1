/*
 * Sends remote commands to a device on a background thread. The constructor opens a P2P socket for
 * the device id. run keeps the socket connected and, each time setSend(true) is called, sends
 * either the report text or the volume settings. Outcomes go to a Handler bound to the
 * constructing thread's looper, which shows toasts. Set the payload with setReport or setVolume
 * before calling setSend; the loop runs until setStop(true).
 */
package com.renmelin.app.devicecom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renmelin.app.utility.SocketClient;

public class RemoteCmdThread extends Thread{
	private final Context context;
	private SocketClient socketClient;
	private P2pCom devicecom;
	private boolean isStop=false;
	private boolean send=false;
	//1为音量设置，2为音量播报
	private int cmdtype;
	private int volumeNumber;
	private int voiceType;
	private int volumeSpeed;
	private String reportContext;
	
	public RemoteCmdThread(Context context,String Deviceid,int cmdtype){
		this.context=context;
		this.cmdtype=cmdtype;
		socketClient=SocketClient.initP2pSocket(context, Deviceid);
		devicecom = new P2pCom(socketClient, Deviceid);
	}
	
	public void run(){
		boolean iUpload=false;
		while(!isStop){
			if (socketClient == null) {
				isStop=true;
				handler.sendEmptyMessage(2);
				break;
			}
			// A reconnect is tried on every pass while disconnected. Failure posts 2, and the
			// handler then stops the loop; success posts 3.
			if(socketClient.connected==false){
				if(!socketClient.connect()){
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(3);
				}	
			}
			// While there is nothing to send, the thread sleeps 30 ms per pass.
			if(send==false){
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}	
				
			if(cmdtype==2)
				iUpload = devicecom.sendVolumeReport(reportContext);
			else if(cmdtype==1)
				iUpload = devicecom.sendVolumeSet(this.volumeNumber,this.voiceType,this.volumeSpeed);
			
			// Clearing send means each setSend(true) produces exactly one send attempt.
			send = false;			
			if (iUpload==true) {
				handler.sendEmptyMessage(1);	
			} else {
				handler.sendEmptyMessage(0);
			}			
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){						
		public void handleMessage(Message msg){	
			
			// 0 and 1 report a failed or successful send, 2 a failed connection (the loop is also
			// stopped), and 3 a successful connection.
			switch (msg.what) {					
				case 0:
					Toast.makeText(context, "\u935b\u6212\u62a4\u9359\u6226\ufffd\u4f78\u3051\u7490\ufffd", Toast.LENGTH_LONG).show();				
					break;
				case 1:
					Toast.makeText(context, "\u935b\u6212\u62a4\u9359\u6226\ufffd\u4f79\u579a\u9354\ufffd", Toast.LENGTH_SHORT).show();				
					break;
				case 2:
					setStop(true);
					Toast.makeText(context, "\u7481\u60e7\ue62c\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(context, "\u7481\u60e7\ue62c\u6769\u70b4\u5e34\u93b4\u612c\u59db", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	public void setReport(String context){
		this.reportContext=context;
	}
	

	public void setVolume(int VolumeNumber,int VoiceType,int VolumeSpeed){
		this.volumeNumber=VolumeNumber;
		this.voiceType=VoiceType;
		this.volumeSpeed=VolumeSpeed;
	}
	
	public void setSend(boolean flag){
		send=flag;
	}
	
	public void setStop(boolean isCancel){
		this.isStop=isCancel;
	}
}
