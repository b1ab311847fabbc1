/*
 * Lets the user compose a remote notice for the session's device, send it to the server, and have
 * the last sent settings restored on the next launch. onCreate builds the send URL and reads the
 * account and device id from the session. A stored flag then decides whether the preference keys
 * are seeded with the field defaults or the adv* fields are restored from them, and the result is
 * pushed into the widgets. The click handler, the dialog listener and the seek bar listeners
 * update the adv* fields. A send passes those fields to SendDataTask and writes them back under
 * the same keys with the flag set.
 */
package com.renmelin.app.devicemanage.remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicemanage.messagereport.SendDataTask;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

public class RemoteNoticeActivity extends Activity implements View.OnClickListener {
	private ImageButton notice_send, notice_back, notice_exit;
	private EditText showMsg;
	private SeekBar timesSeekbar, delaySeekbar;
	private TextView timesProgress, delayProgress, displayMode;
	private CheckBox notice_ad, notice_sound;
	private AlertDialog mAlertDialog;
	/**
	 * Static, so every instance shares the send URL; onCreate reassigns it each time from the
	 * stored host and port.
	 */
	private static String RemoteNotice_SEND_URL = "", DNS_URL = "";
	private String account;
	private String device_ID;
	private String advContext = "";
	private int advDirectionValue = 0; // 与displayItems的下标一致
	private int advPlayDelayTime = 0;
	/**
	 * Starts at 1, which is the count written on a first launch and shown on the count bar.
	 */
	private int advPlayNum = 1;
	/**
	 * Both flags hold 1 while their check box is ticked and 0 otherwise, and are sent and stored
	 * as those integers.
	 */
	private int advScreenFlag = 0;// 0:false
	private int advVoiceFunFlag = 0;// 0:false

