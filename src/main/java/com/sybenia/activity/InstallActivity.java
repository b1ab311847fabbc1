/*
 * Collects and edits one installation record, keyed by a six-character number, and stores it
 * through DBManager. initParam reads the intent extras: a scanned URL, an install-task id and a
 * saved record id. From them it loads or builds a NewAutoRecorder and a RecordAddition, and
 * initView then fills and locks the form from those objects. On confirm, the click listener
 * validates each field in turn, reconciles the addition row and inserts or overwrites the record,
 * then opens RecordsActivity. Camera and scanner results come back through onActivityResult;
 * photos are compressed on a worker thread and the handler refreshes the picture grid on the main
 * thread.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.adapter.InstallGridAdapter;
import com.sybenia.entity.InstallRecord;
import com.sybenia.entity.LocationInfo;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.RecordAddition;
import com.sybenia.image.CapturesActivity;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;
import com.sybenia.widget.ScrollGridView;
import com.renmelin.app.widget.popwindow.InstallEditCallback;
import com.renmelin.app.widget.popwindow.InstallEditDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements InstallEditCallback so that the InstallEditDialog opened after a close-range image
 * returns can hand back a code through editCallback and ask for scrollDown.
 */
public class InstallActivity extends Activity implements InstallEditCallback {
	
	/**
	 * Taken from the "install_id" extra, 0 when absent; a positive value loads installRecord,
	 * which confirm marks finished if the registration code was left unchanged.
	 */
	private int installRecord_id;
	/**
	 * From the "record_id" extra; a positive value means a saved record is being edited, which
	 * also switches off the second-scan check on confirm.
	 */
	private int record_id;

	private View.OnClickListener listener;

	private Button autoinput_back;
	private Button autoinput_confirm;

	private EditText autoinput_code;
	private MyAutoCompleteTextView autoinput_regist;
	private EditText user_number_edit;

	private MyAutoCompleteTextView address_edit;
	private MyAutoCompleteTextView buildingName_edit;
	private MyAutoCompleteTextView building_edit;
	private MyAutoCompleteTextView unit_edit;
	private EditText beizhu_edit;

	private EditText code_two_edit;
	private ImageButton barcode;

	private EditText code_number_confirm;
	private ImageButton barcode_confirm;
	
	private ScrollGridView grid;
	private InstallGridAdapter adapter;
	
	private Spinner spinner;
	private Spinner sp_stop;
	private ArrayAdapter<CharSequence> spinAdapter;
	private ArrayAdapter<CharSequence> sp_stopAdapter;

	private AutoCompleteAdapter registAdapter;
	private AutoCompleteAdapter addressAdapter;
	private AutoCompleteAdapter buildingNameAdapter;
	private AutoCompleteAdapter buildingAdapter;
	private AutoCompleteAdapter unitAdapter;

	/**
	 * The "urlString" extra, null when the screen was opened without a scan.
	 */
	private String urlString = null;
	/**
	 * Set only when the URL holds the marker with enough characters after it; otherwise stays null
	 * and is copied to a new record as null.
	 */
	private String codeID ;
	/**
	 * These limits are compared with String.length() in the confirm handler, so they count
	 * characters, not bytes.
	 */
	public static final int BuildingName_Max_Length	= 100;
	public static final int Address_Max_Length	    = 100;
	public static final int Unit_Max_Length			= 10;
	public static final int Beizhu_Max_Length		= 100;
	public static final int Building_Max_Length		= 10;
	public static final int Regist_Max_Length		= 20;
	public static final int UserNumber_Max_Length	= 30;

	private LinearLayout confirm;
	private DBManager dbManager;

	private int index;//用于判断广告编号二维码的扫描成功与否
	private InstallRecord installRecord;
	private NewAutoRecorder autoRecorder;
	private RecordAddition addition;
	/**
	 * The number the record had when loaded; on save, an existing number equal to it means the
	 * same record, so it is updated without asking.
	 */
	private String lastRegNum;
	/**
	 * The registration code shown when the form opened; a different code on save detaches the
	 * record from the install task by setting install_id to 0.
	 */
	private String last_regist;
	/**
	 * Null unless the scanned URL held the marker, so new records created without a scan start
	 * with no number.
	 */
	private String regNum;
	
	private ScrollView scrollView;
	
	/**
	 * The "androidpn_client" preferences: last chosen area, the pending picture name and the
	 * autocomplete history lists under the same keys the AutoCompleteAdapters are given.
	 */
	private SharedPreferences sp;


