/*
 * Shows one alarm push. initData loads the Push_Alarm either from a stored PushMessage found by
 * the "id" extra or by parsing the "message" extra, then fills the code, time and address views
 * and loads the alarm picture. When the stored extra has no image path, the picture is fetched
 * from the label server and saved locally, and its path is written back into the message's extra.
 * Otherwise the saved file is loaded. Both back paths run checkData, which marks an unread message
 * read and posts a MessageEvent on AppBus. onNewIntent reruns initData for a new alarm.
 */
package com.android.jpush.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jpush.entity.PushMessage;
import com.android.jpush.entity.Push_Alarm;
import com.android.jpush.entity.Push_Extra;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.MessageEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.PicHelper;
import com.renmelin.app.devicemanage.remotemanage.MessageUploadTask;

import java.io.File;

@SuppressLint("SimpleDateFormat")
public class Noti_AlarmActivity extends Activity {
	private Button alarm_back;
	private TextView alarm_code, alarm_time, alarm_address;
	private ImageView pic_imageview;
	private PushMessage push;
	private Push_Alarm alarm;
	/**
	 * These start as "" so the views show empty text when no alarm is parsed.
	 */
	private String notification = "", pid = "", uid = "", did = "",
			fix_Addr = "", starttime = "", time = "", url = "";
	private int id, screenWidth, screenHegiht;
	private DBManager db;
	private Push_Extra extra;
	private LocalAddress address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifaction_alarm);
		alarm_code = (TextView) findViewById(R.id.alarm_code);
		alarm_time = (TextView) findViewById(R.id.alarm_time);
		alarm_address = (TextView) findViewById(R.id.alarm_address);
		pic_imageview = (ImageView) findViewById(R.id.pic_imageview);
		address = AppLocalData.getLocalAddress(this);
		db = new DBManager(this);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// showBitmap uses the screen size to fit the picture within three quarters of the screen.
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels;
		// Runs after the views, address and db are set, because initData uses all of them.
		initData(getIntent());
		alarm_back = (Button) findViewById(R.id.alarm_back);
		alarm_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkData();
				finish();
			}
		});
	}

	private void initData(Intent intent) {
		notification = intent.getStringExtra("message");
		id = intent.getIntExtra("id", 0);
		// These are reset on every intent so onNewIntent does not carry over the previous alarm.
		push = null;
		alarm = null;
		extra = null;
		// A positive id means the message is already stored. Otherwise the raw JSON is parsed and
		// the stored copy is looked up by send time and pid.
		if (id > 0) {
			push = new DBManager(this).queryPushMessageByID(id + "");
			if (push != null) {
				alarm = PushMessage.AlarmFromJson(push.getMessage());
				extra = PushMessage.ExtraFromJson(push.getExtra());
			}
		} else {
			alarm = PushMessage.AlarmFromJson(notification);
			if (alarm != null) {
				PushMessage newPush = db.queryPushMessageByStr(
						alarm.getSendTime(), alarm.getPid());
				if (newPush != null && push != null
						&& newPush.getId() == push.getId())
					return;
				// push may stay null when no row matches; saveBitmapToFile then skips saving, and
				// checkData retries the lookup.
				push = newPush;
			}
		}
		if (alarm != null) {
			pid = alarm.getPid();
			fix_Addr = alarm.getFix_Addr();
			did = alarm.getDevice_id();
			time = alarm.getSendTime();
			starttime = alarm.getWarn_Timer();
		}

		alarm_time.setText(starttime);
		alarm_code.setText(did);
		alarm_address.setText(fix_Addr);
		// Clears the previous picture before the asynchronous load.
		pic_imageview.setImageBitmap(null);
		if (extra == null || extra.getAlarmImgPath() == null
				|| "".equals(extra.getAlarmImgPath())) {
			// no cached image yet: fetch it from the server and keep a local copy
			if (starttime != null && starttime.length() > 3)
				starttime = starttime.substring(0, starttime.length() - 3);
			// When starttime is longer than three characters, its last three are cut off first (a
			// 19-character value keeps 16). The query carries the device id and that shortened
			// time.
			url = "http://"
					+ address.getLabelServer()
					+ ":"
					+ address.getLabelPort()
					+ "/twoCodemobileweb/servlet/ywImage.jpg?registNumber="
					+ did + "&startTime=" + starttime;
			// The bitmap is saved before display, so the stored extra gets its local path and the
			// next open takes the cached branch.
			Glide.with(this).load(url).asBitmap()
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap,
								GlideAnimation<? super Bitmap> arg1) {
							if (bitmap != null) {
								saveBitmapToFile(bitmap);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showBitmap(bitmap);
									}
								});
							}
						}
					});
		} else {
			// The image is loaded from the stored local path, and nothing is saved again.
			Glide.with(this).load(extra.getAlarmImgPath()).asBitmap()
					.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap,
								GlideAnimation<? super Bitmap> arg1) {
							if (bitmap != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showBitmap(bitmap);
									}
								});
							}
						}
					});
		}

		// A receipt is uploaded only for a stored, unread message, and only when the saved role is
		// "18". It sends the user id, pid and "alarm".
		if (push != null && push.getStatus() == PushMessage.Status.UnRead) {
			SharedPreferences sharedPrefs = getSharedPreferences(
					"androidpn_client", MODE_PRIVATE);
			String role = sharedPrefs.getString("role",
					"0");
			uid = sharedPrefs.getString("userId", "0");
			if ("18".equals(role)) {
				MessageUploadTask task = new MessageUploadTask(
						address.getLabelServer(), address.getLabelPort());
				task.execute(uid, pid, "alarm");
			}
		}

	}

	/**
	 * Saves at quality 80 into the alarm folder. On success the message's extra is replaced by a
	 * new Push_Extra holding only the path, and the row is updated.
	 */
	private void saveBitmapToFile(Bitmap bitmap) {
		if (push != null) {
			File alarm = new File(PicHelper.getAlarmFile(),
					PicHelper.gePicName());
			if (PicHelper.saveCompressPic(bitmap, alarm, 80)) {
				Push_Extra ext = new Push_Extra();
				ext.setAlarmImgPath(alarm.getAbsolutePath());
				push.setExtra(PushMessage.ExtraToJson(ext));
				db.modifyPushMessage(push);
			}
		}
	}

	private void showBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Example: on a 1080x1920 screen with a bitmap 400 wide and 600 high, scaleW = 810/600 =
		// 1.35 and scaleH = 1440/400 = 3.6. The smaller value, 1.35, is applied to both axes,
		// which keeps the aspect ratio.
		float scaleW = screenWidth * 3f / 4f / bitmap.getHeight();
		float scaleH = screenHegiht * 3f / 4f / bitmap.getWidth();
		if (scaleW >= scaleH)
			scaleW = scaleH;
		matrix.postScale(scaleW, scaleW);
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		pic_imageview.setImageBitmap(newbitmap);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);
	}

	private void checkData() {
		if (push == null) {
			// An alarm opened from raw JSON may have had no stored row earlier, so the lookup by
			// send time and pid is tried again.
			push = db.queryPushMessageByStr(time, pid);
		}
		if (push != null)
			if (push.getStatus() == PushMessage.Status.UnRead) {
				push.setStatus(PushMessage.Status.Read);
				db.modifyPushMessage(push);
				MessageEvent event = new MessageEvent();
				event.setId(push.getId());
				event.setType(PushMessage.Type.Alarm);
				// Subscribers learn that this alarm id is now read.
				AppBus.getInstance().post(event);
			}
	}

	@Override
	public void onBackPressed() {
		checkData();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		// setImageBitmap stores a BitmapDrawable, so the cast holds for images set here. The
		// scaled copy is recycled to free its pixels.
		BitmapDrawable drawable = (BitmapDrawable) pic_imageview.getDrawable();
		if (drawable != null) {
			Bitmap bmp = drawable.getBitmap();
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle();
		}
		super.onDestroy();
	}

}
