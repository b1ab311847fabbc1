/*
 * Remote-control screen that turns keypad presses into text commands sent over a socket to the
 * notice server read from AppLocalData. onCreate shows a non-cancelable progress dialog and starts
 * RemoterThread, which connects and then polls every 30 ms for a pending command. btOnClick, on
 * the UI thread, sets cmd and then send; the worker writes the line and clears send. The worker
 * reports only through handler codes: 0 send failed, 1 sent, 2 no connection (dialog dismissed,
 * thread stopped), 3 connected (dialog dismissed).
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
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.utility.Config_URL;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SocketClient;
import com.renmelin.app.utility.SysApplication;

public class RemoterActivity extends Activity {
    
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
		// Exactly "main" selects the remoter layout; any other value selects remoter1.
		if(Config_URL.getVersionConfigProperties().getProperty("version").equals("main")){
			setContentView(R.layout.remoter);
		}else{
			setContentView(R.layout.remoter1);
		}
		
		context = this;
		back = (Button) findViewById(R.id.back);
		PrefSaver prefSaver = new PrefSaver(this);
		// deviceId is null when nothing is stored, and then the worker never writes a command.
		deviceId = (String)prefSaver.read("device_nowid", "String");
		back.setOnClickListener(listener);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("设备连接中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		remoterThread = new RemoterThread(getBaseContext());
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
		// The loop exits at its next check; the socket is closed only if the thread's constructor
		// managed to create it.
		remoterThread.setStop(true);
		if(remoterThread.socketClient!=null){
			remoterThread.socketClient.close();
		}
	}

	public void btOnClick(View view) {

		// 指令：0 关机，1开机，2取消，3呼叫中心，4SOS报警，8设置，其余为数字键

		// 响应当前各个按键
		int id = view.getId();
		Log.d("Controller", "Button Press:" + view.getId());
		// 0xff (255) is sent for any view whose id is not listed in the switch.
		int cmd = 0xff;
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
			cmd = 14;
			break;
		case R.id.set_bt:
			cmd = 8;
			break;
		case R.id.num0_bt:
			cmd = 15;
			break;
		case R.id.cancel_bt:
			cmd = 2;
			break;
		default:
			break;
		}

		// cmd is stored before send is raised so the worker reads the new code once it sees send;
		// a second press before send is cleared replaces the pending code.
		remoterThread.setCmd(cmd);
		remoterThread.setSend(true);
	}
	
	class RemoterThread extends Thread {
		private int cmd;
		private boolean isStop = false;
		private boolean send = false;
		private SocketClient socketClient;
		private Context context;
		public RemoterThread(Context context){
			this.context = context;
			LocalAddress localAddress = AppLocalData.getLocalAddress(context);
			try {
				// A missing or non-numeric port throws here and leaves socketClient null; run()
				// then posts code 2 and exits.
				int port = Integer.parseInt(localAddress.getNoticePort());
				socketClient = new SocketClient(localAddress.getNoticeServer() , port);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void run(){
			while(!isStop){
				if(socketClient!=null){
					// The connection is made lazily inside the loop; a failed attempt posts 2,
					// whose handler stops this thread.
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
						Log.e("cmd", "if成立："+String.valueOf(send));
						// 指令发送
						if (deviceId != null){
							// For example, deviceId "A1" and cmd 5 give $ftcp devConn|A1|153|5|
							// followed by CR LF.
							String cd = "$ftcp devConn|" + deviceId + "|153|" + cmd + "|\r\n";
							Log.e("cmd", cd);
					        boolean flag = socketClient.writeBytes(cd.getBytes());
					        Log.e("cmd", "cmd值："+String.valueOf(cmd));
					        Log.e("cmd", "发送状态："+String.valueOf(flag));
					        // Cleared after every attempt, success or not, so a press is written
					        // once and not retried.
					        send = false;
					        if(flag){
					        	handler.sendEmptyMessage(1);
					        }else{
					        	handler.sendEmptyMessage(0);
					        }
						}
						
					}
				}else{
					Log.e("cmd", "break:"+String.valueOf(isStop));
					isStop = true;
					Log.e("cmd", "break:"+String.valueOf(isStop));
					 handler.sendEmptyMessage(2);
				     break;
				}

			}
		}
		public void setCmd(int cmd) {
			this.cmd = cmd;
		}
		public void setSend(boolean send) {
			this.send = send;
		}
		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "命令发送失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "命令发送成功", Toast.LENGTH_SHORT).show();
			    break;
			case 2:
				// The dialog may already have been cancelled by an earlier 2 or 3, hence the
				// isShowing check.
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
