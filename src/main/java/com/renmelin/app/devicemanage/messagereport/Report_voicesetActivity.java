/*
 * Screen where the user sets a device's voice volume, speech speed and voice kind, sends the first
 * two to the device server and saves all three locally. onCreate builds the server URL from the
 * stored address and restores the last saved values when the saved flag is true. It also wires two
 * seek bars, a single-choice dialog for the kind, a back button and an OK button. The OK handler
 * starts a SendDataTask with the device ID, volume, speed and a marker string, then writes the
 * values and the flag to preferences so the next opening shows them.
 */
package com.renmelin.app.devicemanage.messagereport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.utility.PrefSaver;

/*
 * 设备服务类活动，语音设置
 * */
public class Report_voicesetActivity extends Activity {
	// ok退格 SeekBar seekbar 进度条
	private ImageButton ok, back;
	private SeekBar voiceSeekbar, voicespeedSeekbar;
	// alertdialog 声明
	private AlertDialog mAlertDialog;
	// 提示文本 ，显示播放进度文本
	private TextView voiceProgress, voicekind_mode, voicespeedProgress;
	private String device_ID;
	/**
	 * Static and rebuilt on every onCreate from the current local address, so a changed server
	 * address takes effect the next time the screen opens.
	 */
	private static String VOICESET_SEND_URL;

	/**
	 * Shared by every kind dialog: the tapped row becomes the selected index and its label is
	 * shown before the dialog closes.
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dispItemsIndex = which;
			voicekind_mode.setText(displayItems[dispItemsIndex]);
			dialog.dismiss();
		}
	};

	/**
	 * items_index marks the preselected row; callers pass the current dispItemsIndex so the dialog
	 * opens on the last choice.
	 */
	private AlertDialog createAlertDialog(String title, int items_index, String[] items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, items_index, dialogListener);
		return builder.create();
	}

	private int dispItemsIndex = 0;
	String[] displayItems = { "男声", "女声" };
	/**
	 * True once OK has been pressed and saved; it decides whether onCreate restores saved values
	 * or shows the defaults.
	 */
	private Boolean flag = false;
	/**
	 * Current volume and speed, updated only when the user releases a seek bar, not on every move.
	 */
	private int voiceplayNum = 0, voicespeedplayNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_voiceset);

		PrefSaver prefSaver = new PrefSaver(this);
		device_ID = (String) prefSaver.read("device_nowid", "String");
		LocalAddress address = AppLocalData.getLocalAddress(this);
		VOICESET_SEND_URL = "http://" + address.getDeviceServer() + ":" + address.getDevicePort()
				+ "/czbamobileweb/sjba/updateDevVolumeMobile.do";
		// 初始化
		ok = (ImageButton) findViewById(R.id.ok);
		back = (ImageButton) findViewById(R.id.back);
		// 声音大小
		voiceSeekbar = (SeekBar) findViewById(R.id.voiceSeekbar);
		voicespeedSeekbar = (SeekBar) findViewById(R.id.voicespeedSeekbar);
		voiceProgress = (TextView) findViewById(R.id.voiceProgress);
		voicespeedProgress = (TextView) findViewById(R.id.voicespeedProgress);
		voicekind_mode = (TextView) findViewById(R.id.voicekind_Mode);
		// 读取之前的设置数据
		flag = (Boolean) prefSaver.read("Report_voicesetActivty_flag", "Boolean");
		// Nothing saved yet: both bars start at 0, the volume label shows the off text and the
		// speed label the not-set text.
		if (flag == false) {
			voiceSeekbar.setProgress(voiceplayNum);
			voiceProgress.setText("关");
			voicespeedSeekbar.setProgress(voicespeedplayNum);
			voicespeedProgress.setText("未设置");
			voicekind_mode.setText(displayItems[dispItemsIndex]);
		} else {
			// Read under the same keys the OK handler writes, so these mirror the last confirmed
			// values.
			voiceplayNum = (Integer) prefSaver.read("Report_voicesetActivty_voiceplayNum", "Int");
			voicespeedplayNum = (Integer) prefSaver.read("Report_voicesetActivty_voicespeedplayNum", "Int");
			dispItemsIndex = (Integer) prefSaver.read("Report_voicesetActivty_dispItemsIndex", "Int");
			voiceSeekbar.setProgress(voiceplayNum);
			voiceProgress.setText(voiceplayNum + "");
			voicespeedSeekbar.setProgress(voicespeedplayNum);
			voicespeedProgress.setText(voicespeedplayNum + "");
			voicekind_mode.setText(displayItems[dispItemsIndex]);
		}

		voiceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 移动过程中
			public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
				// A volume of 0 shows the off text instead of a number, e.g. progress 0 shows 关
				// while progress 5 shows 5.
				if (progress != 0)
					voiceProgress.setText(progress + "");
				else {
					voiceProgress.setText("关");
				}
			}

			// 开始移动
			public void onStartTrackingTouch(SeekBar mSeekBar) {

			}

			// 停止移动
			public void onStopTrackingTouch(SeekBar mSeekBar) {
				// The label follows the thumb live, but the value sent on OK is taken only here,
				// when the touch ends.
				voiceplayNum = mSeekBar.getProgress();
			}
		});
		// 语速
		voicespeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 移动过程中
			public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
				voicespeedProgress.setText(progress + "");
			}

			// 开始移动
			public void onStartTrackingTouch(SeekBar mSeekBar) {

			}

			// 停止移动
			public void onStopTrackingTouch(SeekBar mSeekBar) {
				voicespeedplayNum = mSeekBar.getProgress();
			}
		});
		// 语音种类

		voicekind_mode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog = createAlertDialog("请选择语音种类", dispItemsIndex, displayItems);
				mAlertDialog.show();
			}
		});

		// 退格
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Report_voicesetActivity.this.finish();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SendDataTask voicesetTask = new SendDataTask(Report_voicesetActivity.this, VOICESET_SEND_URL);
				// Four values, so SendDataTask skips its 8-, 2- and 9-value branches and compares
				// the fourth value with this marker to post device_ID, volumeNumber and
				// volumeSpeed.
				voicesetTask
						.execute(device_ID, voiceplayNum + "", voicespeedplayNum + "",
								"语音设置");
				// Written right after execute returns, before the send finishes, so the values are
				// kept whatever the send's result; the voice kind index is stored here but not
				// sent.
				PrefSaver prefSaver = new PrefSaver(Report_voicesetActivity.this);
				prefSaver.write("Report_voicesetActivty_voiceplayNum", voiceplayNum, "Int");
				prefSaver.write("Report_voicesetActivty_voicespeedplayNum", voicespeedplayNum, "Int");
				prefSaver.write("Report_voicesetActivty_dispItemsIndex", dispItemsIndex, "Int");
				flag = true;
				prefSaver.write("Report_voicesetActivty_flag", flag, "Boolean");
			}
		});

	}
}
