/*
 * Runs the screen that pulls pictures or video from a remote device and browses what has been
 * saved. onCreate builds the server URLs from the stored local address, reads per-device settings
 * (keys end in "_" plus deviceId), opens a local socket when that device is set for local links,
 * and loads the saved history. The capture button branches on the stored choice. For "图像" it
 * either runs Picpick_serviceTask or starts a local GetPicThread with a progress dialog. For "视频"
 * it runs the task with the video-time value, and any other choice opens an H264 player activity.
 * Broadcasts from the download are turned into handler messages 1–4; at 100% progress the handler
 * appends the saved path to the history and rebuilds the gallery. History lives in the "settings"
 * SharedPreferences as a count plus one key per index, and the gallery shows at most 8 entries,
 * newest first.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicecom.GetPicThread;
import com.renmelin.app.devicecom.NetManager;
import com.renmelin.app.devicemanage.remotemonitor.ImageAdapter;
import com.renmelin.app.devicemanage.remotemonitor.Picpick_serviceTask;
import com.renmelin.app.devicemanage.remotemonitor.SetPick_Activity;
import com.renmelin.app.devicemanage.remotemonitor.videoPlayActivity;
import com.renmelin.app.devicemanage.remotemonitor.zoom.Monitor_zoomActivity;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SocketClient;
import com.renmelin.app.utility.SysApplication;

import h264.com.H264Android;
import h264.com.H264AndroidP2p;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Many fields are public static so the static upDatList and the ItemClickListener can reach the
 * gallery, context and lists without an instance; they hold whichever instance ran onCreate last.
 */
public class remoteMonitorActivity extends Activity {
	private ImageButton pick_pic;
	private ImageButton pick_set;
	private ImageButton pick_back;
	private ImageButton pick_exit;
	public static Gallery gallery;
	public static ImageView mImageView;
	public static ImageAdapter myadapter;
	/**
	 * Set to this activity in onCreate; upDatList builds its adapter with it, so upDatList needs
	 * onCreate to have run first.
	 */
	public static Context context;
	/**
	 * Set true by upDatList and false by onResume.
	 */
	public static boolean updateFlagString=true;
	public static int curposition=0;
	/**
	 * Gates the zoom screen when the image is tapped; loaded from per-device prefs and set true
	 * after a local download reaches 100%.
	 */
	public static boolean flag=false;
	public static boolean flag2=false;
	/**
	 * 1 after a .jpg from the gallery is shown in mImageView, 0 after an .flv is opened; only 1
	 * lets a tap on the image open the zoom screen.
	 */
	public int pictureFlag=0;
	private TextView title;
	private String account = null;
	private String cameraIndex = "2";
	/**
	 * Overwritten on each capture click from prefs, or set to "1" when the stored value is the
	 * empty string.
	 */
	public static String picNumber = "3";
	public static String picNumberVideo = "7";
	private String choice_pic_video = "2";
	private String deviceId = null;
	private ProgressDialog pDialog;
	public static String pid = null;
	public PrefSaver prefSaver;
	/**
	 * Full saved history in stored order, oldest first; the handler appends new downloads here
	 * before saving.
	 */
	public static List<String> historyPictureItems;
	
	/**
	 * Up to 8 history entries, newest first, filled by loadArray2; it backs the gallery adapter,
	 * so click positions index into it.
	 */
	public static List<String> historyPictureItems2;
	private GetPicThread thread;
	private NetManager netM;
	private SocketClient socketClient;
	PowerManager.WakeLock mWakeLock;

	/**
	 * Set to 1 when a non-jpg, non-flv history entry is opened in H264Android.
	 */
	public static int remoteMonitorFlag = 0;

	// 服务器地址:端口
	private static String DNS_URL;
	/**
	 * Passed as the third argument to every Picpick_serviceTask call.
	 */
	private String opt = "3";

