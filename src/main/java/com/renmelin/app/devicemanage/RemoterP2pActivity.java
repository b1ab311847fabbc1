/*
 * Remote-control screen that sends keypad commands to a device through P2pCom over a SocketClient
 * whose address is picked from per-device settings. onCreate reads deviceId and then builds
 * RemoterThread, whose constructor calls initSocket on the UI thread to choose between the saved
 * home and remote addresses. The thread then connects and polls every 30 ms for a command raised
 * by btOnClick. Results reach the UI only through handler codes 0 to 3, and onDestroy stops the
 * loop and closes the socket.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.renmelin.app.devicecom.P2pCom;
import com.renmelin.app.devicecom.WifiUtil;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SocketClient;
import com.renmelin.app.utility.SysApplication;

/**
 * 
 * 摇控器
 *
 */
public class RemoterP2pActivity extends Activity {
    
	private Button back;
	private String deviceId;
	private Context context;
	private ProgressDialog progressDialog;
	private RemoterThread remoterThread;
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.remoter);
		context = this;
		back = (Button) findViewById(R.id.back);
		PrefSaver prefSaver = new PrefSaver(this);
		deviceId = (String)prefSaver.read("device_nowid", "String");
		back.setOnClickListener(listener);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("设备连接中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// This must follow the deviceId read above, because initSocket builds its preference keys
		// from the deviceId field, for example "A1_home_addr".
		remoterThread = new RemoterThread(getBaseContext(),deviceId);
		remoterThread.start();
	}
	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		remoterThread.setStop(true);
		if(remoterThread.socketClient!=null){
			remoterThread.socketClient.close();
		}
	}

	/**
	 * 按键指令
	 * @param view
	 */
	public void btOnClick(View view) {

		// 指令：0 关机，1开机，2取消，3呼叫中心，4SOS报警，8设置，其余为数字键

		// 响应当前各个按键
		int id = view.getId();
		Log.d("Controller", "Button Press:" + view.getId());
		// -1 is passed to sendControl for any view id not listed.
		byte cmd = -1;
		switch (id) {
		case R.id.shutdown_bt:
			cmd = 0;
			break;
		case R.id.m_bt:
			cmd = 3;
			break;
		case R.id.s_bt:
			cmd = 1;
			break;
		case R.id.sos_bt:
			cmd = 4;
			break;
		case R.id.num3_bt:
			cmd = 7;
			break;
		case R.id.num2_bt:
			cmd = 6;
			break;
		case R.id.num1_bt:
			cmd = 5;
			break;
		case R.id.num5_bt:
			cmd = 10;
			break;
		case R.id.num4_bt:
			cmd = 9;
			break;
		case R.id.num6_bt:
			cmd = 11;
			break;
		case R.id.num7_bt:
			cmd = 12;
			break;
		case R.id.num8_bt:
			cmd = 13;
			break;
		case R.id.num9_bt:
			// Here num9 maps to 15 and num0 maps to 14, the reverse of the codes RemoterActivity
			// uses for those two keys.
			cmd = 15;
			break;
		case R.id.set_bt:
			cmd = 8;
			break;
		case R.id.num0_bt:
			cmd = 14;
			break;
		case R.id.cancel_bt:
			cmd = 2;
			break;
		default:
			break;
		}

		// A second press before the worker clears send overwrites the pending code.
		remoterThread.setCmd(cmd);
		remoterThread.setSend(true);
	}
	
	class RemoterThread extends Thread {
		private byte cmd;
		private boolean isStop = false;
		private boolean send = false;
		private SocketClient socketClient;
		private Context context;
		private P2pCom devicecom;
		public RemoterThread(Context context,String Deviceid){
			this.context = context;
			PrefSaver prefSaver = new PrefSaver(context);
			socketClient = initSocket(prefSaver);
	        // P2pCom receives this SocketClient and the device id; sendControl is called only
	        // after the loop has checked the connection.
	        devicecom = new P2pCom(socketClient,Deviceid);
		}
		public void run(){
			while(!isStop){
				if(socketClient!=null){
					if(!socketClient.connected){
							if(!socketClient.connect()){
								handler.sendEmptyMessage(2);
							}else{
								handler.sendEmptyMessage(3);
							}
						
					}
					if(!send){
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}else{
						// 指令发送
						if (deviceId != null){
					        boolean flag = devicecom.sendControl(cmd);
					        // Cleared after every attempt, so a failed command is reported once
					        // with code 0 and is not retried.
					        send = false;
					        if(flag){
					        	handler.sendEmptyMessage(1);
					        }else{
					        	handler.sendEmptyMessage(0);
					        }
						}
					}
				}else{
					isStop = true;
					 handler.sendEmptyMessage(2);
				     break;
				}

			}
		}
		public void setCmd(byte cmd) {
			this.cmd = cmd;
		}
		public void setSend(boolean send) {
			this.send = send;
		}
		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}
	}
	//获取按键socket
	private SocketClient initSocket(PrefSaver prefSaver){
		// All five settings come from keys prefixed with deviceId; the strings are trimmed before
		// use, and the port must parse as an int.
		String home_adress = (String) prefSaver.read(deviceId+"_home_addr", "StringIp");
		home_adress = home_adress.trim();
		String remote_adress = (String) prefSaver.read(deviceId+"_remote_addr", "StringIp");
		remote_adress = remote_adress.trim();
		String ssid = (String) prefSaver.read(deviceId+"_ssid", "String");
		ssid = ssid.trim();
		int port =Integer.parseInt((String) prefSaver.read(deviceId+"_port_addr", "StringPort"));
		String adress = null;
		String wifimode = (String) prefSaver.read(deviceId+"_wifi_mode", "StringMode");
		// AP mode uses the home address without checking the Wi-Fi state.
		if(wifimode.equals("AP")){
			adress = home_adress;
		}else{
			WifiUtil wifiUtil = new WifiUtil(this);
			if(wifiUtil.isOpenWifi()){
				int mask = wifiUtil.getMask();
				// An empty home address, or one WifiUtil.checkIP rejects, falls back to the remote
				// address even when Wi-Fi is on.
				if(home_adress.equals("")||!WifiUtil.checkIP(home_adress)){
					adress = remote_adress;
				}else{
					String wifiid = wifiUtil.getSSID().replace("\"", "");
					// The home address is chosen only when isInRange accepts it against the
					// phone's IP and mask and the current SSID, with its quotes removed, equals
					// the saved one; if either test fails, the remote address is used.
					if(WifiUtil.isInRange(home_adress, wifiUtil.getIP(), mask)&& wifiid.equals(ssid)){
						adress = home_adress;
					}else{
						adress = remote_adress;
					}
				}
			}else{
				adress = remote_adress;
			}
		}
		return new SocketClient(adress,port);
		
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "命令发送失败，请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(context, "命令发送成功", Toast.LENGTH_SHORT).show();
			    break;
			case 2:
				// Code 2 is also posted by a failed connect in run(), so the stop flag set here
				// ends the loop after that attempt.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.cancel();
				}
				remoterThread.setStop(true);
				Toast.makeText(context, "网络异常，设备连接失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.cancel();
				}
				Toast.makeText(context, "设备连接成功", Toast.LENGTH_SHORT).show();
			    break;
			default:
				break;
			}
		}
	};

}
