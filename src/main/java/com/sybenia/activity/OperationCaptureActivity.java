/*
 * Records either a maintenance job or a patrol check for a six-character equipment code in the
 * local database, through DBManager. onCreate builds a fresh OperaRecord and shows
 * OperationEditDialog. Its editCallback receives the typed code and, outside check mode, enables
 * Start when no stored job matches the key or End when one does. Start opens MaintainListActivity
 * with request 0, whose OK result replaces every stored row for the key with the current record.
 * End either saves a check through insertCheckRecord or reveals the notes panel, whose submit
 * button completes the stored job and, when enabled, uploads it with OperationUploadTask, after
 * which update() opens RecordsActivity.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.pelvitra.service.LocationManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.DispatchItem;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.task.OperationUploadTask;
import com.sybenia.task.UpdateCallBack;
import com.sybenia.util.CheckFormat;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.widget.popwindow.InstallEditCallback;
import com.renmelin.app.widget.popwindow.OperationEditDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 扫描完二维码Activity
 */

public class OperationCaptureActivity extends Activity implements
		UpdateCallBack, InstallEditCallback {

	private Button operaStart;
	private Button operaEnd;
	private ImageView capture_img;
	private TextView twoCode;
	private Button operaBack;
	private Button operaDetail;
	private LinearLayout opera_layout;
	private LinearLayout ps_layout;
	private Spinner operaKind;
	private Spinner eleType;
	private RadioGroup codetype;
	private Button submit;
	private EditText psEditText;
	/**
	 * Record being built on this screen; its fields are filled in stages by onCreate, the button
	 * listeners and onActivityResult, and submit swaps it for the row reloaded from the database.
	 */
	private OperaRecord operaRecord;
	private ArrayAdapter<CharSequence> operaKindAdapter;
	private ArrayAdapter<CharSequence> eleTypeAdapter;
	private DBManager dbManager;
	/**
	 * Raw scan result, read only when flag is empty, where the code is cut out of it.
	 */
	private String urlString = null;
	private LocalAddress address;
	private String codeID;
	private int index1;
	private DispatchItem item;
	private LocalCheck check;
	/**
	 * Id of the stored job found for the current key; 0 means no match, which editCallback and
	 * submit use to choose between starting and finishing.
	 */
	int myId;
	private String needNotify = "";
	/**
	 * Last character of every record key: "0" for the radio_lift choice and "1" for
	 * radio_jiaoxiang, set by the RadioGroup listener.
	 */
	private String codeType = "0";
	private String version;
	/**
	 * Mode from the launching intent: empty for a QR scan, "check" for a patrol check; "scan"
	 * together with needNotify "checked" is also handled as a check.
	 */
	private String flag = "";
	private String imgPath = "";
	private SharedPreferences sp;
	private OperationEditDialog dialogE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operationcapture_activity);

		operaStart = (Button) findViewById(R.id.operation_start);
		operaEnd = (Button) findViewById(R.id.operation_end);
		capture_img = (ImageView) findViewById(R.id.capture_img);
		twoCode = (TextView) findViewById(R.id.twoCode);
		operaBack = (Button) findViewById(R.id.operation_back_bt);
		operaDetail = (Button) findViewById(R.id.operadetail_bt);
		opera_layout = (LinearLayout) findViewById(R.id.opera_layout);
		ps_layout = (LinearLayout) findViewById(R.id.ps_layout);
		operaKind = (Spinner) findViewById(R.id.sp_opreakind);
		eleType = (Spinner) findViewById(R.id.sp_eletype);
		codetype = (RadioGroup) findViewById(R.id.codetype_radio);
		submit = (Button) findViewById(R.id.submit);
		psEditText = (EditText) findViewById(R.id.ps);
		operaKindAdapter = ArrayAdapter.createFromResource(this,
				R.array.opreakind, R.layout.my_simple_spinner_item);
		operaKindAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operaKind.setAdapter(operaKindAdapter);
		eleTypeAdapter = ArrayAdapter.createFromResource(this, R.array.eletype,
				R.layout.my_simple_spinner_item);
		eleTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eleType.setAdapter(eleTypeAdapter);
		operaKind.setSelection(0);
		eleType.setSelection(0);
		codetype.check(R.id.radio_lift);
		psEditText.setText("");
		opera_layout.setVisibility(View.VISIBLE);
		ps_layout.setVisibility(View.GONE);
		// The stored version, defaulting to "main", decides which RecordsActivity tab opens after
		// a check is saved.
		version = getSharedPreferences("androidpn_client", MODE_PRIVATE)
				.getString("version", "main");
		// 取二维码扫描得到的数据
		Intent intent = getIntent();
		urlString = intent.getStringExtra("urlString");
		sp = getSharedPreferences("androidpn_client", MODE_PRIVATE);
		address = AppLocalData.getLocalAddress(this);
		check = AppLocalData.getLocalCheck(this);
		flag = getIntent().getStringExtra("flag");// 判断是否为下检扫描或手动输入，开始运维还是点检
		imgPath = getIntent().getStringExtra("imgPath");
		needNotify = intent.getStringExtra("needNotify");
		// A non-empty flag means the code comes from the dialog rather than the URL, so codeID
		// starts blank and the input row is shown; in check mode the job spinners and Start are
		// hidden and End becomes the finish-patrol button.
		if (!flag.equals("")) {
			codeID = "";
			LinearLayout input_code = (LinearLayout) findViewById(R.id.input_code);
			input_code.setVisibility(View.VISIBLE);
			if (flag.equals("check") || (needNotify != null && needNotify.equals("checked"))) {
				opera_layout.setVisibility(View.GONE);
				operaStart.setVisibility(View.GONE);
				operaEnd.setText("结束巡检");
			}
		} else {// 非点检模式
			// The code is the 24 characters starting 7 past "ZYT"; with "ZYT" at index 10 the
			// slice runs from 17 to 41 exclusive, so the URL must extend at least 31 characters
			// past the start of that marker.
			index1 = urlString.indexOf("ZYT");
			codeID = urlString.subSequence(index1 + 7, index1 + 31).toString();
		}
		dbManager = new DBManager(this);
		operaRecord = new OperaRecord();
		operaRecord.operaKind = "半月保";
		operaRecord.kind = "0";
		operaRecord.codeID = codeID;
		operaRecord.isFinished = "未完成";
		operaRecord.statu = "未上传";
		operaRecord.imgPath = imgPath;
		operaRecord.startTime = getTime(0);
		operaRecord.threedscanning = "2";
		// In job mode both buttons start with the off drawable and Start disabled; editCallback
		// enables the right one once a code has been entered.
		if (!(flag.equals("check")) && (needNotify == null || !(needNotify.equals("checked")))) {
			operaStart.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.operation_bt_off));
			operaEnd.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.operation_bt_off));
			operaStart.setEnabled(false);
			operaEnd.setEnabled(true);
		}
		if (imgPath != null) {
			// 大图片则自动缩小
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes the photo at half width and half height, a quarter of the
			// pixels; a file that fails to decode leaves the image view empty.
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
			if (bm != null) {
				capture_img.setImageBitmap(bm);
			}
		}

		// The code-entry dialog opens at once, and its editCallback drives the rest of the flow.
		if (dialogE == null) {
			dialogE = new OperationEditDialog(OperationCaptureActivity.this);
			dialogE.setInstallEditCallback(this);
			dialogE.show();
		}

		// Only codeType changes here; keys built afterwards use the new suffix, while rows already
		// stored keep the suffix they were saved with.
		codetype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 获取变更后的选中项的ID
						if (checkedId == R.id.radio_lift) {
							codeType = "0";
						} else if (checkedId == R.id.radio_jiaoxiang) {
							codeType = "1";
						}
					}
				});

		operaStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到维保列表界面
				Toast.makeText(OperationCaptureActivity.this, "开始运维...",
						Toast.LENGTH_SHORT).show();
				operaRecord.kind = "0";
				operaRecord.startTime = getTime(0);
				// For code 123456 with the second radio option the key becomes 12345601, which is
				// also written to preferences under captureCode.
				operaRecord.codeID = CheckFormat.ToDBC(twoCode.getText()
						.toString())
						+ "0" + codeType;
				PrefSaver prefSaver = new PrefSaver(OperationCaptureActivity.this);
				prefSaver.write("captureCode", operaRecord.codeID, "String");
				operaRecord.startPos = codeType;
				operaRecord.operaKind = (String) operaKind.getSelectedItem();
				operaRecord.eleType = (String) eleType
						.getSelectedItem();
				Intent intent = new Intent();
				intent.setClass(OperationCaptureActivity.this,
						MaintainListActivity.class);
				intent.putExtra("eleType",(String) eleType.getSelectedItem());
				intent.putExtra("operaKind",operaRecord.operaKind);
				// Request 0; the result is handled in the first case of onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		operaEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 巡检则保存记录，否则显示备注和提交
				if ((flag.equals("scan") && "checked".equals(needNotify))
						|| flag.equals("check")) {
					operaRecord.kind = "1";
					operaRecord.codeID = twoCode.getText().toString() + "0"
							+ codeType;
					operaRecord.startTime = getLongTime();
					operaRecord.endTime = operaRecord.startTime;
					// Only a six-character entry is accepted; any other entry shows a toast and
					// the screen stays open.
					if (!twoCode.getText().toString().equals("")
							&& (twoCode.getText().toString().length() == 6)) {
						Toast.makeText(OperationCaptureActivity.this, "巡检成功",
								Toast.LENGTH_SHORT).show();
						insertCheckRecord(operaRecord);
						Intent intent = new Intent();
						intent.setClass(OperationCaptureActivity.this,
								RecordsActivity.class);
						// Version "main3" opens the records list on tab 2, every other version on
						// tab 1.
						if ("main3".equals(version)) {
							intent.putExtra("tab", 2);
						} else {
							intent.putExtra("tab", 1);
						}
						intent.putExtra("version", version);
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(OperationCaptureActivity.this,
								"请输入正确编号", Toast.LENGTH_SHORT).show();
					}
				} else {
					// In job mode End only reveals the notes panel and the details button; nothing
					// is written until submit is pressed.
					opera_layout.setVisibility(View.GONE);
					ps_layout.setVisibility(View.VISIBLE);
					operaDetail.setVisibility(View.VISIBLE);
					operaEnd.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.operation_bt_off));
				}
			}
		});

		operaBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The photo taken for this unsaved record is deleted before leaving; a failed
				// delete is ignored.
				if (imgPath != null && !"".equals(imgPath)) {
					// 删除临时图片
					try {
						File img = new File(imgPath);
						img.delete();
					} catch (Exception e) {
					}
				}
				finish();
			}
		});

		operaDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(OperationCaptureActivity.this,
						MaintainListActivity.class);
				intent.putExtra("eleType", operaRecord.eleType);
				intent.putExtra("operaKind", operaRecord.operaKind);
				intent.putExtra("ywDetail", operaRecord.ywDetail);// 维保详情
				// Request 1 only copies the edited details into operaRecord.ywDetail; nothing is
				// stored until submit.
				startActivityForResult(intent, 1);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The end time is taken one second ahead and cut to minutes, so it moves to the
				// next minute only within the last second, e.g. 10:29:59.5 gives 10:30.
				operaRecord.endTime = getTime(1000);
				operaRecord.isFinished = "已完成";
				operaRecord.kind = "0";
				operaRecord.ps = psEditText.getText().toString();
				operaRecord.codeID = CheckFormat.ToDBC(twoCode.getText()
						.toString())
						+ "0" + codeType;
				operaRecord.endPos = codeType;
				// The length test uses the raw text, before ToDBC is applied to build the key.
				if (!twoCode.getText().toString().equals("")
						&& twoCode.getText().toString().length() == 6) {
					// 判断是否已有开始的记录
					myId = 0;
					// queryOperaByLikeId is read only for its id, and 0 is taken as no stored job
					// for this key.
					myId = dbManager.queryOperaByLikeId(operaRecord.codeID).id;
					if (myId != 0) {
						operaRecord.id = myId;
						// The stored start time is kept so the job spans from when it was started,
						// and the location query below covers that whole span.
						operaRecord.startTime = dbManager.queryOperaByLikeId(
								operaRecord.codeID).startTime;
						dbManager.updateOperaRecord(operaRecord);
						dbManager.modifyOperaDetail(operaRecord);
						LocationManager locManager = new LocationManager(
								OperationCaptureActivity.this);
						UploadLocs locs = locManager.getLocationByTime(
								operaRecord.startTime, operaRecord.endTime);
						dbManager.modifyLastOprea(operaRecord.codeID, locs);
						// Reloading by id makes the upload and later screens use the row as
						// stored, including the detail and location changes just written.
						operaRecord = dbManager
								.queryOperaByLikeId_2(operaRecord.id);
						operaRecord.threedscanning = "2";
						String userId = sp.getString("userId", "0");
						String companyType = sp
								.getString("companyType", "0");
						
						boolean check_update = check.isUpdate();
						
						// The upload runs only when checking is enabled and a user id other than
						// the default "0" is stored; update() then ends the screen, otherwise the
						// records list opens and the job waits to be uploaded later.
						if (check_update && !userId.equals("0")) {
							OperationUploadTask task = new OperationUploadTask(
									OperationCaptureActivity.this,
									address.getLabelServer(),
									address.getLabelPort(), operaRecord);
							task.setUpdateCallBack(OperationCaptureActivity.this);
							task.execute(userId);
						} else {
							Intent intent = new Intent();
							intent.setClass(OperationCaptureActivity.this,
									RecordsActivity.class);
							intent.putExtra("tab", 1);
							intent.putExtra("version", version);
							intent.putExtra("companyType",
									companyType);
							startActivity(intent);
							Toast.makeText(OperationCaptureActivity.this,
									"运维记录已保存，请及时上传", Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					} else {
						// With no stored job the record is inserted as a new row and the screen
						// stays open.
						dbManager.insertOperaRecord(operaRecord);
					}
				} else {
					Toast.makeText(OperationCaptureActivity.this, "请输入正确编号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		String ywDetail = "";
		if (intent != null) {
			ywDetail = intent.getStringExtra("ywDetail");// 维保详情
		}
		switch (requestCode) {

		case 0:
			switch (resultCode) {
			case RESULT_OK:
				PrefSaver prefSaver = new PrefSaver(this);
				// The key is restored from preferences so the rows are looked up and saved under
				// the key built when start was pressed.
				operaRecord.codeID = (String) prefSaver.read("captureCode", "String");
				// Of all rows for the key, the first whose status is one of the two uploaded
				// states is kept as the previous job.
				ArrayList<OperaRecord> operaRecords = dbManager
						.queryOperaByCodeAll(operaRecord.codeID);
				OperaRecord lastOpera = null;
				for (int i = 0; i < operaRecords.size(); i++) {
					if ("已上传,通过".equals(operaRecords.get(i).statu)
							|| "已上传,审核中".equals(operaRecords.get(i).statu)) {
						lastOpera = operaRecords.get(i);
						break;
					}
				}
				// The last-operation rows for this code are all removed before a single
				// replacement is inserted below.
				ArrayList<OperaRecord> opreaLastList = dbManager
						.queryLastOperaById(CheckFormat
								.getCode(operaRecord.codeID));
				for (OperaRecord opera : opreaLastList) {
					dbManager.deleteLastOpera(opera);
				}
				// An uploaded earlier job is reused with the new details; otherwise a fresh row
				// takes its times from the first removed row, if there was one.
				if (lastOpera != null) {
					lastOpera.ywDetail = ywDetail;
					lastOpera.operaKind = operaRecord.operaKind;
					lastOpera.eleType = operaRecord.eleType;
					dbManager.insertLastOpera(lastOpera);
				} else {
					OperaRecord newOprea = new OperaRecord();
					newOprea.ywDetail = ywDetail;
					newOprea.codeID = CheckFormat.getCode(operaRecord.codeID);
					newOprea.kind = operaRecord.kind;
					newOprea.operaKind = operaRecord.operaKind;
					newOprea.eleType = operaRecord.eleType;
					if (opreaLastList.size() > 0) {
						newOprea.startTime = opreaLastList.get(0).startTime;
						newOprea.endTime = opreaLastList.get(0).endTime;
					}
					dbManager.insertLastOpera(newOprea);
				}

				// Every row for the key is deleted along with its photo and replaced by the
				// current record, then the screen closes.
				for (int i = 0; i < operaRecords.size(); i++) {
					if (operaRecords.get(i).imgPath != null
							&& !operaRecords.get(i).imgPath.equals("")) {
						try {
							File img = new File(operaRecords.get(i).imgPath);
							img.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					dbManager.deleteOperaRecord(operaRecords.get(i));
				}
				dbManager.insertOperaRecord(operaRecord);
				finish();
				break;

			case RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;

		case 1:
			switch (resultCode) {
			// Details are copied only on OK, so cancelling keeps any details already held.
			case RESULT_OK:
				operaRecord.ywDetail = ywDetail;
				break;

			case RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back deletes the photo and then lets the superclass handle the key; Menu is consumed by
		// returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按回退键拍摄的图片自动删除处理
			if (imgPath != null && !"".equals(imgPath)) {
				try {
					File img = new File(imgPath);
					img.delete();
				} catch (Exception e) {
				}
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves a patrol check the way onActivityResult replaces a job: refresh the last-check row,
	 * then drop every stored check for the key with its photo and insert this one. An uploaded
	 * earlier check is copied as the last-check row; otherwise a new row keeps the removed row's
	 * start time.
	 */
	private void insertCheckRecord(OperaRecord operaRecord) {
		ArrayList<OperaRecord> operaRecords = dbManager
				.queryCheckByCodeAll(operaRecord.codeID);
		OperaRecord lastOpera = null;
		for (int i = 0; i < operaRecords.size(); i++) {
			if ("已上传,通过".equals(operaRecords.get(i).statu)
					|| "已上传,审核中".equals(operaRecords.get(i).statu)) {
				lastOpera = operaRecords.get(i);
				break;
			}
		}
		OperaRecord opreaLast = dbManager.queryLastCheckById(operaRecord.codeID);
		if (opreaLast != null) {
			dbManager.deleteLastOpera(opreaLast);
		}
		if (lastOpera != null) {
			dbManager.insertLastOpera(lastOpera);
		} else {
			OperaRecord newOprea = new OperaRecord();
			newOprea.codeID = operaRecord.codeID;
			newOprea.kind = operaRecord.kind;
			if (opreaLast != null) {
				// opreaLast was already deleted from the database, but the object in memory still
				// holds its start time.
				newOprea.startTime = opreaLast.startTime;
			}
			dbManager.insertLastOpera(newOprea);
		}

		for (int i = 0; i < operaRecords.size(); i++) {
			if (operaRecords.get(i).imgPath != null
					&& !operaRecords.get(i).imgPath.equals("")) {
				try {
					File img = new File(operaRecords.get(i).imgPath);
					img.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dbManager.deleteOperaRecord(operaRecords.get(i));
		}
		dbManager.insertOperaRecord(operaRecord);
	}

	/**
	 * difTime is an offset in milliseconds added to now; the result has minute precision, so
	 * getTime(0) gives the same text as getLongTime.
	 */
	private String getTime(long difTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis() + difTime);// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	// 扫码后获取最新时间
	private String getLongTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 保养类型下拉菜单 return int
	 */
	private int getOpreakindIndex(String opreakind) {
		// Linear search over the opreakind array; returns 0 when nothing matches, and the argument
		// must be non-null because equals is called on it.
		int index = 0;
		String[] kinds = getResources().getStringArray(R.array.opreakind);
		for (int i = 0; i < kinds.length; i++) {
			if (opreakind.equals(kinds[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 电梯类型下拉菜单 return int
	 */
	private int geteletypeIndex(String type) {
		// Returns position 1 for that one type string and 0 for every other value, including null.
		int index = 0;
		if ("扶梯".equals(type))
			index = 1;
		return index;
	}

	@Override
	public void update(String result, String ywstatusFlag) {
		// Called when the upload task finishes: the record's kind picks the tab, "0" giving 1 and
		// "1" giving 2, and any other kind adds no tab extra.
		OperaRecord op1 = dbManager.queryOperaThreedscanning(operaRecord.id);
		Intent intent = new Intent();
		intent.setClass(OperationCaptureActivity.this, RecordsActivity.class);
		if ("0".equals(op1.kind)) {
			intent.putExtra("tab", 1);
		} else if ("1".equals(op1.kind)) {
			intent.putExtra("tab", 2);
		}
		intent.putExtra("version", version);
		intent.putExtra("companyType", sp.getString("companyType", "0"));
		startActivity(intent);
		finish();
	}

	@Override
	public void scrollDown() {
	}

	@Override
	public void editCallback(String twoCode_str) {
		// A null code from the dialog changes nothing.
		if (twoCode_str != null) {
			twoCode.setText(twoCode_str);
			if ((flag.equals("scan") && "checked".equals(needNotify)) || flag.equals("check")) {
				// In check mode only the code is needed, so no lookup happens here.
				return;// 巡检只需编号，由结束巡检保存
			}
			// The key is built the same way as in Start and submit, so this lookup finds the rows
			// they store.
			OperaRecord LastRecord = dbManager.queryOperaByLikeId(CheckFormat
					.ToDBC(twoCode_str) + "0" + codeType);
			myId = LastRecord.id;
			// With no stored job, Start is enabled and End disabled so a new job can begin.
			if (myId == 0) {// 说明无记录，可以开始运维
				// 判断是否有派工信息，有则赋值
				operaStart.setEnabled(true);
				operaEnd.setEnabled(false);
				operaStart.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.operation_bt_bg));
				operaEnd.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.operation_bt_off));
				ps_layout.setVisibility(View.GONE);
				opera_layout.setVisibility(View.VISIBLE);

				// A dispatch entry for this code presets the job kind and both spinners.
				item = DispatchItem.getDispatchItemBycodeId(
						OperationCaptureActivity.this,
						CheckFormat.getCode(twoCode_str));

				if (item != null) {

					operaRecord.operaKind = item.getTaskType();
					operaKind
							.setSelection(getOpreakindIndex(item.getTaskType()));
					eleType.setSelection(geteletypeIndex(item.getEleType()));

				}

			} else {
				// 记录存在，说明做过半月保，year保或其他保，只需要完成运维就可以
				ArrayList<OperaRecord> LastRecord_2 = dbManager
						.queryLastOperaById(CheckFormat.ToDBC(twoCode_str));
				// An existing job keeps its kind, and the latest last-operation row supplies the
				// elevator type and details, so End and submit finish it with what was entered
				// before.
				operaRecord.operaKind = LastRecord.operaKind;
				if (LastRecord_2 != null&& LastRecord_2.size()>0) {// 说明做过半月保，year保或其他保
					// 维保详情把上次保持的信息带过来
					operaRecord.eleType = LastRecord_2.get(0).eleType;
					operaRecord.ywDetail = LastRecord_2.get(0).ywDetail;
				}

				operaStart.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.operation_bt_off));
				operaEnd.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.operation_bt_bg));
				operaStart.setEnabled(false);
				operaEnd.setEnabled(true);
				ps_layout.setVisibility(View.GONE);
				opera_layout.setVisibility(View.GONE);
				// The code type is hidden because the stored key already fixes it.
				codetype.setVisibility(View.GONE);
				// The photo is not needed when finishing an existing job, so it is deleted here.
				if (imgPath != null && !"".equals(imgPath)) {
					// 删除临时图片
					try {
						File img = new File(imgPath);
						img.delete();
					} catch (Exception e) {
					}
				}
			}
		}
	}

}