	// 将IP和端口拼成访问地址
	public static String RemoteMonitor_GET_IMAGES_URL;
	public static String RemoteMonitor_GET_PARAMS_URL;
	public static String RemoteMonitor_GET_VIDEO_URL;
	public static String RemoteMonitor_CHECK_INFO_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.remotemonitor);
		// Keeps the screen bright while this activity lives; the lock is released in onDestroy
		// only if still held.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this
				.getClass().getCanonicalName());
		mWakeLock.acquire();

		netM = new NetManager(this);
		LocalAddress address = AppLocalData.getLocalAddress(this);
		DNS_URL = address.getDeviceServer() + ":" + address.getDevicePort();
		RemoteMonitor_GET_IMAGES_URL = "http://" + DNS_URL
				+ "/czbamobileweb/servlet/alarmImage.jpg";
		RemoteMonitor_GET_PARAMS_URL = "http://" + DNS_URL
				+ "/czbamobileweb/sjba/loadPicInfoMobile.do";
		RemoteMonitor_GET_VIDEO_URL = "http://" + DNS_URL
				+ "/czbamobileweb/sjba/loadViedoInfosMobile.do";
		RemoteMonitor_CHECK_INFO_URL = "http://" + DNS_URL
				+ "/czbamobileweb/sjba/loadInfosIsReadyMobile.do";

		context = remoteMonitorActivity.this;

		Log.i("图片监控界面运行", "*********************************************");
		System.out.println("图片监控界面运行*********************************************");

		mImageView = (ImageView) findViewById(R.id.picnull_imageview);

		pick_pic = (ImageButton) findViewById(R.id.pick_pic);
		pick_set = (ImageButton) findViewById(R.id.pick_set);
		pick_back = (ImageButton) findViewById(R.id.pick_back);
		pick_exit = (ImageButton) findViewById(R.id.pick_exit);
		gallery = (Gallery) findViewById(R.id.gallery);
		title = (TextView) findViewById(R.id.textView1);

		prefSaver = new PrefSaver(this);
		title.setText((String) prefSaver.read("device_nowaddress", "String"));
		account = (String) prefSaver.read("username", "String");
		deviceId = (String) prefSaver.read("device_nowid", "String");

		// 是否是本地链接
		Boolean net_on = (Boolean) prefSaver.read(deviceId + "_net_on",
				"Boolean");
		// The local socket is opened only for devices flagged for local links; otherwise
		// socketClient stays null, which onDestroy checks before closing.
		if (net_on) {
			// 本地做链接
			socketClient = SocketClient.initP2pSocket(this, deviceId);
		}

		pid = (String) prefSaver.read("remoteMonitorActivity_pid" + "_"
				+ deviceId, "String");

		cameraIndex = (String) prefSaver.read("remoteMonitorActivity_cameraIndex"
				+ "_" + deviceId, "String");

		choice_pic_video = (String) prefSaver.read(
				"remoteMonitorActivity_choice_pic_video" + "_" + deviceId,
				"String");
		Log.i("choice_pic_video", choice_pic_video);

		flag = (Boolean) prefSaver.read("remoteMonitorActivity_flag" + "_"
				+ deviceId, "Boolean");
		flag2 = (Boolean) prefSaver.read("remoteMonitorActivity_flag2" + "_"
				+ deviceId, "Boolean");
		// The lists must exist before loading, because loadArray and loadArray2 clear and refill
		// the list passed in rather than returning a new one.
		historyPictureItems = new ArrayList<String>();
		Log.e("list", "onCreate begin");
		loadArray(this, historyPictureItems);
		historyPictureItems2 = new ArrayList<String>();
		loadArray2(this, historyPictureItems2);

		// Re-reads every setting on each click, so values changed since onCreate (for example
		// through the settings screen opened by pick_set) take effect without recreating the
		// activity.
		pick_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrefSaver prefSaver = new PrefSaver(remoteMonitorActivity.this);
				pid = (String) prefSaver.read("remoteMonitorActivity_pid" + "_"
						+ deviceId, "String");
				account = (String) prefSaver.read("username", "String");
				deviceId = (String) prefSaver.read("device_nowid", "String");
				cameraIndex = (String) prefSaver.read("remoteMonitorActivity_cameraIndex"
						+ "_" + deviceId, "String");

				// An empty stored count falls back to one picture.
				if ("".equals((String) prefSaver.read("remoteMonitorActivity_picNumber"
						+ "_" + deviceId, "String"))) {
					picNumber = "1";
				} else {
					picNumber = (String) prefSaver.read(
							"remoteMonitorActivity_picNumber" + "_" + deviceId,
							"String");
				}

				choice_pic_video = (String) prefSaver.read(
						"remoteMonitorActivity_choice_pic_video" + "_"
								+ deviceId, "String");
				
				picNumberVideo=(String) prefSaver.read(
						"remoteMonitorActivity_video_time" + "_"
								+ deviceId, "String");
				Log.e("picNumberVideo", picNumberVideo);
				
				Picpick_serviceTask task = new Picpick_serviceTask(
						remoteMonitorActivity.this, remoteMonitorActivity.this);
				Log.i("account", account);
				Log.i("deviceId", deviceId);
				Log.i(" opt", opt);
				Log.i("cameraIndex", cameraIndex);
				Log.i("picNumber", picNumber);
				Log.e("choice_pic_video", choice_pic_video);
				// The stored choice string selects the path: "图像" fetches pictures, "视频" fetches
				// video, anything else opens a live H264 player.
				if ("图像".equals(choice_pic_video)) {
					// 是否是本地链接
					boolean net_on = (Boolean) prefSaver.read(deviceId
							+ "_net_on", "Boolean");

					// 如果不是本地链接，就走主控
					if (!net_on == true) {
						// Arguments go in a fixed order: account, device id, opt, camera index,
						// count, and the choice string.
						task.execute(account, deviceId, opt, cameraIndex, picNumber,
								choice_pic_video);
					}
					// 本地链接
					else {
							// Downloads into /sdcard/sjba/<deviceId>/ over the socket opened in
							// onCreate; progress and results come back as broadcasts caught by
							// receiver.
							thread = new GetPicThread(getBaseContext(),
									"/sdcard/sjba/" + deviceId + "/", deviceId,
									socketClient);
							thread.start();
							pDialog = new ProgressDialog(
									remoteMonitorActivity.this);
							pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pDialog.setTitle("下载进度");
							pDialog.setIcon(android.R.drawable.ic_dialog_alert);
							pDialog.setMessage("数据下载进度条");
							// Cancelling clears the thread's success flag, sets its stop flag,
							// interrupts it and nulls the field. A later 100% progress message
							// then skips the gallery update.
							pDialog.setButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (thread != null) {
										thread.interrupt();
										thread.iSuccess = false;
										thread.stopReceiveData = true;
										thread.interrupt();
										thread = null;
									}
								}
							});
							pDialog.setMax(100);
							pDialog.show();

						// Starts at 20, the same floor the handler applies to incoming progress
						// values.
						pDialog.setProgress(20);
					}

				} else if ("视频".equals(choice_pic_video)) {
					// Video uses the stored video-time value in place of the picture count.
					task.execute(account, deviceId, opt, cameraIndex,
							picNumberVideo, choice_pic_video);

				} else {

					boolean net_on = (Boolean) prefSaver.read(deviceId
							+ "_net_on", "Boolean");
					Log.e("net_on", String.valueOf(net_on));

					// Warns when the connection is on mobile data, before starting the live
					// stream.
					if (netM.isMobileState()) {
						Toast.makeText(remoteMonitorActivity.this,
								"温馨提示，数据流量已打开",
								Toast.LENGTH_SHORT).show();
					}
					// 走主控
					if (net_on == false) {
						startActivity(new Intent(remoteMonitorActivity.this,
								H264Android.class));

					} else {
						// 走本地
						startActivity(new Intent(remoteMonitorActivity.this,
								H264AndroidP2p.class));
					}

				}
			}
		});
		pick_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newintent = new Intent();
				newintent.setClass(remoteMonitorActivity.this,
						SetPick_Activity.class);
				startActivity(newintent);
			}
		});
		pick_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		pick_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(remoteMonitorActivity.this)
						.setTitle("提示")
						.setMessage("确定退出吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										SysApplication.getInstance().exit();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		gallery.setOnItemClickListener(new ItemClickListener());
		mImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The zoom screen opens only after a .jpg has been shown and flag is true;
				// otherwise a toast says nothing was fetched.
				if (pictureFlag == 1) {
					if (flag) {
						Log.i("提图后的pid", pid);
						Intent newintent = new Intent();
						newintent.setClass(remoteMonitorActivity.this,
								Monitor_zoomActivity.class);
						startActivity(newintent);
					} else {
						Log.i("提图后的pid", pid);
						Toast.makeText(remoteMonitorActivity.this, "未提取数据点击无效",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Registered at the end of onCreate and unregistered in onDestroy, so the receiver lives
		// as long as the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Pic_Success"); // 信息获取成功
		filter.addAction("Pic_Fail"); // 信息获取失败
		filter.addAction("GetPicProgress"); // 信息获取进度
		filter.addAction("Net_DISCONNECT"); // 数据链接异常
		registerReceiver(receiver, filter);

	}

	/**
	 * Turns each download broadcast into a handler message so UI work runs on the handler's
	 * thread. The codes are Pic_Success 1, Pic_Fail 2, GetPicProgress 3 (carrying the
	 * "completeProgress" extra, default 0) and Net_DISCONNECT 4.
	 */
	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Pic_Success")) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			if (intent.getAction().equals("Pic_Fail")) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);

			}
			if (intent.getAction().equals("GetPicProgress")) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = intent.getIntExtra("completeProgress", 0);
				handler.sendMessage(msg);
			}
			if (intent.getAction().equals("Net_DISCONNECT")) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}

		}

	};

	/**
	 * Cases 1, 2 and 4 close the progress dialog if it is showing and show a toast. Case 0 is not
	 * sent by receiver.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(getBaseContext(), "没有开启网络！",
						Toast.LENGTH_LONG).show();
				break;
			}
			case 1: {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "成功获取图像",
						Toast.LENGTH_LONG).show();
				break;
			}
			case 2: {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "提取图像失败！",
						Toast.LENGTH_LONG).show();
				break;
			}
			case 3: {
				// Values below the floor are raised to it: 5 becomes 20, and 100 also finalizes
				// the download.
				int progress = (Integer) msg.obj;
				if (progress <= 20)
					progress = 20;
				pDialog.setProgress(progress);
				if (progress == 100) {
					// thread may already be null when the download was cancelled before the final
					// progress broadcast arrived.
					if (thread != null && thread.savePath != null) {
						// 刷新相册
						historyPictureItems.add(thread.savePath);
						saveArray(historyPictureItems);
						historyPictureItems2 = new ArrayList<String>();
						loadArray2(remoteMonitorActivity.this,
								historyPictureItems2);
						ImageAdapter myadapter = new ImageAdapter(
								remoteMonitorActivity.this,
								historyPictureItems2);
						gallery.setAdapter(myadapter);
						// Enables the zoom screen for taps on the image.
						flag = true;
					}
					pDialog.cancel();
					Toast.makeText(getBaseContext(), "成功获取图像",
							Toast.LENGTH_LONG).show();
				}
			}
				break;
			case 4: {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.cancel();
				}
				Toast.makeText(getBaseContext(), "连接设备失败！",
						Toast.LENGTH_LONG).show();
				break;
			}
			}
		};
	};

	/**
	 * The position refers to historyPictureItems2, the list the current adapter was built from.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("list", "list大小：" + historyPictureItems2.size());
			Log.e("list", "点击位置：" + position);
			File file = new File(historyPictureItems2.get(position));
			Log.e("file", file.getName());
			// 显示照片
			if (file.getName().endsWith(".jpg")) {
				Bitmap bitmap = BitmapFactory.decodeFile(historyPictureItems2
						.get(position));
				mImageView.setImageBitmap(bitmap);
				curposition = position;
				pictureFlag = 1;

			}
			// 播放FLV
			else if (file.getName().endsWith(".flv")) {
				Intent intent = new Intent();
				intent.setClass(remoteMonitorActivity.this,
						videoPlayActivity.class);
				intent.putExtra("playPath", historyPictureItems2.get(position));
				startActivity(intent);
				pictureFlag = 0;

			}
			// 播放H264
			else {
				Intent intent = new Intent();
				intent.setClass(remoteMonitorActivity.this, H264Android.class);
				intent.putExtra("monitorPlayPath", historyPictureItems2.get(position));
				startActivity(intent);
				remoteMonitorFlag = 1;
			}
		}
	}

	/**
	 * Reorders the given list in place to newest first, keeping at most 8, and rebinds the
	 * gallery. Example: [a,b,c] becomes [c,b,a]; 10 entries keep the last 8 reversed. A null or
	 * empty list is left alone and the gallery is not touched.
	 */
	public static void upDatList(List<String> historyPictureItems) {
		List<String> tmpList = new ArrayList<String>();
		if (historyPictureItems != null && historyPictureItems.size() > 0) {
			for (String it : historyPictureItems) {
				tmpList.add(it);
			}
			historyPictureItems.clear();
			if (tmpList.size() > 8) {
				for (int i = 0; i < 8; ++i) {
					historyPictureItems
							.add(tmpList.get(tmpList.size() - 1 - i));
				}
			} else {
				for (int i = 0; i < tmpList.size(); ++i) {
					historyPictureItems
							.add(tmpList.get(tmpList.size() - 1 - i));
				}
			}
			myadapter = new ImageAdapter(context, historyPictureItems);
			gallery.setAdapter(myadapter);
			updateFlagString = true;
		}
	}

	/**
	 * Reloads both lists from prefs and rebuilds the adapter, so entries saved while another
	 * screen was in front show up on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		PrefSaver prefSaver = new PrefSaver(this);
		choice_pic_video = (String) prefSaver.read(
				"remoteMonitorActivity_choice_pic_video" + "_" + deviceId,
				"String");
		Log.e("list", "onResume---begin");
		loadArray(this, historyPictureItems);
		Log.e("list", "after List");
		Log.e("list", "historyPictureItems2加载前：" + historyPictureItems2.size());
		loadArray2(this, historyPictureItems2);
		Log.e("list", "historyPictureItems2加载后：" + historyPictureItems2.size());
		for (String s : historyPictureItems) {
			System.out.println("s:" + s + "-----");
		}
		myadapter = new ImageAdapter(remoteMonitorActivity.this,
				historyPictureItems2);
		gallery.setAdapter(myadapter);
		gallery.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.VISIBLE);
		updateFlagString = false;
	}

	/**
	 * Stores the count under deviceId+"historyNumber_" and each entry under that key plus its
	 * index. Keys above the new count are not removed, but load methods read only up to the count.
	 * commit writes synchronously and returns whether it succeeded.
	 */
	boolean saveArray(List<String> array) {
		SharedPreferences sp = getSharedPreferences("settings", 0);
		SharedPreferences.Editor mEdit1 = sp.edit();
		mEdit1.putInt(deviceId + "historyNumber_" /* 键 */, array.size());

		for (int i = 0; i < array.size(); i++) {
			mEdit1.remove(deviceId + "historyNumber_" + i);
			mEdit1.putString(deviceId + "historyNumber_" + i, array.get(i)
					.toString());
		}
		return mEdit1.commit();
	}

	/**
	 * Rebuilds the full history in stored order, oldest first; an index whose key is absent reads
	 * as the default "".
	 */
	public void loadArray(Context mContext, List<String> array) {
		SharedPreferences sp = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		array.clear();
		int size = sp.getInt(deviceId + "historyNumber_" /* 键 */, 0);
		Log.e("list", " loadArray---size---" + size);
		for (int i = 0; i < size; i++) {
			Log.e("list",
					" loadArray---" + i + "--"
							+ sp.getString(deviceId + "historyNumber_" + i, ""));
			array.add(sp.getString(deviceId + "historyNumber_" + i, ""));
		}
	}

	/**
	 * Reads from the highest index downward and stops after 8. Size 3 gives indices 2,1,0; size 12
	 * gives 11 down to 4.
	 */
	public void loadArray2(Context mContext, List<String> array) {
		SharedPreferences sp = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		array.clear();
		int size = sp.getInt(deviceId + "historyNumber_" /* 键 */, 0);
		Log.e("list", "loadArray2---size---" + size);
		if (size > 8) {
			for (int i = 0; i < 8; i++) {
				Log.e("list",
						" loadArray2---" + i
								+ "--"
								+ sp.getString(deviceId + "historyNumber_"
										+ (size - 1 - i), ""));
				array.add(sp.getString(deviceId + "historyNumber_"
						+ (size - 1 - i), ""));
			}
		} else {
			for (int i = 0; i < size; i++) {
				Log.e("list",
						" loadArray2---" + i
								+ "--"
								+ sp.getString(deviceId + "historyNumber_"
										+ (size - 1 - i), ""));
				array.add(sp.getString(deviceId + "historyNumber_"
						+ (size - 1 - i), ""));
			}
		}
	}

	/**
	 * While the download dialog is showing, Back stops the thread and closes the dialog (only if
	 * the thread is still set), then returns without calling super. Otherwise the key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pDialog != null && pDialog.isShowing()) {
				if (thread != null) {
					thread.interrupt();
					thread.iSuccess = false;
					thread.stopReceiveData = true;
					thread.interrupt();
					thread = null;
					pDialog.cancel();
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.e("auto quit", "TMD auto quti");
		if (socketClient != null) {
			socketClient.close();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
