/*
 * Shows the log file DtbaLog.txt from external storage. A background thread reads the file into
 * logString or noFileString. It then sends a message code to the handler, which picks the text to
 * show on the UI thread. The static saveLog appends this session's login and exit lines to the
 * same file when the system exits. Because the fields are written before each message is sent, the
 * handler sees them set.
 */
package com.renmelin.app.utility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.SjbaActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogActivity extends Activity
{
	private TextView logTextView;
	private File file;
	private FileInputStream inputStream;
	private ByteArrayOutputStream outputStream ;
	private String text1 = "您正在查看系统日志：\n";
	/**
	 * Captured once when the activity is constructed, not when a message is handled.
	 */
	private String text2 = SjbaActivity.logLogin;
	private String text3 = "\n更过信息将在下一次进入系统时显示！\n";
	private String logString;
	private String notConnection;
	private String noFileString = "";
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.log);
		logTextView = (TextView) findViewById(R.id.logtext);
		readLogThread.start();
	}
	/**
	 * A Thread starts only once; each new activity instance gets its own.
	 */
	Thread readLogThread = new Thread(new Runnable() 
	{
		
		@Override
		public void run() 
		{
			outputStream  = new ByteArrayOutputStream();
			file = new File(Environment.getExternalStorageDirectory(), "DtbaLog.txt");
			// With storage neither mounted nor read-only mounted, no message is sent and the view
			// keeps its layout text.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				try 
				{
					// an oversized log is discarded and only the login info is shown
					if (file.length() > 20480) 
					{
						// Once the delete succeeds, opening the file throws FileNotFoundException.
						// Message 2 then follows, and its text replaces that of message 0; for
						// example, a file of 20481 bytes ends in message 2.
						file.delete();
						handler.sendEmptyMessage(0);
					}
					inputStream = new FileInputStream(file);
					int length = -1;
		
					byte[] buffer = new byte[1024]; 
					while ((length = inputStream.read(buffer)) != -1) 
					{ 
						outputStream.write(buffer, 0, length); 
					}
					// Decodes the bytes with the platform default charset.
					logString = outputStream.toString();
					handler.sendEmptyMessage(1);
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					noFileString = "\n日志文件未创建，本次信息将在系统退出时保存\n";
					handler.sendEmptyMessage(2);
				} catch (IOException e) 
				{
					e.printStackTrace();
				}finally
				{
					if (inputStream != null) 
					{
						try 
						{
							inputStream.close();
						} catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	});
	public Handler handler = new Handler() 
	{
		@SuppressWarnings("deprecation")
		@Override 
		public void handleMessage(Message msg) 
		{
			
			// Codes: 0 for a log over 20480 bytes, 1 for the file contents, 2 when the file could
			// not be opened.
			switch (msg.what) 
			{
			
			case 0:
			{
				logTextView.setText(text1 + text2 + text3);
				break;
			}
			case 1:
			{
				if (notConnection != null) 
				{
					logTextView.setText(logString + notConnection);
				}else
				{
					logTextView.setText(logString);
				}
				break;
			}
			case 2:
			{
				logTextView.setText(text1 + text2 + noFileString);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 系统退出时把本次的登录和退出信息追加到日志文件
	 */
	public static void saveLog()
	{
		try
		{
			// The second argument opens the file in append mode and creates it if absent. A null
			// logLogin contributes nothing, and each entry ends with a blank line.
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "DtbaLog.txt"), true);
			String login = SjbaActivity.logLogin == null ? "" : SjbaActivity.logLogin + "\n";
			out.write((login + SjbaActivity.logExit + "\n\n").getBytes());
			out.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // finish is followed by the default back handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   finish();
	}
	   return super.onKeyDown(keyCode, event);
   }

}