	/**
	 * Builds a single-choice list with curValue pre-selected; choosing an entry is handled by
	 * dialogListener, which also closes the dialog.
	 */
	private AlertDialog.Builder createAlertDialog(String title, int curValue,
			String[] value_arr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(value_arr, curValue, dialogListener);
		return builder;
	}

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The chosen index is used both as the direction value sent to the server and as the
			// index into displayItems for the label. For example, choosing the second entry sets
			// both to 1.
			dispItemsIndex = which;
			advDirectionValue = dispItemsIndex;
			displayMode.setText(displayItems[dispItemsIndex]);
			dialog.dismiss();
		}
	};
	private int dispItemsIndex = 0;
	/**
	 * The stored index and the sent direction value both point into this array, so its order gives
	 * them their meaning.
	 */
	String[] displayItems = new String[] { "立即通知", "移动物体", "面对人物" };
	private boolean flag = false;

	@Override
	public void onClick(View v) {
		if (v == notice_send) {
			// The message text is read from the field only when sending.
			advContext = showMsg.getText().toString();
			SendDataTask sendDataHelper = new SendDataTask(this,
					RemoteNotice_SEND_URL);
			// SendDataTask receives these nine strings in this order: device id, account, voice
			// flag, screen flag, delay, count, direction, text, and a fixed label.
			sendDataHelper.execute(device_ID, account,
					String.valueOf(advVoiceFunFlag),
					String.valueOf(advScreenFlag),
					String.valueOf(advPlayDelayTime),
					String.valueOf(advPlayNum),
					String.valueOf(advDirectionValue), advContext, "远程通知");
			// Each setting is written under the same key that onCreate reads back on a later
			// launch.
			PrefSaver saver = new PrefSaver(this);
			saver.write("RemoteNoticeActivity_notice_content", advContext,"String");
			saver.write("RemoteNoticeActivity_screen_check", advScreenFlag,"Int");
			saver.write("RemoteNoticeActivity_voice_check", advVoiceFunFlag,"Int");
			saver.write("RemoteNoticeActivity_notice_delay", advPlayDelayTime,"Int");
			saver.write("RemoteNoticeActivity_notice_num", advPlayNum, "Int");
			saver.write("RemoteNoticeActivity_notice_state", dispItemsIndex,"Int");
			// Setting the stored flag makes the next onCreate restore these values instead of
			// writing defaults.
			flag = true;
			saver.write("RemoteNoticeActivity_flag", flag, "Boolean");
		} else if (v == notice_back) {
			finish();
		} else if (v == notice_exit) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定退出吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {

									SysApplication.getInstance().exit();

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
								}
							}).show();
		} else if (v == notice_ad) {
			// A check box's click listener runs after the box has toggled, so isChecked returns
			// the new state.
			boolean checked = ((CheckBox) v).isChecked();
			if (checked) {
				advScreenFlag = 1;
			} else {
				advScreenFlag = 0;
			}
		} else if (v == notice_sound) {
			boolean checked = ((CheckBox) v).isChecked();
			if (checked) {
				advVoiceFunFlag = 1;
			} else {
				advVoiceFunFlag = 0;
			}
		} else if (v == displayMode) {
			// The current index is passed so the dialog opens with the active mode selected.
			mAlertDialog = createAlertDialog("请选择显示方式", dispItemsIndex,displayItems).create();
			mAlertDialog.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with SysApplication, whose exit() is called from the exit confirmation.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.remote_notice);
		// 服务器地址初始化 start
		LocalAddress mAddress = AppLocalData.getLocalAddress(this);
		RemoteNotice_SEND_URL = "http://" + mAddress.getDeviceServer() + ":"
				+ mAddress.getDevicePort()
				+ "/czbamobileweb/sjba/updateAdvControlMobile.do";// 远程通知设置地址
		// 服务器地址初始化 end

		account = SessionHelper.getAccount();
		device_ID = SessionHelper.getDeviceId();
		// Prints the field's initial false, because the stored flag is read only further down.
		System.out.print(flag);
		notice_send = (ImageButton) findViewById(R.id.notice_send);
		notice_back = (ImageButton) findViewById(R.id.notice_back);
		notice_exit = (ImageButton) findViewById(R.id.notice_exit);

		showMsg = (EditText) findViewById(R.id.showMsg);
		timesSeekbar = (SeekBar) findViewById(R.id.timesSeekbar);
		delaySeekbar = (SeekBar) findViewById(R.id.delaySeekbar);
		timesProgress = (TextView) findViewById(R.id.timesProgress);
		delayProgress = (TextView) findViewById(R.id.delayProgress);
		displayMode = (TextView) findViewById(R.id.displayMode);

		notice_ad = (CheckBox) findViewById(R.id.notice_ad);
		notice_sound = (CheckBox) findViewById(R.id.notice_sound);

		PrefSaver saver = new PrefSaver(this);
		// The stored flag chooses between first-run seeding and restoring the last sent settings.
		flag = (Boolean) saver.read("RemoteNoticeActivity_flag", "Boolean");

		// On a first run the field defaults are written so every key exists: mode 0, delay 0,
		// count 1, both flags 0 and empty text.
		if (flag == false) {
			saver.write("RemoteNoticeActivity_notice_state", dispItemsIndex,"Int");
			saver.write("RemoteNoticeActivity_notice_delay", advPlayDelayTime,"Int");
			saver.write("RemoteNoticeActivity_notice_num", advPlayNum, "Int");
			saver.write("RemoteNoticeActivity_voice_check", advVoiceFunFlag,"Int");
			saver.write("RemoteNoticeActivity_screen_check", advScreenFlag,"Int");
			saver.write("RemoteNoticeActivity_notice_content", advContext,"String");
		} else {
			// Restores the six values that the last send stored.
			dispItemsIndex = (Integer) saver.read("RemoteNoticeActivity_notice_state", "Int");
			advPlayDelayTime=(Integer)saver.read("RemoteNoticeActivity_notice_delay", "Int");
			advPlayNum=(Integer)saver.read("RemoteNoticeActivity_notice_num", "Int");
			advVoiceFunFlag=(Integer)saver.read("RemoteNoticeActivity_voice_check", "Int");
			advScreenFlag=(Integer)saver.read("RemoteNoticeActivity_screen_check", "Int");
			advContext=(String)saver.read("RemoteNoticeActivity_notice_content", "String");

		}

		// Labels and bars take the restored values; for example, count 3 and delay 5 show "3次" and
		// "5秒" with the bars at 3 and 5.
		timesProgress.setText(advPlayNum + "次");
		delayProgress.setText(advPlayDelayTime + "秒");
		timesSeekbar.setProgress(advPlayNum);
		delaySeekbar.setProgress(advPlayDelayTime);
		showMsg.setText(advContext);
		// dispItemsIndex must be 0, 1 or 2 to index displayItems.
		displayMode.setText(displayItems[dispItemsIndex]);
		// Any nonzero flag ticks its box.
		notice_ad.setChecked(advScreenFlag == 0 ? false : true);
		notice_sound.setChecked(advVoiceFunFlag == 0 ? false : true);

		notice_send.setOnClickListener(this);
		notice_back.setOnClickListener(this);
		notice_exit.setOnClickListener(this);
		notice_ad.setOnClickListener(this);
		notice_sound.setOnClickListener(this);
		displayMode.setOnClickListener(this);

		timesSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Only the released position is stored as the count. The label follows every
					// change, so while dragging, the label can run ahead of advPlayNum until the
					// thumb is released.
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// 执行当滑块停止拖查时的操作
						advPlayNum = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						// 在滑动时执行的操作
						timesProgress.setText(progress + "次");
					}
				});

		delaySeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// The stored delay equals the bar position in seconds, as the count equals
						// the count bar's position.
						advPlayDelayTime = seekBar.getProgress();

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						// The label shows the position in seconds as it changes; the stored delay
						// changes only on release.
						delayProgress.setText(progress + "秒");
					}
				});

	}

}
