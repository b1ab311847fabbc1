/*
 * Lets the user browse a local directory tree rooted at a fixed sdcard folder, and delete, play or
 * view what it holds. Entries come from FileManager.getFileList and are shown through a
 * DataManageAdapter in a ListView. The fields currentPath, fileList, the path TextView and the
 * adapter are shared state that every navigation step updates together: set the path, show it,
 * reload the list, hand it to the adapter, notify. Tapping a directory either opens it or, inside
 * the current device's subfolder, first asks whether to delete or browse it. Tapping a readable
 * file in that subfolder offers deletion plus playback for .264 files or viewing for images. The
 * back button and the back key both climb one level until the root, where the activity finishes.
 */
package com.renmelin.app.devicemanage.imagereplay;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.renmelin.app.utility.PrefSaver;

import h264.com.H264Android;

import java.io.File;
import java.util.ArrayList;

public class LocalFileAccessActivity extends Activity {

	/**
	 * Acquired only in onCreate and released in onPause, so it is held from creation until the
	 * first pause.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Full paths in list order; the item click listener reads fileList.get(position) directly, so
	 * this list must be the same one the adapter shows.
	 */
	private ArrayList<String> fileList;
	private DataManageAdapter dataManageAdapter;
	private ListView listView;
	private TextView textView;
	/**
	 * Root of browsing; both back handlers compare currentPath against this same literal to decide
	 * whether to finish.
	 */
	private String path = "/sdcard/sjba/本地目录";
	/**
	 * Usually the directory on screen, but after a file tap it holds that file's path until a
	 * delete moves it back to the parent.
	 */
	private String currentPath;
	private DBManager dbManager = null;
	private ProgressDialog pDialog = null;
	/**
	 * Read from preferences in onCreate; it names the device subfolder under the root, and only
	 * entries under that prefix get the action dialogs.
	 */
	private String Deviceadress ="";
	/**
	 * Codes 0, 2, 3 and 4 close the progress dialog if it is showing and show a toast. Code 1 also
	 * reloads the list for currentPath. Code 5 stores a download's completed size in the database
	 * and moves the dialog's progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "更新文件列表失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				textView.setText(currentPath);
				Log.e("currentPath", currentPath);
				fileList = FileManager.getFileList(currentPath);
				dataManageAdapter.setFileList(fileList);
				dataManageAdapter.notifyDataSetChanged();
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "更新文件列表成功！",
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "文件下载完成！",
						Toast.LENGTH_LONG).show();
				dataManageAdapter.notifyDataSetChanged();
				break;
			case 3:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "文件下载未完成，请重新选择文件进行下载！",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "设备连接失败！",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				// msg.obj must be an Integer for this cast; the bundle must carry "filepath" and
				// "updatesize".
				int max = (Integer) msg.obj;
				Bundle bundle = msg.getData();
				String filepath = bundle.getString("filepath");
				int completesize = bundle.getInt("updatesize");
				dbManager.updateFileCompleteSize(filepath, completesize);
				pDialog.setProgress(max);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_manage_activity);
		PrefSaver prefSaver = new PrefSaver(LocalFileAccessActivity.this);
		// The device subfolder is created up front, so it exists when the root is listed below.
		Deviceadress =(String) prefSaver.read("device_nowaddress", "String");
		File datareceivefile = new File("/sdcard/sjba/本地目录/" + Deviceadress);
		if (!datareceivefile.exists()) {
			File file =new File("/sdcard/sjba/本地目录/" + Deviceadress);
			file.mkdirs();
		}
		textView = (TextView) findViewById(R.id.data_manage_path_tv);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		textView.setText(path);
		currentPath = path;
		// The adapter is built from this first listing; later navigation swaps lists through
		// setFileList.
		fileList = FileManager.getFileList(currentPath);
		dataManageAdapter = new DataManageAdapter(this, fileList);
		listView = (ListView) findViewById(R.id.data_manage_path_lv);
		listView.setOnItemClickListener(new ListItemClickListener());
		listView.setAdapter(dataManageAdapter);
		dbManager = new DBManager(getBaseContext());
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A screen-dim lock keeps the screen on but dimmed while browsing; the tag is this class's
		// canonical name.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getCanonicalName());
		mWakeLock.acquire(); 
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPath.equals("/sdcard/sjba/本地目录")) {
					finish();
				} else {
					// Trims the last segment, e.g. "/sdcard/sjba/本地目录/A1/x" becomes
					// "/sdcard/sjba/本地目录/A1".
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
		// WakeLock.release throws if the lock is no longer held, which a second pause would cause
		// because acquire runs only in onCreate; the catch keeps that from ending the activity.
		try{
			mWakeLock.release();
		}
		catch(Exception e){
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
	
	
	
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Assigned before the type is known; the dialogs below act on this value when the user
			// picks an option.
			currentPath = fileList.get(position);
			File file = new File(currentPath);
			if (file.isDirectory() && file.canRead()) {
				System.out.println("currentPath "+currentPath);
				// Folders inside the current device's directory offer delete or browse
				if (currentPath.startsWith("/sdcard/sjba/本地目录/"+Deviceadress)||currentPath.equalsIgnoreCase("/sdcard/sjba/本地目录/"+Deviceadress)) {
						final AlertDialog alertDialog =new AlertDialog.Builder(LocalFileAccessActivity.this).setTitle("请选择操作")
								.setItems(new String[]{"删除文件夹","浏览"}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									switch (which) {	
									case 0:	
										    Log.e("currentpath delete", currentPath);
											// Removes the folder's contents recursively, then
											// steps currentPath up to the parent and reloads that
											// listing.
											deleteFiles(currentPath);
											int index =currentPath.lastIndexOf("/");
											currentPath =currentPath.substring(0, index);
											Log.e("currentpath", currentPath);
											textView.setText(currentPath);
											fileList =FileManager.getFileList(currentPath);
											dataManageAdapter.setFileList(fileList);
											dataManageAdapter.notifyDataSetChanged();
											
											break;
										
									case 1:
										// Browsing just lists the tapped folder, which is already
										// in currentPath.
										textView.setText(currentPath);
										Log.e("currentPath", currentPath);
										fileList = FileManager.getFileList(currentPath);
										dataManageAdapter.setFileList(fileList);
										dataManageAdapter.notifyDataSetChanged();
										break;
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
							alertDialog.show();
				}
				else {
				// Folders outside the device subfolder are opened directly, without a dialog.
				textView.setText(currentPath);
				Log.e("currentPath", currentPath);
				fileList = FileManager.getFileList(currentPath);
				dataManageAdapter.setFileList(fileList);
				dataManageAdapter.notifyDataSetChanged();
				}
			
			}
			// Files that are unreadable or outside the device subfolder get no action.
			if (file.isFile() && file.canRead()&&currentPath.startsWith("/sdcard/sjba/本地目录/"+Deviceadress)) {
				if (currentPath.endsWith(".264")) {
						final AlertDialog alertDialog =new AlertDialog.Builder(LocalFileAccessActivity.this).setTitle("请选择操作")
								.setItems(new String[]{"删除文件","播放文件"}, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									switch (which) {	
									case 0:	
										deleteFile();
											
											break;
										
									case 1:
										// A static flag on remoteMonitorActivity is set before the
										// player starts; the player receives the file path under
										// "monitorPlayPath" and the mode under "flag" with value
										// 2.
										remoteMonitorActivity.remoteMonitorFlag =1;
										Intent intent =new Intent();
										intent.setClass(LocalFileAccessActivity.this, H264Android.class);
										intent.putExtra("monitorPlayPath", currentPath);
										intent.putExtra("flag", 2);
										startActivity(intent);
										break;
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create();
							alertDialog.show();
				}
				
				else if (FileManager.IsImgFile(currentPath)) {
					final AlertDialog alertDialog =new AlertDialog.Builder(LocalFileAccessActivity.this).setTitle("请选择操作")
							.setItems(new String[]{"删除文件","浏览图片"}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								switch (which) {	
								case 0:	
										deleteFile();
										
										break;
									
								case 1:
									Intent intent =new Intent();
									// The image viewer receives the file path under the extra
									// "path".
									intent.setClass(LocalFileAccessActivity.this, zoomActivity.class);
									intent.putExtra("path", currentPath);
									startActivity(intent);
									break;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						alertDialog.show();
				}
				else {
					final AlertDialog alertDialog =new AlertDialog.Builder(LocalFileAccessActivity.this).setTitle("请选择操作")
							.setItems(new String[]{"删除文件"}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								switch (which) {	
								case 0:	
										deleteFile();
										
										break;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).create();
						alertDialog.show();
				}
	
			}
		}
	}
	
	
	
	/**
	 * Mirrors the on-screen back button; it returns false in every case, including after it has
	 * moved up a level.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPath.equals("/sdcard/sjba/本地目录")) {
				finish();
			} else {
				int index =currentPath.lastIndexOf("/");
				currentPath =currentPath.substring(0, index);
				textView.setText(currentPath);
				fileList =FileManager.getFileList(currentPath);
				dataManageAdapter.setFileList(fileList);
				dataManageAdapter.notifyDataSetChanged();
			}
		}

		return false;
	}
	/**
	 * Precondition: currentPath is the file to delete. It removes the file and its database
	 * record, then leaves currentPath on the parent directory and refreshes the list.
	 */
	private void deleteFile(){
		File file =new File(currentPath);
		file.delete();
		dbManager.deleteRemoteFile(currentPath);
		int index =currentPath.lastIndexOf("/");
		currentPath =currentPath.substring(0, index);
		textView.setText(currentPath);
		fileList =FileManager.getFileList(currentPath);
		dataManageAdapter.setFileList(fileList);
		dataManageAdapter.notifyDataSetChanged();
	}
	/**
	 * Walks depth-first, so a directory is deleted only after its children. Only plain files have
	 * database records removed. A null listing is handled like an empty directory, and a path that
	 * is neither a file nor a directory is left alone.
	 */
	private void deleteFiles(String path) {
		File file =new File(path);
		if (file.isFile()) {
			file.delete();
			dbManager.deleteRemoteFile(path);
			return;
		}
		else if (file.isDirectory()) {
			File[] files =file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i=0;i<files.length;i++) {
					String newPath= files[i].getPath();
					// Each child is passed by its full path, so nested files also have their
					// database records removed.
					deleteFiles(newPath);
				}
				file.delete();
			}
		}
	}

}