	private void initView() {
		// Screen size is kept so that the photo worker can decode each picture scaled to the
		// display instead of at full camera resolution.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		d.getMetrics(dm);
		screenWidth = dm.widthPixels;// 获取屏幕高宽度
		screenHegiht = dm.heightPixels;

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);

		autoinput_code = (EditText) findViewById(R.id.code_number_edit);
		user_number_edit = (EditText) findViewById(R.id.user_number_edit);
		autoinput_regist = (MyAutoCompleteTextView) findViewById(R.id.regist_number_edit);

		address_edit = (MyAutoCompleteTextView) findViewById(R.id.address_edit);
		buildingName_edit = (MyAutoCompleteTextView) findViewById(R.id.buildingName_edit);
		building_edit = (MyAutoCompleteTextView) findViewById(R.id.building_edit);
		unit_edit = (MyAutoCompleteTextView) findViewById(R.id.unit_edit);
		beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);

		code_two_edit = (EditText) findViewById(R.id.code_two_edit);
		barcode = (ImageButton) findViewById(R.id.barcode);

		code_number_confirm = (EditText) findViewById(R.id.code_number_confirm);
		barcode_confirm = (ImageButton) findViewById(R.id.barcode_confirm);
		
		spinner = (Spinner) findViewById(R.id.sp_area);
		sp_stop = (Spinner) findViewById(R.id.sp_stop_flag);
		grid = (ScrollGridView) findViewById(R.id.grid_view);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		
		// The adapter holds the same autoRecorder object that the photo worker writes paths into,
		// so a notifyDataSetChanged is enough to show new pictures.
		adapter =new InstallGridAdapter(this, autoRecorder);
		grid.setAdapter(adapter);
		
		spinAdapter = ArrayAdapter.createFromResource(this, R.array.area_codes,
				R.layout.my_simple_spinner_item);
		sp_stopAdapter = ArrayAdapter.createFromResource(this, R.array.stop_codes,
				R.layout.my_simple_spinner_item);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_stopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinAdapter);
		sp_stop.setAdapter(sp_stopAdapter);
		
		
		// Each key string must match the preference key the confirm handler writes history under,
		// or suggestions will not include newly saved values.
		registAdapter = new AutoCompleteAdapter(InstallActivity.this,"regist");
		autoinput_regist.setAdapter(registAdapter);
		addressAdapter = new AutoCompleteAdapter(InstallActivity.this, "install_adress");
		address_edit.setAdapter(addressAdapter);
		
		buildingNameAdapter = new AutoCompleteAdapter(InstallActivity.this, "install_buildingName");
		buildingName_edit.setAdapter(buildingNameAdapter);
		buildingAdapter = new AutoCompleteAdapter(InstallActivity.this, "install_building");
		building_edit.setAdapter(buildingAdapter);
		unitAdapter = new AutoCompleteAdapter(InstallActivity.this, "install_unit");
		unit_edit.setAdapter(unitAdapter);
		

		autoinput_code.setText(autoRecorder.regNum);
		code_two_edit.setText(addition.bindRegNum);
		//当是扫描广告编号后进来时，编号不可更改。
		if ((urlString != null) && (index > -1)) {
			autoinput_code.setEnabled(false);
		}
		/**
		 * 当安装单存在时，这是由登记发过来的安装任务，需初始化安装单信息，方便安装人员快速赋值。
		 */
		if (installRecord != null) {
			autoinput_regist.setText(installRecord.registCode);
			last_regist = installRecord.registCode;
			user_number_edit.setText(installRecord.useNumber);
			address_edit.setText(installRecord.address);
			buildingName_edit.setText(installRecord.buildingName);
			building_edit.setText(installRecord.building);
			unit_edit.setText(installRecord.unit);
			beizhu_edit.setText("");
			// getAreaindex falls back to entry 0 when the task's area is null or not in
			// area_codes.
			spinner.setSelection(getAreaindex(installRecord.area));
			// A task from registration always starts on the first stop-flag entry.
			sp_stop.setSelection(0);
		} else {
			autoinput_regist.setText(autoRecorder.Regist_number);
			last_regist = autoRecorder.Regist_number;
			address_edit.setText(autoRecorder.address);
			buildingName_edit.setText(autoRecorder.buildingName);
			building_edit.setText(autoRecorder.building);
			unit_edit.setText(autoRecorder.unit);
			user_number_edit.setText(autoRecorder.useNumber);
			spinner.setSelection(getAreaindex(autoRecorder.area));
			sp_stop.setSelection(getStopindex(autoRecorder.eleStopFlag));
			beizhu_edit.setText(autoRecorder.mobileUploadbeizhu);
		}
		//编辑已经保存过的数据：不再提示确认编号
		if (record_id>0) {
			barcode_confirm.setEnabled(false);
			// 8 is View.GONE, so the confirm-number row takes no space; confirm also skips the
			// second-scan check when record_id is positive.
			confirm.setVisibility(8);
			code_number_confirm.setHint("");
			//当编号不可编辑，或者没有近景图片时，不可更改标签编号
			if ((addition!=null&&addition.editable == 1)||(autoRecorder.short_range==null)||"".equals(autoRecorder.short_range)) {
				autoinput_code.setEnabled(false);
			}
		}
		/**当状态为已上传时，不可更改信息*/
		if ("已上传".equals(autoRecorder.status)) {
			barcode.setEnabled(false);
			spinner.setEnabled(false);
			sp_stop.setEnabled(false);
			autoinput_code.setEnabled(false);
			user_number_edit.setEnabled(false);
			autoinput_regist.setEnabled(false);
			// With confirm disabled the save path cannot run, so an uploaded record is read-only
			// here.
			autoinput_confirm.setEnabled(false);
			autoinput_confirm.setTextColor(getResources().getColor(R.color.grgray));
		}
	}

	/**
	 * 初始化参数
	 * 根据intent中的安装单ID或者记录ID初始化安装记录
	 */
	private void initParam() {
		// Opened here and closed in onDestroy; every later query in this activity uses this
		// instance.
		dbManager = new DBManager(InstallActivity.this);
		urlString = this.getIntent().getStringExtra("urlString");
		installRecord_id = this.getIntent().getIntExtra("install_id",0);
		record_id = this.getIntent().getIntExtra("record_id", 0);
		last_regist = "";
		// With id 0 installRecord stays null and initView fills the form from autoRecorder
		// instead.
		if (installRecord_id > 0) {
			installRecord = dbManager.queryInstallRecordById(installRecord_id);
		}
		
		if (urlString != null) {
			// indexOf finds only the first "ZYT"; -1 when the marker is missing, which keeps
			// codeID and regNum null.
			index = urlString.indexOf("ZYT");
			if (index > -1 && urlString.length() < index + 31) {
				index = -1;
			}
			if (index > -1) {
				// The regNum is the 6 characters starting 7 past the "ZYT" marker, and codeID is
				// the 24 characters from the same start. If "ZYT" sits at 0, codeID is chars 7..30
				// and regNum is chars 7..12. A URL shorter than index + 31 is treated as
				// unrecognised above.
				codeID = urlString.subSequence(index + 7, index + 31).toString();
				regNum = urlString.substring(index + 7, index + 13);
			}
		}
		//编辑保存过的数据：需要从数据库中查询
		if (record_id>0) {
			// The query takes the id as a string, so the int is concatenated with "".
			autoRecorder = dbManager.queryNewAutoRecorderByID(record_id+"");
			// The addition row is found by the stored number, not by any scanned one.
			addition = dbManager.queryRecordAdditionByInstall(autoRecorder.regNum);
			if (addition == null) {
				addition = new RecordAddition();
				// regNum may be null here; the confirm handler overwrites addition.regNum with the
				// typed number before anything is saved.
				addition.regNum = regNum;
				addition.recordType = 0;
			}
			lastRegNum = autoRecorder.regNum;
		}else {
			addition = new RecordAddition();
			//1.当编号为扫描获得时，不可更改编号
			if ((urlString != null) && (index > -1)) {
				// initView locks the number field only when editable is 1 and record_id is
				// positive, so for a new scanned record the field is locked instead by the
				// urlString and index test.
				addition.editable = 1;
			}else {
				addition.editable = 0;
			}
			addition.regNum = regNum;
			addition.recordType = 0;
			autoRecorder = new NewAutoRecorder();
			autoRecorder.urlString = urlString;
			autoRecorder.codeID = codeID;
			autoRecorder.regNum = regNum;
			// Creation time formatted by getTime to minute precision.
			autoRecorder.time = getTime();
			autoRecorder.install_id = 0;
			autoRecorder.status = "未上传";
			// Defaults to the area chosen on the previous save; an empty value selects spinner
			// entry 0.
			autoRecorder.area = sp.getString("area", "");
			autoRecorder.Regist_number = "";
			// This value selects a stop_codes entry only if it equals one exactly; otherwise
			// getStopindex picks entry 0.
			autoRecorder.eleStopFlag = "在用";
		}
	}
	/**按钮监听器***/
	private void setClickListener() {
		// One listener serves all four buttons and branches on the view id.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.autoinput_back:
					finish();
					break;
				// 确认
				case R.id.autoinput_ok:
					// Only emptiness and a length of exactly 6 are tested; an empty or
					// five-character number goes straight to the toast at the end.
					if ((!autoinput_code.getText().toString().equals(""))
							&& (autoinput_code.getText().toString().length() == 6)) {
						autoRecorder.regNum = autoinput_code.getText().toString();
						addition.regNum = autoinput_code.getText().toString();
						addition.bindRegNum= code_two_edit.getText().toString();
						
						// Each failing check shows a toast and breaks out of the switch, so
						// nothing is written to the database; fields already copied into
						// autoRecorder stay changed in memory.
						if ("".equals(autoinput_regist.getText().toString())
								|| autoinput_regist.getText().toString()
										.length() <= Regist_Max_Length) {
							autoRecorder.Regist_number = autoinput_regist
									.getText().toString();
						} else {
							Toast.makeText(
									InstallActivity.this,
									"注册代码长度不能超过" + Regist_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Address is required; a 101-character address passes the empty test but
						// fails the 100 limit and is rejected.
						if (address_edit.getText().toString().equals("")) {
							Toast.makeText(InstallActivity.this, "地址不能为空",
									Toast.LENGTH_SHORT).show();
							break;
						} else if ("".equals(address_edit.getText().toString())
								|| address_edit.getText().toString().length() <= Address_Max_Length) {
							autoRecorder.address = address_edit.getText()
									.toString();
						} else {
							Toast.makeText(
									InstallActivity.this,
									"地址长度不能超过" + Address_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Building name follows the same rule as address: required and at most 100
						// characters.
						if (buildingName_edit.getText().toString().equals("")) {
							Toast.makeText(InstallActivity.this, "楼盘不能为空",
									Toast.LENGTH_SHORT).show();
							break;
						} else if ("".equals(buildingName_edit.getText()
								.toString())
								|| buildingName_edit.getText().toString()
										.length() <= BuildingName_Max_Length) {
							autoRecorder.buildingName = buildingName_edit
									.getText().toString();
						} else {
							Toast.makeText(
									InstallActivity.this,
									"楼盘长度不能超过" + BuildingName_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Building may be empty; only its length is limited.
						if ("".equals(building_edit.getText().toString())
								|| building_edit.getText().toString().length() <= Building_Max_Length) {
							autoRecorder.building = building_edit.getText()
									.toString();
						} else {
							Toast.makeText(
									InstallActivity.this,
									"栋长度不能超过" + Building_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Unit is copied as typed, with no length test here.
						autoRecorder.unit = unit_edit.getText().toString();
						
			//******判断地址楼盘栋单元是否能重复*********			
						if (dbManager.queryNewAutoRecorderByAddress(autoRecorder)) {
							Toast.makeText(InstallActivity.this,
									"地址、楼盘、栋、单元不能完全相同", Toast.LENGTH_SHORT).show();
								break;
						}
						
						if ("".equals(user_number_edit.getText().toString())
								|| user_number_edit.getText().toString()
										.length() <= UserNumber_Max_Length) {
							autoRecorder.useNumber = user_number_edit.getText()
									.toString();
						} else {
							Toast.makeText(
									InstallActivity.this,
									"内部编号长度不能超过" + UserNumber_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						if ("".equals(beizhu_edit.getText().toString())
								|| beizhu_edit.getText().toString().length() <= Beizhu_Max_Length) {
							autoRecorder.mobileUploadbeizhu = beizhu_edit
									.getText().toString();
						} else {
							Toast.makeText(InstallActivity.this,
									"备注长度不能超过" + Beizhu_Max_Length + " 位!",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// long_range and certificate are filled by the photo worker for request
						// codes 0 and 1, so both pictures must be taken before a save.
						if (autoRecorder.long_range == null) {
							Toast.makeText(InstallActivity.this, "请拍摄标签远景图片",
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (autoRecorder.certificate == null) {
							Toast.makeText(InstallActivity.this, "请拍摄注册合格证图片",
									Toast.LENGTH_SHORT).show();
							break;
						}
						// New records need the second scan to match exactly, e.g. code 123456 with
						// confirmation 123457 is rejected.
						if (record_id ==0) {
							if ("".equals(code_number_confirm.getText()
									.toString())) {
								Toast.makeText(InstallActivity.this,
										"编号没有再次确认，请重新扫描编号二维码！",
										Toast.LENGTH_SHORT).show();
								break;
							} else if (!code_number_confirm.getText()
									.toString()
									.equals(autoinput_code.getText()
											.toString())) {
								Toast.makeText(InstallActivity.this,
										"确认的编号和上面的不相同，请扫描相同的编号二维码",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// Spinner values are read only now, so earlier selections are not stored
						// on autoRecorder until a save passes the checks.
						autoRecorder.area = (String) spinner.getSelectedItem();
						autoRecorder.eleStopFlag = (String) sp_stop.getSelectedItem();
						//记录填写信息历史，方便补全
						SharedPreferences.Editor mEditor = sp.edit();
						mEditor.putString("area",autoRecorder.area);
						if (autoRecorder.Regist_number!=null && !"".equals(autoRecorder.Regist_number)) {
							mEditor.putString("regist", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("regist", "")), autoRecorder.Regist_number));
						}
						if (!"".equals(autoRecorder.address)) {
							mEditor.putString("install_adress", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_adress", "")), autoRecorder.address));
						}
						if (!"".equals(autoRecorder.buildingName)) {
							mEditor.putString("install_buildingName", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_buildingName", "")), autoRecorder.buildingName));
						}
						if (!"".equals(autoRecorder.building)) {
							mEditor.putString("install_building", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_building", "")), autoRecorder.building));
						}
						if (!"".equals(autoRecorder.unit)) {
							mEditor.putString("install_unit", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_unit", "")), autoRecorder.unit));
						}
						mEditor.commit();
						/**
						 * 获取版本选择
						 */
						String version = InstallActivity.this.getSharedPreferences("androidpn_client",
										Activity.MODE_PRIVATE).getString("version", "main");
						String companyType = getSharedPreferences("androidpn_client",Context.MODE_PRIVATE).getString("companyType", "0");
						/**
						 * 1.如果从登记那儿下来的安装单，状态修改为已完成 2.如果修该了注册编号，则认为是新的安装记录
						 */
						if ((installRecord_id > 0)
								&& autoinput_regist.getText().toString()
										.equals(last_regist)) {
							autoRecorder.install_id = installRecord_id;
							installRecord.status = "已完成";
							dbManager.modifyInstallRecord(installRecord);
						}
						// Changing the registration code turns the save into a record not tied to
						// any task.
						if (!autoinput_regist.getText().toString()
								.equals(last_regist)) {
							autoRecorder.install_id = 0;
						}
						
						//附加信息不存在时就新建，怕再次修改的时候出现2条同样的附加信息
						RecordAddition addition_regNum= dbManager.queryRecordAdditionByInstall(addition.regNum);
						// No row has this number yet: an older row of this addition, if it has an
						// id, is deleted and a fresh row is inserted, which moves the addition to
						// the new number.
						if (addition_regNum == null) {
							if (addition.id>0) {
								dbManager.deleteRecordAddition(addition);
							}
							dbManager.insertRecordAddition(addition);
						}else {
							// Another row already has this number: e.g. own id 5 and found id 9
							// deletes row 5, takes id 9 and updates row 9 with this data.
							if (addition.id>0 && addition.id!=addition_regNum.id) {
								dbManager.deleteRecordAddition(addition);
								addition.id=addition_regNum.id;
							}else if (addition.id<=0) {
								addition.id=addition_regNum.id;
							}
							dbManager.modifyRecordAddition(addition);
						}
						
						
						// The branch below runs when the query reports this number already stored.
						if (dbManager.queryNewAutoRecorder(autoRecorder.regNum)) {
							if (record_id > 0) {
								// Same number as loaded, so the existing row is this record and is
								// updated in place.
								if (autoRecorder.regNum.equals(lastRegNum)) {
									dbManager.modifyNewAutoRecorder(autoRecorder);
									Toast.makeText(InstallActivity.this, "编号已存在，已更新记录信息",
											Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(InstallActivity.this,RecordsActivity.class);
								intent.putExtra("version", version);
								if ("main3".equals(version)) {
									if ("0".equals(companyType)) {
										intent.putExtra("tab", 2);
									}else if ("1".equals(companyType)) {
										intent.putExtra("tab", 1);
									}
									intent.putExtra("companyType", companyType);
								}else if ("main5".equals(version)) {
									intent.putExtra("tab", 1);
								}
								startActivity(intent);
								finish();
							} else {
									// The number was changed to one another record uses: "yes"
									// deletes this record's row and writes its data into the other
									// row; "no" leaves everything and keeps the form open.
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											InstallActivity.this);
									dialog.setCancelable(true);
									dialog.setMessage("修改后的编号在本地已存在，是否覆盖吗？");
									dialog.setPositiveButton("是",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dbManager.deleteNewAutoRecorder(record_id+"");
													// Taking the other row's id makes
													// modifyNewAutoRecorder overwrite that row rather
													// than the deleted one.
													autoRecorder.id = dbManager.queryNewAutoRecorderByRegNum(autoRecorder.regNum).id;
													dbManager.modifyNewAutoRecorder(autoRecorder);
													Toast.makeText(InstallActivity.this, "编号已存在，已更新设备信息",
															Toast.LENGTH_SHORT).show();
													Intent intent = new Intent();
													intent.setClass(InstallActivity.this,RecordsActivity.class);
													intent.putExtra("version", version);
													if ("main3".equals(version)) {
														if ("0".equals(companyType)) {
															intent.putExtra("tab", 2);
														}else if ("1".equals(companyType)) {
															intent.putExtra("tab", 1);
														}
														intent.putExtra("companyType", companyType);
													}else if ("main5".equals(version)) {
														intent.putExtra("tab", 1);
													}
													startActivity(intent);
													finish();
												}
											});
									dialog.setNegativeButton("否",
											new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
									dialog.show();
								}
							} else {
								// A new record whose number is already stored: "yes" overwrites
								// the stored row with this form's data.
								AlertDialog.Builder dialog = new AlertDialog.Builder(
										InstallActivity.this);
								dialog.setCancelable(true);
								dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？");
								dialog.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												autoRecorder.id = dbManager.queryNewAutoRecorderByRegNum(autoRecorder.regNum).id;
												dbManager.modifyNewAutoRecorder(autoRecorder);
												Toast.makeText(InstallActivity.this, "编号已存在，已覆盖设备信息",
														Toast.LENGTH_SHORT).show();
												Intent intent = new Intent();
												intent.setClass(InstallActivity.this,RecordsActivity.class);
												intent.putExtra("version", version);
												if ("main3".equals(version)) {
													if ("0".equals(companyType)) {
														intent.putExtra("tab", 2);
													}else if ("1".equals(companyType)) {
														intent.putExtra("tab", 1);
													}
													intent.putExtra("companyType", companyType);
												}else if ("main5".equals(version)) {
													intent.putExtra("tab", 1);
												}
												startActivity(intent);
												finish();
											}
										});
								dialog.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

								dialog.show();
							}
						}
						else if (record_id > 0) {
							// Edited record whose new number is free: the row is updated in place
							// with the changed number.
							dbManager.modifyNewAutoRecorder(autoRecorder);
							Toast.makeText(InstallActivity.this, "编号已修改，已更新记录信息",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(InstallActivity.this,RecordsActivity.class);
							intent.putExtra("version", version);
							if ("main3".equals(version)) {
								if ("0".equals(companyType)) {
									intent.putExtra("tab", 2);
								}else if ("1".equals(companyType)) {
									intent.putExtra("tab", 1);
								}
								intent.putExtra("companyType", companyType);
							}else if ("main5".equals(version)) {
								intent.putExtra("tab", 1);
							}
							startActivity(intent);
							finish();
						}
						else {
							// Only new records get a location, written as longitude and latitude
							// joined by a colon from the last stored location; it stays unset when
							// none exists.
							LocationInfo loc = dbManager.queryLastLocation();
							if (loc != null) {
								autoRecorder.location = loc.Longitude+":"+loc.Latitude;
							}
							dbManager.insertNewAutoRecorder(autoRecorder);
							Toast.makeText(InstallActivity.this, "记录已保存",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(InstallActivity.this,RecordsActivity.class);
							intent.putExtra("version", version);
							if ("main3".equals(version)) {
								if ("0".equals(companyType)) {
									intent.putExtra("tab", 2);
								}else if ("1".equals(companyType)) {
									intent.putExtra("tab", 1);
								}
								intent.putExtra("companyType", companyType);
							}else if ("main5".equals(version)) {
								intent.putExtra("tab", 1);
							}
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(InstallActivity.this,
								"请输入正确标签，标签应为6位数字", Toast.LENGTH_SHORT).show();
					}
					break;
				// 编号二维码
				case R.id.barcode:
					// Cleared first so that a cancelled scan leaves the field empty instead of
					// keeping the old code.
					code_two_edit.setText("");
					Intent barIntent = new Intent();
					barIntent.setClass(InstallActivity.this, CaptureActivity.class);
					barIntent.putExtra("index", "barcode");
					// Request code 128 is matched in onActivityResult and must not clash with the
					// picture codes passed to takepic.
					startActivityForResult(barIntent, 128);
					break;
				// 确认编号二维码
				case R.id.barcode_confirm:
					// The confirmation scan is allowed only after a long-range picture exists.
					if (autoRecorder.long_range != null&& !"".equals(autoRecorder.long_range)) {
						code_number_confirm.setText("");
						Intent bar_confirm_Intent = new Intent();
						bar_confirm_Intent.setClass(InstallActivity.this, CaptureActivity.class);
						bar_confirm_Intent.putExtra("index", "barcode_confirm");
						// Request code 129 returns either a scanned code or an image path, handled
						// separately in onActivityResult.
						startActivityForResult(bar_confirm_Intent, 129);
					} else {
						Toast.makeText(InstallActivity.this, "请先拍摄标签远景，再点击确认！",Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
				}
			}
		};
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
		barcode.setOnClickListener(listener);
		barcode_confirm.setOnClickListener(listener);
	}
	
	/**
	 * 取消菜单键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_install_activity);
		// Must be set before initParam, which reads the saved area from it.
		sp = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		// initParam always runs. After process death the saved autoRecorder then replaces the
		// one it built, so pictures taken earlier are kept.
		initParam();
		if (savedInstanceState != null) {
			NewAutoRecorder saved = (NewAutoRecorder) savedInstanceState.getSerializable("autoRecorder");
			if (saved != null) {
				autoRecorder = saved;
			}
		}
		initView();
		setClickListener();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only autoRecorder is saved; every other field is rebuilt from the intent by initParam
		// when the activity is recreated.
		savedInstanceState.putSerializable("autoRecorder", autoRecorder);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * 方向改变，重写此方法
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressLint("InlinedApi")
	@TargetApi(3)
	public void takepic(int pick) {
		// Uploaded records cannot get new pictures; the call does nothing for them.
		if (!"已上传".equals(autoRecorder.status)) {

			Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File baseFile = PicHelper.getPicBaseFile();
			// The name is committed to preferences before the camera starts so the worker can
			// still find the file if picName is lost while the camera app runs.
			picName = PicHelper.gePicName();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("picName", picName);
			editor.commit();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(baseFile, picName)));
			// pick doubles as the request code, 0, 1 or 2 per the worker's comment, which decides
			// which picture field receives the path.
			startActivityForResult(takePictureIntent, pick);
		}
	}

	/**
	 * Shows a stored picture full size in CapturesActivity.
	 */
	public void zoompic(String path) {
		Intent intent = new Intent();
		intent.setClass(InstallActivity.this, CapturesActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
	
	/**
	 * Holds an image path from a 129 result until editCallback attaches it to autoRecorder.
	 */
	private String short_range;
	/**
	 * Copied from each OK result and read later by the photo worker to choose the picture field
	 * and quality.
	 */
	private int requestCode;
	private String picPath = "";
	private Bitmap mBitmap;
	private String picName = "";
	private int screenWidth = 0;
	private int screenHegiht = 0;
	
	@Override
	protected void onActivityResult(final int request, int result, Intent intent) {
		// Cancelled or failed results are ignored.
		if (result == RESULT_OK) {
			requestCode = request;

			if (requestCode == 128) {
				String barUrl = intent.getStringExtra("barcode");
				if (barUrl != null && !"".equals(barUrl)) {
					// The code is accepted only when isFormat, crcSuccess and isTwoCode all return
					// true.
					if (CheckFormat.isFormat(barUrl) && CheckFormat.crcSuccess(barUrl)&&CheckFormat.isTwoCode(barUrl)) {
						code_two_edit.setText(CheckFormat.getCode(barUrl));
					} else {
						Toast.makeText(InstallActivity.this, "该二维码不属于广告编号！", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (requestCode == 129) {
				String barUrl = intent.getStringExtra("barcode_confirm");
				if (barUrl != null && !"".equals(barUrl)) {
					// Unlike request 128, isTwoCode is not required here.
					if (CheckFormat.isFormat(barUrl) && CheckFormat.crcSuccess(barUrl)) {
						code_number_confirm.setText(CheckFormat.getCode(barUrl));
						// A new confirmation scan clears the close-range picture, and the grid is
						// refreshed to show that.
						autoRecorder.short_range =null;
						handler.sendEmptyMessage(0);

					} else {
						Toast.makeText(InstallActivity.this, "该二维码不属于电梯编号！", Toast.LENGTH_SHORT).show();
					}
					// Returning here skips the call to super.onActivityResult for this case.
					return;
				}else {
					short_range = null;
					// With no scanned code the scanner may return an image path, which is held
					// until the dialog answers through editCallback.
					short_range = intent.getStringExtra("imgPath");
					if (short_range != null && !"".equals(short_range)) {
						InstallEditDialog dialog = new InstallEditDialog(InstallActivity.this);
						dialog.setInstallEditCallback(this);
						dialog.show();
					}
				}
			} else {
				// Any other request code is a camera result; decoding and compressing run off the
				// main thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Waits 500 ms before opening the file the camera wrote.
							Thread.currentThread().sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Recovers the name from preferences when the field is empty or too short,
						// as after process death; a name of two characters or fewer counts as
						// lost.
						if (picName == null || "".equals(picName) || picName.length() <= 2) {
							picName = sp.getString("picName", "");
						}
						Bitmap bitmap = PicHelper.createPic(PicHelper.getPicBaseFile()
								.getAbsolutePath() + "/" +picName, screenWidth, screenHegiht);

						if (bitmap == null) {
							// A null bitmap means the file could not be decoded, so the user is
							// told to take the picture again.
							handler.sendEmptyMessage(1);
						} else {
							// Wider-than-tall images are rotated 90 degrees, so a 1600x1200 bitmap
							// becomes 1200x1600; portrait images are kept as they are.
							if (bitmap.getWidth() > bitmap.getHeight()) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
							} else {
								mBitmap = bitmap;
							}

							File compressFile = new File(
									PicHelper.getCompressPicBaseFile(), picName);
							picPath = compressFile.getAbsolutePath();

							// 请求码：0 远景，1 注册合格证，2 近景
							int quality = 80;
							// The certificate picture is compressed at quality 90, the others at
							// 80.
							if (InstallActivity.this.requestCode == 1) {
								quality = 90;
							}
							PicHelper.saveCompressPic(mBitmap, compressFile, quality);

							if (InstallActivity.this.requestCode == 0) {
								if (picPath != null && !"".equals(picPath)) {
									autoRecorder.long_range = picPath;
								}
							} else if (InstallActivity.this.requestCode == 1) {
								if (picPath != null && !"".equals(picPath)) {
									autoRecorder.certificate = picPath;
								}
							} else if (InstallActivity.this.requestCode == 2) {
								if (picPath != null && !"".equals(picPath)) {
									autoRecorder.short_range = picPath;
								}
							}
							
							// The grid is refreshed through the handler because adapter changes
							// must happen on the main thread.
							handler.sendEmptyMessage(0);
						}
					}
				});

				thread.start();
			}

		}
		super.onActivityResult(requestCode, result, intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(InstallActivity.this, "保存图片异常，请重新拍摄", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onDestroy() {
		if (dbManager != null) {
			// Closes the DBManager opened in initParam.
			dbManager.close();
		}
		super.onDestroy();
	}
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Produces a 16-character local time in the pattern shown, precise to the minute.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
	/***
	 * 获得区域标签下标
	 * @param area
	 * @return index
	 */
	private int getAreaindex(String area){
		// Returns the position of the first matching entry, e.g. 2 when area equals the third
		// entry, and 0 for null or no match.
		int index=0;
		String[] areas = getResources().getStringArray(R.array.area_codes);
		if (area!=null) {
			for (int i = 0; i < areas.length; i++) {
				if (area.equals(areas[i])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	/**
	 * Same lookup as getAreaindex over stop_codes, returning 0 for null or no match.
	 */
	private int getStopindex(String stop){
		int index=0;
		String[] stops = getResources().getStringArray(R.array.stop_codes);
		if (stop!=null) {
			for (int i = 0; i < stops.length; i++) {
				if (stop.equals(stops[i])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	@Override
	public void editCallback(String twoCode) {
		// A null code means the dialog produced none, and the pending close-range path is then not
		// attached.
		if (twoCode!=null) {
			code_number_confirm.setText(twoCode);
			autoRecorder.short_range = short_range;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void scrollDown() {
		// The scroll is posted 100 ms later on a new Handler, so it runs after the current message
		// instead of during it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);

	}
}
