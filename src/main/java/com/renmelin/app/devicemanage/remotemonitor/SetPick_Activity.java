/*
 * Builds a settings screen for remote monitoring of the current device: picture count, camera
 * index, capture mode, video length, a fifth list, playback speed and a checkbox. onCreate reads
 * the device id and its net_on flag through PrefSaver, and rMonitor from the androidpn_client
 * preferences, then picks the string array behind each spinner. It restores each saved choice
 * before attaching listeners. Each listener writes its choice back through PrefSaver as soon as it
 * changes. The status spinner's listener also decides which group of controls is visible.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.utility.PrefSaver;

/**
 * 通过Spinner控件实现选择
 */
public class SetPick_Activity extends Activity {

	private ArrayAdapter<CharSequence> adapter01;
	private ArrayAdapter<CharSequence> adapter02;
	private ArrayAdapter<CharSequence> adapter03;
	private ArrayAdapter<CharSequence> adapter04;
	private ArrayAdapter<CharSequence> adapter05;
	/**
	 * Saved spinner positions, parsed from PrefSaver strings in onCreate; the default 0 selects
	 * the first item when nothing has been stored.
	 */
	private int SetPick_1 = 0;
	private int SetPick_2 = 0;
	private int SetPick_3 = 0;
	private int SetPick_4 = 0;
	private int SetPick_5 = 0;
	private Spinner spinner01 = null;
	private Spinner spinner02 = null;
	private Spinner spinner03 = null;
	private Spinner spinner04 = null;
	private Spinner mySpinner = null;
	private TextView spinnertext = null;
	private TextView spinnertext01 = null;
	private TextView spinnertext02 = null;
	private TextView spinnertext03 = null;
	private TextView myTextView = null;
	private TextView speedTextView = null;
	private CheckBox saveCheckBox = null;
	private RadioGroup speedRadioGroup =null;
	private RadioButton slowRadioButton = null;
	private RadioButton normalRadioButton =null;
	private RadioButton fastRadioButton = null;
	private SharedPreferences pushsharedPrefs;
	private ImageButton back;
	/**
	 * Per-device flag that switches spinner01 and spinner03 to other string arrays, and also moves
	 * a saved status position of 2 to 1.
	 */
	private boolean net_on = false;
	/**
	 * Kept as strings: "isChecked"/"unChecked" for the checkbox and "slow"/"normal"/"fast" for the
	 * speed group, not as a boolean and a view id.
	 */
	String isChecked;
	String checkedRadioId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpick);
		// The device id is read first because the net_on key, and the keys the listeners write,
		// all contain it.
		PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
		String deviceNowId = (String) prefSaver.read("device_nowid", "String");
		net_on = (Boolean) prefSaver.read(deviceNowId + "_net_on", "Boolean");
		pushsharedPrefs = getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE);
		// rMonitor selects which array backs the status spinner below; the empty default matches
		// none of the three cases.
		String rMonitor = pushsharedPrefs.getString("rMonitor", "");
		Log.e("getAuth", rMonitor);
		// 第一个Spinner
		spinner01 = (Spinner) findViewById(R.id.Spinner01);
		spinner02 = (Spinner) findViewById(R.id.Spinner02);
		spinner03 = (Spinner) findViewById(R.id.Spinner03);
		spinner04 = (Spinner) findViewById(R.id.Spinner04);
		mySpinner = (Spinner) findViewById(R.id.mySpinner);
		spinnertext = (TextView) findViewById(R.id.spinnerText);
		spinnertext01 = (TextView) findViewById(R.id.spinnerText01);
		spinnertext02 = (TextView) findViewById(R.id.spinnerText02);
		spinnertext03 = (TextView) findViewById(R.id.spinnerText03);
		myTextView = (TextView) findViewById(R.id.myTextView);
		speedTextView = (TextView) findViewById(R.id.playspeed);
		saveCheckBox = (CheckBox) findViewById(R.id.savebox);
		speedRadioGroup = (RadioGroup) findViewById(R.id.speedRadioGroup);
		slowRadioButton = (RadioButton) findViewById(R.id.slowSpeed);
		normalRadioButton = (RadioButton) findViewById(R.id.normalSpeed);
		fastRadioButton = (RadioButton) findViewById(R.id.fastSpeed);
			PrefSaver pSaver = new PrefSaver(SetPick_Activity.this);
			//checkbox选择状态
			isChecked = (String) pSaver.read("isChecked", "String");
			Log.e("lh","你好："+isChecked);
			//radiobutton选择状态
			checkedRadioId = (String) pSaver.read("checkedRadioId", "String");
			Log.e("lh",isChecked+":"+checkedRadioId);
			// Restore the checkbox; with nothing stored it defaults to checked, and that default
			// is written back so the next open finds a value.
			if(isChecked!=null&&isChecked!=""){
				if(isChecked.equals("isChecked")){
					saveCheckBox.setChecked(true);
					Log.e("lh","步骤3");
				}else if(isChecked.equals("unChecked")){
					saveCheckBox.setChecked(false);
					Log.e("lh","步骤4");
				}
			}else{
				Log.e("lh","步骤1");
				saveCheckBox.setChecked(true);
				pSaver.write("isChecked", "isChecked", "String");
				Log.e("lh","步骤2");
			}
			// Same pattern for speed: a missing value falls back to normal and is persisted, while
			// a stored value other than the three names leaves no button checked.
			if(checkedRadioId!=""&&checkedRadioId!=null){
				if(checkedRadioId.equals("slow")){
					Log.e("lh","步骤7");
					speedRadioGroup.check(R.id.slowSpeed);
					Log.e("lh","步骤8");
				}else if(checkedRadioId.equals("normal")){
					Log.e("lh","步骤9");
					speedRadioGroup.check(R.id.normalSpeed);
					Log.e("lh","步骤10");
				}else if(checkedRadioId.equals("fast")){
					Log.e("lh","步骤11");
					speedRadioGroup.check(R.id.fastSpeed);
					Log.e("lh","步骤12");
				}
			}else{
				Log.e("lh","步骤5");
				speedRadioGroup.check(R.id.normalSpeed);//默认为normal
				pSaver.write("checkedRadioId", "normal", "String");
				Log.e("lh","步骤6");
			}
			// Registered after the state is restored, so the setChecked and check calls above do
			// not write the same values back again.
			saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					PrefSaver preSaver = new PrefSaver(SetPick_Activity.this);
					if(isChecked){
						Log.e("lh","步骤13");
						preSaver.write("isChecked", "isChecked", "String");
						Log.e("lh","isChecked1:"+preSaver.read("isChecked", "String"));
						Log.e("lh","步骤14");
					}else{
						Log.e("lh","步骤15");
						preSaver.write("isChecked", "unChecked", "String");
						Log.e("lh","isChecked2:"+preSaver.read("isChecked", "String"));
						Log.e("lh","步骤16");
					}
				}
			});
			// Maps the checked button id back to its name; an id matching none of the three
			// buttons writes nothing.
			speedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				private PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == slowRadioButton.getId()) {
						Log.e("lh","步骤17");
					    prefSaver.write("checkedRadioId", "slow", "String");
					     Log.e("lh","checkedRadioId1:"+prefSaver.read("checkedRadioId", "String"));
					    } else if (checkedId == normalRadioButton.getId()) {
					    	Log.e("lh","步骤18");
					    	prefSaver.write("checkedRadioId", "normal", "String");
					    	Log.e("lh","checkedRadioId2:"+prefSaver.read("checkedRadioId", "String"));
					    } else if (checkedId == fastRadioButton.getId()) {
					    	Log.e("lh","步骤19");
					    	prefSaver.write("checkedRadioId", "fast", "String");
					    	 Log.e("lh","checkedRadioI3:"+prefSaver.read("checkedRadioId", "String"));
					    }
				}
			});

		//返回
		back = (ImageButton) findViewById(R.id.setback);
		// Offline uses setpick_array1 for the quantity spinner and online uses setpick_array0, so
		// a saved position may point into a different list than the one it was picked from.
		if (net_on == false) {
			adapter01 = ArrayAdapter.createFromResource(this,
					R.array.setpick_array1,
					android.R.layout.simple_spinner_item);
		} else {
			adapter01 = ArrayAdapter.createFromResource(this,
					R.array.setpick_array0,
					android.R.layout.simple_spinner_item);
		}
		adapter02 = ArrayAdapter.createFromResource(this,
				R.array.setpick_array2, android.R.layout.simple_spinner_item);

		// adapter03 is only assigned when rMonitor is "1", "2" or "3"; for an empty or other value
		// it stays null and the status spinner is left without entries.
		if (rMonitor.equals("1")) {
			// Mode "1" always uses setpick_array3_1 and resets the saved status position to 0, so
			// the restore below starts on the first item.
			adapter03 = ArrayAdapter.createFromResource(this,
					R.array.setpick_array3_1,
					android.R.layout.simple_spinner_item);
			prefSaver.write("SetPick_3", "0", "String");
		}
		if (rMonitor.equals("2")) {
			// Mode "2" offline uses setpick_array3_2 and forces position 1; online it falls back
			// to the mode "1" array and position 0.
			if (net_on == false) {
				adapter03 = ArrayAdapter.createFromResource(this,
						R.array.setpick_array3_2,
						android.R.layout.simple_spinner_item);
				prefSaver.write("SetPick_3", "1", "String");
			} else {
				adapter03 = ArrayAdapter.createFromResource(this,
						R.array.setpick_array3_1,
						android.R.layout.simple_spinner_item);
				prefSaver.write("SetPick_3", "0", "String");
			}
		}

		if (rMonitor.equals("3")) {
			// Mode "3" chooses only the array by net_on and leaves the saved position unchanged.
			if (net_on == false) {
				adapter03 = ArrayAdapter.createFromResource(this,
						R.array.setpick_array3,
						android.R.layout.simple_spinner_item);
			} else {
				adapter03 = ArrayAdapter.createFromResource(this,
						R.array.setpick_array3_3,
						android.R.layout.simple_spinner_item);
			}
		}

		adapter04 = ArrayAdapter.createFromResource(this,
				R.array.setpick_array4, android.R.layout.simple_spinner_item);

		adapter05 = ArrayAdapter.createFromResource(this,
				R.array.setpick_array5, android.R.layout.simple_spinner_item);

		adapter01
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter02
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (adapter03 != null) {
			adapter03
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		adapter04
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapter05
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner01.setAdapter(adapter01);
		// An empty stored string keeps the field default 0; otherwise it is parsed, for example
		// "2" selects the third item.
		if (!"".equals((String) prefSaver.read("SetPick_1", "String"))) {
			SetPick_1 = Integer.parseInt((String) prefSaver.read("SetPick_1",
					"String"));
		}
		spinner01.setSelection(SetPick_1);

		spinner02.setAdapter(adapter02);
		if (!"".equals((String) prefSaver.read("SetPick_2", "String"))) {
			SetPick_2 = Integer.parseInt((String) prefSaver.read("SetPick_2",
					"String"));
		}
		spinner02.setSelection(SetPick_2);

		spinner03.setAdapter(adapter03);
		if (!"".equals((String) prefSaver.read("SetPick_3", "String"))) {
			SetPick_3 = Integer.parseInt((String) prefSaver.read("SetPick_3",
					"String"));
		}
		// Example: the third item (position 2) was chosen while offline and the screen is reopened
		// online; the selection becomes position 1.
		if (net_on == true && SetPick_3 == 2) {
			SetPick_3 = 1;
		}
		// The position restored here decides the mode the status listener applies when it reports
		// the selection, and through that which controls end up visible.
		spinner03.setSelection(SetPick_3);

		// spinner04 is restored by looking up the saved item text in its list; its listener
		// saves the item text but not a position.
		spinner04.setAdapter(adapter04);
		int videoTimePos = adapter04.getPosition((String) prefSaver.read(
				"remoteMonitorActivity_video_time_" + deviceNowId, "String"));
		// ArrayAdapter.getPosition gives -1 when the saved text is not in the list, for example on
		// a first visit, and the spinner then stays on its first item.
		if (videoTimePos >= 0) {
			spinner04.setSelection(videoTimePos);
		}
		
		mySpinner.setAdapter(adapter05);
		if (!"".equals((String) prefSaver.read("SetPick_5", "String"))) {
			SetPick_5 = Integer.parseInt((String) prefSaver.read("SetPick_5",
					"String"));
		}
		mySpinner.setSelection(SetPick_5);

		// Attached only after every setSelection above, so the restored positions are in place
		// before any listener writes.
		spinner01.setOnItemSelectedListener(new SpinnerXMLSelectedListener1());
		spinner02.setOnItemSelectedListener(new SpinnerXMLSelectedListener2());
		spinner03.setOnItemSelectedListener(new SpinnerXMLSelectedListener3());
		spinner04.setOnItemSelectedListener(new SpinnerXMLSelectedListener4());
		mySpinner.setOnItemSelectedListener(new SpinnerXMLSelectedListener5());
		// Initial visibility only; the status listener replaces it to match the selected mode once
		// that spinner reports its item.
		spinner01.setVisibility(View.VISIBLE);
		spinner02.setVisibility(View.VISIBLE);
		spinner03.setVisibility(View.VISIBLE);
		spinnertext03.setVisibility(View.GONE);
		spinner04.setVisibility(View.GONE);
		mySpinner.setVisibility(View.GONE);
		speedTextView.setVisibility(View.GONE);
		speedRadioGroup.setVisibility(View.GONE);
		saveCheckBox.setVisibility(View.GONE);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the item text under a key that includes the device id, but the position under the
	 * shared SetPick_1 key. Positions restored on open therefore carry over between devices, and
	 * the per-device text is not read in this class.
	 */
	class SpinnerXMLSelectedListener1 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int postion, long id) {
			spinnertext.setText("数量设置：");
			String s01 = (String) adapter01.getItem(postion);
			PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
			String deviceNowId = (String) prefSaver.read("device_nowid",
					"String");
			prefSaver.write("remoteMonitorActivity_picNumber_" + deviceNowId,
					s01, "String");
			prefSaver.write("SetPick_1", String.valueOf(postion), "String");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Same split as the quantity listener: the camera-index text is stored per device, the
	 * position under the shared SetPick_2 key.
	 */
	class SpinnerXMLSelectedListener2 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int postion, long id) {
			spinnertext01.setText("探测器编号：");
			String s02 = (String) adapter02.getItem(postion);
			PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
			String deviceNowId = (String) prefSaver.read("device_nowid",
					"String");
			prefSaver.write("remoteMonitorActivity_cameraIndex_" + deviceNowId,
					s02, "String");
			prefSaver.write("SetPick_2", String.valueOf(postion), "String");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Besides saving text and position, this listener switches the visible controls by the
	 * selected item's text. "视频" shows the video-time row, "图像" shows the picture-count row, and
	 * any other text shows the fifth spinner, the speed group and the checkbox.
	 */
	class SpinnerXMLSelectedListener3 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			spinnertext02.setText("状态选择：");
			String s03 = (String) adapter03.getItem(position);
			Log.i("choice_pic_video1", s03);
			PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
			String deviceNowId = (String) prefSaver.read("device_nowid",
					"String");
			prefSaver
					.write("remoteMonitorActivity_choice_pic_video_"
							+ deviceNowId, s03, "String");
			prefSaver.write("SetPick_3", String.valueOf(position), "String");

			// Matching is on display text, so renaming these entries in the string arrays changes
			// which branch runs.
			if (spinner03.getSelectedItem().toString().equals("视频")) {
				spinnertext03.setVisibility(View.VISIBLE);
				spinner04.setVisibility(View.VISIBLE);
				spinnertext.setVisibility(View.GONE);
				spinner01.setVisibility(View.GONE);
				myTextView.setVisibility(View.GONE);
				mySpinner.setVisibility(View.GONE);
				speedTextView.setVisibility(View.GONE);
				speedRadioGroup.setVisibility(View.GONE);
				saveCheckBox.setVisibility(View.GONE);
			}

			else if (spinner03.getSelectedItem().toString().equals("图像")) {
				spinnertext.setVisibility(View.VISIBLE);
				spinner01.setVisibility(View.VISIBLE);
				spinnertext03.setVisibility(View.GONE);
				spinner04.setVisibility(View.GONE);
				myTextView.setVisibility(View.GONE);
				mySpinner.setVisibility(View.GONE);
				speedTextView.setVisibility(View.GONE);
				speedRadioGroup.setVisibility(View.GONE);
				saveCheckBox.setVisibility(View.GONE);
			} else {
				spinnertext.setVisibility(View.GONE);
				spinner01.setVisibility(View.GONE);
				spinnertext03.setVisibility(View.GONE);
				spinner04.setVisibility(View.GONE);
				myTextView.setVisibility(View.VISIBLE);
				mySpinner.setVisibility(View.VISIBLE);
				speedTextView.setVisibility(View.VISIBLE);
				speedRadioGroup.setVisibility(View.VISIBLE);
				saveCheckBox.setVisibility(View.VISIBLE);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// ----视频设置选择：-----
	class SpinnerXMLSelectedListener4 implements

	AdapterView.OnItemSelectedListener {
		/**
		 * Only the item text is saved, per device; onCreate turns it back into a position by
		 * looking the text up in adapter04.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			spinnertext03.setText("视屏时间设置：");
			String s04 = (String) adapter04.getItem(position);
			PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
			String deviceNowId = (String) prefSaver.read("device_nowid",
					"String");
			prefSaver.write("remoteMonitorActivity_video_time_" + deviceNowId,
					s04, "String");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Stores only the position, under a key without the device id, so every device shares it.
	 */
	class SpinnerXMLSelectedListener5 implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int postion, long id) {
			PrefSaver prefSaver = new PrefSaver(SetPick_Activity.this);
			prefSaver.write("SetPick_5", String.valueOf(postion), "String");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
