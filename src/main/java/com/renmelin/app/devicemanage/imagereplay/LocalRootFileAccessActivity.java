/*
 * Browses the local file tree from /mnt, showing one directory's entries in a list and acting on
 * tapped files. currentPath holds the shown directory, or the tapped file while its dialog is
 * open. Every navigation step reloads fileList through FileManager.getFileList and pushes it into
 * dataManageAdapter. Tapping a readable directory descends into it. The back button and back key
 * strip the last path segment until currentPath equals the root, then finish. Tapping a readable
 * file opens a dialog whose choices depend on its type, and deletion is always offered. A
 * dim-screen wake lock is taken in onCreate and released in onPause.
 */
package com.renmelin.app.devicemanage.imagereplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.renmelin.app.adapter.DataManageAdapter;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.FileManager;

import h264.com.H264Android;

import java.io.File;
import java.util.ArrayList;

public class LocalRootFileAccessActivity extends Activity {


	private TextView textView;
	private ListView listView;
	private ArrayList<String> fileList;
	private DataManageAdapter dataManageAdapter;
	/**
	 * Root of the browse tree, set to /mnt in onCreate; back navigation stops here and finishes
	 * the activity instead of going higher.
	 */
	private String path = "";
	/**
	 * Directory currently listed, or the tapped file's path after a file tap; deleteFile and both
	 * back handlers derive the parent directory from it.
	 */
	private String currentPath;
    
	private PowerManager.WakeLock mWakeLock;
	
	private DBManager dbManager = null;
	/**
	 * Used only by the handler, which cancels it when it is showing and sets its progress in case
	 * 5.
	 */
	private ProgressDialog pDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_manage_activity);
		textView = (TextView)findViewById(R.id.data_manage_path_tv);
		ImageButton back=(ImageButton)findViewById(R.id.back);
		path = "/mnt";
		textView.setText(path);
		currentPath = path;
		fileList = FileManager.getFileList(path);
		
		dataManageAdapter = new DataManageAdapter(this,fileList);
		listView = (ListView)findViewById(R.id.data_manage_path_lv);
		listView.setOnItemClickListener(new ListItemClickListener());
		listView.setAdapter(dataManageAdapter);

		dbManager = new DBManager(getBaseContext());
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while held; it is acquired
		// once here, not again on each resume.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
		mWakeLock.acquire();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same walk-up as onKeyDown: for /mnt/sdcard/dev the last slash is at index 11,
				// giving /mnt/sdcard, then /mnt, where the next press finishes.
				if(currentPath.equals(path)){
					finish();
				}else{
					int index = currentPath.lastIndexOf("/");
					currentPath = currentPath.substring(0, index);
					textView.setText(currentPath);
					fileList = FileManager.getFileList(currentPath);
					dataManageAdapter.setFileList(fileList);
					dataManageAdapter.notifyDataSetChanged();
				}
				
			}
		});

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// release throws when the lock is no longer held, as on a later onPause after
			// resuming, because acquire runs only in onCreate; the catch keeps that exception from
			// propagating.
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(currentPath.equals(path))
			{
				finish();
				
			}else{
				
				int index = currentPath.lastIndexOf("/");
				currentPath = currentPath.substring(0, index);
				textView.setText(currentPath);
				fileList = FileManager.getFileList(currentPath);
				dataManageAdapter.setFileList(fileList);
				dataManageAdapter.notifyDataSetChanged();
			}
		}

		// Returns false for every key, including back after it has been handled here, so the event
		// is reported as not consumed.
		return false;
	}
    
	class ListItemClickListener implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			// List entries are used as full paths. currentPath is reassigned before the type
			// checks, so for a file it points at that file, which deleteFile relies on.
			currentPath = fileList.get(position);
			File file = new File(currentPath);
			
			// Unreadable directories and files fall through both checks and leave the list
			// unchanged.
			if(file.isDirectory()&&file.canRead()){
			
				textView.setText(currentPath);
				Log.e("currentPath", currentPath);
				fileList = FileManager.getFileList(currentPath);
				dataManageAdapter.setFileList(fileList);
				dataManageAdapter.notifyDataSetChanged();
			}
			
			if(file.isFile()&&file.canRead()){
				// The type is chosen by path: a .264 suffix first, then FileManager.IsImgFile,
				// otherwise delete only; in every dialog, item 0 deletes.
				if(currentPath.endsWith(".264"))
				{
					Dialog alertDialog = new AlertDialog.Builder(LocalRootFileAccessActivity.this)
					.setTitle("请选择操作")
					.setItems(new String[]{"删除文件","播放文件"},  
							new DialogInterface.OnClickListener(){
		                         public void onClick(DialogInterface dialog, int which) { 
		                        	 
		                        	 switch(which){
		                        	 
		                        	 case 0:
		                        		 deleteFile();
		                        		 break;
		                        	 case 1:
		                        		 // Sets the shared static flag on remoteMonitorActivity,
		                        		 // then launches the H264Android player with the file path
		                        		 // and a flag extra of 2.
		                        		 remoteMonitorActivity.remoteMonitorFlag=1;
		                        		 Intent intent=new Intent();
										intent.setClass(LocalRootFileAccessActivity.this,H264Android.class);
										intent.putExtra("monitorPlayPath", currentPath);
										intent.putExtra("flag", 2);
										startActivity(intent);
		                        		 break;
		                        		 
		                        	}

		                         } 
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
					})
					.create();
        alertDialog.show();   
					
					
				}else if(FileManager.IsImgFile(currentPath))
				{
					Dialog alertDialog = new AlertDialog.Builder(LocalRootFileAccessActivity.this)
					.setTitle("请选择操作")
					.setItems(new String[]{"删除文件","浏览图片"},  
							new DialogInterface.OnClickListener(){
		                         public void onClick(DialogInterface dialog, int which) { 
		                        	 
		                        	 switch(which){
		                        	 
		                        	 case 0:
		                        		 deleteFile();
		                        		 break;
		                        	 case 1:
		                        		 Intent intent=new Intent();
		                        		 // Opens zoomActivity with the image path in the path
		                        		 // extra.
		                        		 intent.setClass(LocalRootFileAccessActivity.this, zoomActivity.class);
		                        		 intent.putExtra("path", currentPath);
		                        		 startActivity(intent);
		                        	}
		                         } 
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
					})
					.create();
        alertDialog.show();   
					
					
				}
				else
				{
					Dialog alertDialog = new AlertDialog.Builder(LocalRootFileAccessActivity.this)
					.setTitle("请选择操作")
					.setItems(new String[]{"删除文件"},  
							new DialogInterface.OnClickListener(){
		                         public void onClick(DialogInterface dialog, int which) { 
		                        	 
		                        	 switch(which){
		                        	 
		                        	 case 0:
		                        		 deleteFile();
		                        		 break;
		                        	 }
		                         } 
							})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
					})
					.create();
        alertDialog.show();   
					
				
				}
				
				
			}
		}

		
		
	}

	/**
	 * Deletes the file at currentPath and removes its record through dbManager.deleteRemoteFile.
	 * It then moves currentPath to the parent directory and reloads the list. It expects
	 * currentPath to be the file tapped in onItemClick.
	 */
	private void deleteFile() {
		File file = new File(currentPath);
		file.delete();
		dbManager.deleteRemoteFile(currentPath);
		int index = currentPath.lastIndexOf("/");
		currentPath = currentPath.substring(0, index);
		textView.setText(currentPath);
		fileList = FileManager.getFileList(currentPath);
		dataManageAdapter.setFileList(fileList);
		dataManageAdapter.notifyDataSetChanged();
	}

	 /**
	  * Reacts to message codes 0 to 5. Cases 0 to 4 cancel the progress dialog if it is showing
	  * and show a status toast, and case 1 also reloads the list for currentPath. Case 5 reports
	  * download progress.
	  */
	 private Handler handler = new Handler(){
			
			public void handleMessage(Message msg){
				switch(msg.what){
				case 0:
					if(pDialog!=null){
						if(pDialog.isShowing()){
							pDialog.cancel();
						}					
					}
					Toast.makeText(getBaseContext(), "更新文件列表失败！", Toast.LENGTH_LONG).show();
					break;
				case 1:
					textView.setText(currentPath);
					Log.e("currentPath", currentPath);
					fileList = FileManager.getFileList(currentPath);
					dataManageAdapter.setFileList(fileList);
					dataManageAdapter.notifyDataSetChanged();
				
					if(pDialog!=null){
						if(pDialog.isShowing()){
							pDialog.cancel();
						}					
					}
					Toast.makeText(getBaseContext(), "更新文件列表成功！", Toast.LENGTH_LONG).show();
					break;				
				case 2:
					if(pDialog!=null){
						if(pDialog.isShowing()){
							pDialog.cancel();
						}					
					}
					Toast.makeText(getBaseContext(), "文件下载完成！", Toast.LENGTH_LONG).show();
					dataManageAdapter.notifyDataSetChanged();
					break;
				case 3:
					if(pDialog!=null){
						if(pDialog.isShowing()){
							pDialog.cancel();
						}					
					}
					Toast.makeText(getBaseContext(), "文件下载未完成，请重新选择文件进行下载！", Toast.LENGTH_LONG).show();
					break;
				case 4:
					if(pDialog!=null){
						if(pDialog.isShowing()){
							pDialog.cancel();
						}					
					}
					Toast.makeText(getBaseContext(), "设备连接失败！", Toast.LENGTH_LONG).show();
					break;
				case 5:
					// Case 5 expects an Integer progress in msg.obj and a bundle with filepath and
					// updatesize. It stores the size through dbManager and updates pDialog, which
					// must be non-null here because it is not checked.
					int size = (Integer)msg.obj;
					Bundle date = msg.getData();
					dbManager.updateFileCompleteSize(date.getString("filepath"), date.getInt("updatesize"));
					pDialog.setProgress(size);
					break;
				
				}
			}
			
		};
}
