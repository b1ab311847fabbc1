/*
 * Screen for entering or editing a tag-numbered installation record. initParam either loads an
 * existing NewAutoRecorder and its RecordAddition by the intent's record_id or builds defaults.
 * initView fills and locks the form from that object, and the confirm button validates the fields,
 * copies them back into autoRecorder, and writes both rows through DBManager before opening
 * RecordsActivity. A close-range photo is required: takepic starts the camera with a file name
 * also kept in SharedPreferences, and onActivityResult decodes, rotates and compresses the picture
 * on a worker thread, then posts to handler so the grid refresh runs on the UI thread. initParam
 * must run before initView, since the view code reads autoRecorder and addition.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.adapter.InstallSecretGridAdapter;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InstallSecretActivity extends Activity {
	/**
	 * Length limits are compared against String.length(), so they count UTF-16 chars; for example,
	 * a 21-character registration code is rejected at save against Regist_Max_Length 20.
	 */
	public static final int Regist_Max_Length = 20;
	public static final int UserNumber_Max_Length = 30;
	public static final int Address_Max_Length = 100;
	public static final int BuildingName_Max_Length = 100;
	public static final int Building_Max_Length = 10;
	public static final int Unit_Max_Length = 10;
	public static final int Beizhu_Max_Length = 100;
	
	/**
	 * Opened in initParam and closed in onDestroy; every query and write in the save flow goes
	 * through this one instance.
	 */
	private DBManager dbManager;
	private String codeID;
	private String regNum;
	private InstallRecord installRecord;
	/**
	 * The record being edited or created. The form is filled from it, the save flow writes the
	 * fields back into it before persisting, and it is the only state kept across recreation
	 * through onSaveInstanceState.
	 */
	private NewAutoRecorder autoRecorder;
	/**
	 * Side row stored with the record, keyed by the six-character code without the leading
	 * asterisk that autoRecorder.regNum carries.
	 */
	private RecordAddition addition;
	/**
	 * Name of the latest camera file, mirrored in the "picName" preference so onActivityResult can
	 * recover it when this field is empty.
	 */
	private String picName="";
	private Spinner spinner;
	private Spinner sp_stop;
	
	private ArrayAdapter<CharSequence> spinAdapter;
	private ArrayAdapter<CharSequence> sp_stopAdapter;
	// 存放照片
	private Bitmap mBitmap;
	/**
	 * record_id above zero means an existing row is being edited; requestCode keeps the camera
	 * request code for the worker thread in onActivityResult.
	 */
	private int record_id,requestCode;
	// 图片网格
	private ScrollGridView grid;
	private InstallSecretGridAdapter adapter;
	private Button autoinput_back;// 返回
	private Button autoinput_confirm;// 确定
	private EditText autoinput_code;//标签编号
	private EditText user_number_edit;//内部编号
	private MyAutoCompleteTextView autoinput_regist;//注册号
	private MyAutoCompleteTextView address_edit;//地址
	private MyAutoCompleteTextView buildingName_edit;// 楼盘
	private MyAutoCompleteTextView building_edit;//楼
	private MyAutoCompleteTextView unit_edit;//单元
	private EditText beizhu_edit;//备注
	/**
	 * Code of the record as loaded, compared at save to tell an update of the same code from a
	 * renumbering onto another existing record.
	 */
	private String lastRegNum;//编辑时的最近一次编号
	private SharedPreferences sp;
	private AutoCompleteAdapter registAdapter,addressAdapter,buildingNameAdapter,buildingAdapter,unitAdapter;
	/**
	 * Passed to PicHelper.createPic with the file path when the captured picture is decoded.
	 */
	private int screenWidth=0,screenHegiht=0;//屏幕分辨率参数
	private String picPath="";
	/**
	 * 数据更新的处理回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(InstallSecretActivity.this, "保存图片异常，请重新拍摄", 0).show();
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * Looks up the widgets, wires the spinners to the area_codes and stop_codes arrays and the
	 * autocomplete fields to adapters named by preference keys, then fills and locks the form from
	 * autoRecorder and addition.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display dp = wm.getDefaultDisplay();
		dp.getMetrics(dm);
		// Screen size in pixels is kept for decoding photos later.
		screenWidth = dm.widthPixels;
		screenHegiht = dm.heightPixels;
		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		autoinput_code=(EditText) findViewById(R.id.code_number_edit);
		user_number_edit=(EditText) findViewById(R.id.user_number_edit);
		autoinput_regist=(MyAutoCompleteTextView) findViewById(R.id.regist_number_edit);
		address_edit=(MyAutoCompleteTextView) findViewById(R.id.address_edit);
		buildingName_edit=(MyAutoCompleteTextView) findViewById(R.id.buildingName_edit);
		building_edit=(MyAutoCompleteTextView) findViewById(R.id.building_edit);
		unit_edit=(MyAutoCompleteTextView) findViewById(R.id.unit_edit);
		beizhu_edit=(EditText) findViewById(R.id.beizhu_edit);
		spinner =(Spinner)findViewById(R.id.sp_area);
		sp_stop =(Spinner)findViewById(R.id.sp_stop_flag);
		grid = (ScrollGridView) findViewById(R.id.grid_view);
		adapter = new InstallSecretGridAdapter(InstallSecretActivity.this,autoRecorder);
		grid.setAdapter(adapter);
		spinAdapter=ArrayAdapter.createFromResource(this, R.array.area_codes, R.layout.my_simple_spinner_item);
		sp_stopAdapter=ArrayAdapter.createFromResource(this, R.array.stop_codes, R.layout.my_simple_spinner_item);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_stopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinAdapter);
		sp_stop.setAdapter(sp_stopAdapter);
		// Each adapter name is the preference key under which the save flow appends that field's
		// history; for example, a saved address goes under "install_adress".
		registAdapter = new AutoCompleteAdapter(InstallSecretActivity.this,"regist");
		autoinput_regist.setAdapter(registAdapter);
		
		addressAdapter = new AutoCompleteAdapter(InstallSecretActivity.this,"install_adress");
		address_edit.setAdapter(addressAdapter);
		
		buildingNameAdapter = new AutoCompleteAdapter(InstallSecretActivity.this,"install_buildingName");
		buildingName_edit.setAdapter(buildingNameAdapter);
		buildingAdapter = new AutoCompleteAdapter(InstallSecretActivity.this,"install_building");
		building_edit.setAdapter(buildingAdapter);
		unitAdapter = new AutoCompleteAdapter(InstallSecretActivity.this,"install_unit");
		unit_edit.setAdapter(unitAdapter);
		
		// The tag field shows autoRecorder.regNum passed through CheckFormat.getSecretCode.
		autoinput_code.setText(CheckFormat.getSecretCode(autoRecorder.regNum));
		// An install record, when present, supplies the fields with a blank remark and the first
		// stop entry; otherwise every field, including the remark and stop flag, comes from
		// autoRecorder.
		if(installRecord != null){
			autoinput_regist.setText(installRecord.registCode);
			user_number_edit.setText(installRecord.useNumber);
			address_edit.setText(installRecord.address);
			buildingName_edit.setText(installRecord.buildingName);
			building_edit.setText(installRecord.building);
			unit_edit.setText(installRecord.unit);
			beizhu_edit.setText("");
			spinner.setSelection(getAreaindex(installRecord.area));
			sp_stop.setSelection(0);//安装的默认在用
		}else{
			autoinput_regist.setText(autoRecorder.Regist_number);
			address_edit.setText(autoRecorder.address);
			buildingName_edit.setText(autoRecorder.buildingName);
			building_edit.setText(autoRecorder.building);
			unit_edit.setText(autoRecorder.unit);
			user_number_edit.setText(autoRecorder.useNumber);
			spinner.setSelection(getAreaindex(autoRecorder.area));
			sp_stop.setSelection(getStopindex(autoRecorder.eleStopFlag));
			beizhu_edit.setText(autoRecorder.mobileUploadbeizhu);
		}
		//编辑已有记录时，满足以下条件则不能修改标签编号
		if(record_id > 0 && ((addition != null && addition.editable == 1) || autoRecorder.short_range == null || "".equals(autoRecorder.short_range)))
			autoinput_code.setEnabled(false);
		//已经上传了的就全部不能编辑了
		if("已上传".equals(autoRecorder.status)){
			spinner.setEnabled(false);
			sp_stop.setEnabled(false);
			autoinput_code.setEnabled(false);
			user_number_edit.setEnabled(false);
			autoinput_regist.setEnabled(false);
			autoinput_confirm.setEnabled(false);
			autoinput_confirm.setTextColor(getResources().getColor(R.color.grgray));
		}
	}

	
	/**
	 * Chooses edit or create mode from the record_id extra (default 0), and leaves autoRecorder,
	 * addition and, in edit mode, lastRegNum set for initView and the save flow.
	 */
	private void initParam() {
		dbManager = new DBManager(this);
		record_id=getIntent().getIntExtra("record_id",0);
		if(record_id>0)//修改
		{
			// The id is passed as a string, so 12 becomes "12"; the addition is then looked up by
			// the loaded record's code.
			autoRecorder=dbManager.queryNewAutoRecorderByID(record_id+"");
			addition=dbManager.queryRecordAdditionByInstall(autoRecorder.regNum);
			if(addition==null)
			{
				addition=new RecordAddition();
				// The save flow replaces this regNum with the typed code before anything is
				// persisted.
				addition.regNum=regNum;
				addition.recordType=2;//新抄表记录的附属
			}
			lastRegNum=autoRecorder.regNum;
		}else //新建
		{
			addition=new RecordAddition();
			addition.editable=0;
			addition.regNum=regNum;
			addition.recordType=2;//新抄表记录的附属
			autoRecorder=new NewAutoRecorder();
			autoRecorder.codeID=codeID;
			autoRecorder.regNum=regNum;
			autoRecorder.time=getTime();
			autoRecorder.install_id=0;
			autoRecorder.status="未上传";
			// Starts from the area last saved to preferences, or empty if none; getAreaindex maps
			// an empty or unknown area to the first spinner entry.
			autoRecorder.area =sp.getString("area", "");
			autoRecorder.Regist_number="";
			autoRecorder.eleStopFlag="在用";
		}
	}

	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the menu key consumes it so no menu opens; all other keys get the
		// default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_installsecret_activity);
		// This file holds the last area, the autocomplete histories, the pending picture name, and
		// the "version" and "companyType" values read at save.
		sp=getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		// initParam always runs, then a restored autoRecorder replaces the one it built, so
		// record_id, addition and lastRegNum are set the same way after a restore.
		initParam();//安装默认为未上传
		if (savedInstanceState != null) {
			NewAutoRecorder restored = (NewAutoRecorder) savedInstanceState.getSerializable("autoRecorder");
			if (restored != null)
				autoRecorder = restored;
		}

		initView();
		// 注册监听事件
		setClickListener();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only autoRecorder is saved; picName survives through its preference instead.
		outState.putSerializable("autoRecorder", autoRecorder);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				InstallSecretActivity.this.finish();
				break;
			// 保存标签编号的输入
			case R.id.autoinput_ok:
				// Only the length is checked: "12345" is rejected and "123456" passes; an empty
				// field also fails the length test.
				if(autoinput_code.getText().toString().equals("") || autoinput_code.getText().toString().length() != 6) {
					Toast.makeText(InstallSecretActivity.this, "请输入正确标签，标签应为6位数字", 0).show();
					return ;
				}else {
					// The record keeps the code with a leading asterisk and the addition keeps it
					// without, so "123456" gives "*123456" and "123456".
					autoRecorder.regNum = "*" + autoinput_code.getText().toString();
					addition.regNum=autoinput_code.getText().toString();
					// Each field is copied into autoRecorder as soon as it passes, so a later
					// rejection leaves the earlier fields already updated in memory.
					if(!"".equals(autoinput_regist.getText().toString()) && autoinput_regist.getText().toString().length()>Regist_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "注册代码长度不能超过"+Regist_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.Regist_number=autoinput_regist.getText().toString();
					if(address_edit.getText().toString().equals("")){
						Toast.makeText(InstallSecretActivity.this, "地址不能为空", 0).show();
						return ;
					}else if(!"".equals(address_edit.getText().toString()) && address_edit.getText().toString().length()>Address_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "地址长度不能超过"+Address_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.address=address_edit.getText().toString();
					if(buildingName_edit.getText().toString().equals("")){
						Toast.makeText(InstallSecretActivity.this, "楼盘不能为空", 0).show();
						return ;
					}else if(!"".equals(buildingName_edit.getText().toString()) && buildingName_edit.getText().toString().length()>BuildingName_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "楼盘长度不能超过"+BuildingName_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.buildingName=buildingName_edit.getText().toString();
					if(!"".equals(building_edit.getText().toString()) && building_edit.getText().toString().length()>Building_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "栋长度不能超过"+Building_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.building=building_edit.getText().toString();
					// Unit has no length check. All four address parts must be in autoRecorder
					// before the duplicate query below, which receives the whole object; a true
					// result rejects the save.
					autoRecorder.unit=unit_edit.getText().toString();
					if(dbManager.queryNewAutoRecorderByAddress(autoRecorder)){
						Toast.makeText(InstallSecretActivity.this, "地址、楼盘、栋、单元不能完全相同", 0).show();
						return ;
					}
					
					if(!"".equals(user_number_edit.getText().toString()) && user_number_edit.getText().toString().length()>UserNumber_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "内部编号长度不能超过"+UserNumber_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.useNumber=user_number_edit.getText().toString();
					if(!"".equals(beizhu_edit.getText().toString()) && beizhu_edit.getText().toString().length()>Beizhu_Max_Length)
					{
						Toast.makeText(InstallSecretActivity.this, "备注长度不能超过"+Beizhu_Max_Length+" 位!", 0).show();
						return ;
					}
					autoRecorder.mobileUploadbeizhu=beizhu_edit.getText().toString();
					// short_range is set only by onActivityResult for request code 0, so a photo
					// taken with that code must have finished processing before saving succeeds.
					if(autoRecorder.short_range == null){
						Toast.makeText(InstallSecretActivity.this, "请拍摄标签近景图片",0).show();
						return ;
					}
					
					// The stored values are the spinner strings themselves, which getAreaindex and
					// getStopindex map back to positions when the record is reopened.
					autoRecorder.area=(String) spinner.getSelectedItem();
					autoRecorder.eleStopFlag=(String) sp_stop.getSelectedItem();
					SharedPreferences.Editor mEditor = sp.edit();
					// Remembered as the default area for the next new record in initParam.
					mEditor.putString("area", autoRecorder.area);
					// Non-empty values are merged into each history string through StringHelper
					// under the adapter keys; commit writes synchronously before the database work
					// starts.
					if(autoRecorder.Regist_number != null && !"".equals(autoRecorder.Regist_number))
						mEditor.putString("regist", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("regist", "")), autoRecorder.Regist_number));
					if(!"".equals(autoRecorder.address))
						mEditor.putString("install_adress", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_adress", "")), autoRecorder.address));
					if(!"".equals(autoRecorder.buildingName))
						mEditor.putString("install_buildingName", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_buildingName", "")), autoRecorder.buildingName));
					if(!"".equals(autoRecorder.building))
						mEditor.putString("install_building", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_building", "")), autoRecorder.building));
					if(!"".equals(autoRecorder.unit))
						mEditor.putString("install_unit", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_unit", "")), autoRecorder.unit));
					mEditor.commit();
					String version=sp.getString("version", "main");
					// Reads the same file as sp; defaults to "0".
					String companyType=getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).getString("companyType", "0");
				
					// Looks up an addition already stored under the typed code.
					RecordAddition addition2=dbManager. queryRecordAdditionByInstall(addition.regNum);
					if(addition2 == null)//要走到这里，分2种情况
					{
						if(addition.id > 0)//1 id存在，需先删除原有addition记录
							dbManager.deleteRecordAddition(addition);
						// With no addition under the new code, this one is inserted afresh, after
						// its old row is removed if it had one.
						dbManager.insertRecordAddition(addition);
					}else
					{
						if(addition.id > 0 && addition.id != addition2.id)//2 id存在，且不统一
						{
							dbManager.deleteRecordAddition(addition);
							addition.id=addition2.id;
						}else if(addition.id <= 0)
							addition.id=addition2.id;
						// On every path through this branch, the addition's id equals addition2.id
						// before the update.
						dbManager.modifyRecordAddition(addition);
					}
					// The main record is written by one of four paths, depending on whether a row
					// with the starred code already exists and whether this is an edit.
					if(!dbManager.queryNewAutoRecorder(autoRecorder.regNum))//新记录是否存在
					{
						if(record_id > 0)//修改 //1.存在
						{
							// Edit whose code is found nowhere else: the row is updated in place.
							dbManager.modifyNewAutoRecorder(autoRecorder);
							Toast.makeText(InstallSecretActivity.this, "编号已修改，已更新记录信息", Toast.LENGTH_SHORT).show();
							// Return intent: version defaults to "main". "main3" adds tab 2 for
							// companyType "0", tab 1 for "1" and no tab for other types, plus
							// companyType; "main5" adds tab 1; any other version carries only
							// version. The same block repeats in each later path.
							Intent i_s =new Intent();
							i_s.setClass(InstallSecretActivity.this, RecordsActivity.class);
							i_s.putExtra("version", version);
							if("main3".equals(version)){
								if("0".equals(companyType)){
									i_s.putExtra("tab", 2);
								}else if("1".equals(companyType)){
									i_s.putExtra("tab", 1);
								}
								i_s.putExtra("companyType", companyType);
							}else if("main5".equals(version)){
								i_s.putExtra("tab", 1);
							}
							InstallSecretActivity.this.startActivity(i_s);
							InstallSecretActivity.this.finish();
						}else //新增 //2.不存在
						{
							//只有新增才能保存位置信息
							LocationInfo loc=dbManager.queryLastLocation(); 
							if(loc != null){
								autoRecorder.location=loc.Longitude+":"+loc.Latitude;
							}
						
							dbManager.insertNewAutoRecorder(autoRecorder);
							Toast.makeText(InstallSecretActivity.this, "记录已保存", Toast.LENGTH_SHORT).show();
							Intent i_s =new Intent();
							i_s.setClass(InstallSecretActivity.this, RecordsActivity.class);
							i_s.putExtra("version", version);
							if("main3".equals(version)){
								if("0".equals(companyType)){
									i_s.putExtra("tab", 2);
								}else if("1".equals(companyType)){
									i_s.putExtra("tab", 1);
								}
								i_s.putExtra("companyType", companyType);
							}else if("main5".equals(version)){
								i_s.putExtra("tab", 1);
							}
							InstallSecretActivity.this.startActivity(i_s);
							InstallSecretActivity.this.finish();
						}
					}else{
						if(record_id > 0)//修改 //1.存在
						{
							// The code is unchanged since the record was loaded, so the match is
							// this record itself and it is updated in place.
							if(autoRecorder.regNum.equals(lastRegNum))
							{
								dbManager.modifyNewAutoRecorder(autoRecorder);
								Toast.makeText(InstallSecretActivity.this, "编号已存在，已更新记录信息", Toast.LENGTH_SHORT).show();
								Intent i_s =new Intent();
								i_s.setClass(InstallSecretActivity.this, RecordsActivity.class);
								i_s.putExtra("version", version);
								if("main3".equals(version)){
									if("0".equals(companyType)){
										i_s.putExtra("tab", 2);
									}else if("1".equals(companyType)){
										i_s.putExtra("tab", 1);
									}
									i_s.putExtra("companyType", companyType);
								}else if("main5".equals(version)){
									i_s.putExtra("tab", 1);
								}
								InstallSecretActivity.this.startActivity(i_s);
								InstallSecretActivity.this.finish();
							}else //2.存在
							{
								// Renumbered onto another record's code. Confirming writes this
								// data onto that record; declining or cancelling changes no row
								// and stays on the form.
								AlertDialog.Builder dialog=new AlertDialog.Builder(InstallSecretActivity.this);
								dialog.setCancelable(true);
								dialog.setMessage("修改后的编号在本地已存在，是否覆盖吗？");
								dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The edited row, found by record_id, is deleted first;
										// the existing row with the new code then takes this
										// record's data by lending it its id.
										dbManager.deleteNewAutoRecorder(record_id+"");
										autoRecorder.id=dbManager.queryNewAutoRecorderByRegNum(autoRecorder.regNum).id; 
										dbManager.modifyNewAutoRecorder(autoRecorder);
										Toast.makeText(InstallSecretActivity.this, "编号已存在，已更新设备信息", Toast.LENGTH_SHORT).show();
										Intent i_s =new Intent();
										i_s.setClass(InstallSecretActivity.this, RecordsActivity.class);
										i_s.putExtra("version", version);
										if("main3".equals(version)){
											if("0".equals(companyType)){
												i_s.putExtra("tab", 2);
											}else if("1".equals(companyType)){
												i_s.putExtra("tab", 1);
											}
											i_s.putExtra("companyType", companyType);
										}else if("main5".equals(version)){
											i_s.putExtra("tab", 1);
										}
										InstallSecretActivity.this.startActivity(i_s);
										InstallSecretActivity.this.finish();
									}
								});
								dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
								dialog.show();
							}
						}else //新增 //2.存在
						{
							// New record whose code already exists: confirming overwrites the
							// existing row by taking its id, and no location is attached on this
							// path.
							AlertDialog.Builder dialog=new AlertDialog.Builder(InstallSecretActivity.this);
							dialog.setCancelable(true);
							dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？");
							dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									autoRecorder.id=dbManager.queryNewAutoRecorderByRegNum(autoRecorder.regNum).id; 
									dbManager.modifyNewAutoRecorder(autoRecorder);
									Toast.makeText(InstallSecretActivity.this, "编号已存在，已覆盖设备信息", Toast.LENGTH_SHORT).show();
									Intent i_s =new Intent();
									i_s.setClass(InstallSecretActivity.this, RecordsActivity.class);
									i_s.putExtra("version", version);
									if("main3".equals(version)){
										if("0".equals(companyType)){
											i_s.putExtra("tab", 2);
										}else if("1".equals(companyType)){
											i_s.putExtra("tab", 1);
										}
										i_s.putExtra("companyType", companyType);
									}else if("main5".equals(version)){
										i_s.putExtra("tab", 1);
									}
									InstallSecretActivity.this.startActivity(i_s);
									InstallSecretActivity.this.finish();
								}
							});
							dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							dialog.show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("InlinedApi") @TargetApi(3)
	public void takepic(int picIndex) {//调用相机拍摄
		if("已上传".equals(autoRecorder.status))
			return;
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File path =PicHelper.getPicBaseFile();
		// The name is committed to preferences before the camera starts, so onActivityResult can
		// still find the file if picName was lost meanwhile.
		picName=PicHelper.gePicName();
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString("picName", picName);
		mEditor.commit();
		File file = new File(path, picName);
		Uri uri = Uri.fromFile(file);
		// With EXTRA_OUTPUT the camera writes the picture to this file, so onActivityResult reads
		// the file and ignores the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, picIndex);
	}

	/**
	 * Opens CapturesActivity to show the picture at the given path.
	 */
	public void zoompic(String path) {
		Intent intent = new Intent();
		intent.setClass(this, CapturesActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
   
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; a cancelled capture changes nothing.
		if (resultCode == -1) {
			// Copied to a field so the worker thread can check which request produced the picture.
			this.requestCode=requestCode;
			 Thread th = new Thread(new Runnable() {
				   @Override
				   public void run() {
					   try{	
						   // Waits half a second before reading the file; an interrupt only cuts
						   // the wait short.
						   Thread.currentThread().sleep(500);
					   }catch(InterruptedException e){
						   e.printStackTrace();
					   }
					   // Names of two characters or fewer count as missing and are replaced from
					   // preferences.
					   if(picName == null || "".equals(picName) || picName.length() <= 2)
						   picName=sp.getString("picName", "");//picName可能为空
						Bitmap bm = PicHelper.createPic(PicHelper.getPicBaseFile().getAbsolutePath()
								+ "/" + picName,screenWidth,screenHegiht);
						// A null decode shows the error toast through message 1 and leaves
						// short_range unchanged.
						if (bm == null) 
							handler.sendEmptyMessage(1);
						else{
							// 旋转图片
							if(bm.getWidth()>bm.getHeight()) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								mBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
										bm.getHeight(), matrix, true);
							} else
								mBitmap =bm;
							// 保存压缩后的图片
							File file = new File(PicHelper.getCompressPicBaseFile(), picName);
							picPath=file.getAbsolutePath();
							PicHelper.saveCompressPic(mBitmap, file,80);
							if(InstallSecretActivity.this.requestCode == 0 && picPath != null && !"".equals(picPath))
							{
								autoRecorder.short_range=picPath;
							}
							// Message 0 refreshes the grid on the UI thread.
							handler.sendEmptyMessage(0);
						}
				   }
				  
			   });
		  th.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// dbManager is created only in initParam, so it may be null here if onCreate did not
		// reach it.
		if (dbManager != null)
			dbManager.close();
		super.onDestroy();
	}
	
	@SuppressLint("SimpleDateFormat") 
	private String getTime() { 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		String str = formatter.format(curDate); 
		return str;
	}
	
	/**
	 * Position of area in area_codes by exact match; null or an unlisted value gives 0, the first
	 * entry.
	 */
	private int getAreaindex(String area) {
		int index = 0;
		String[] areas = getResources().getStringArray(R.array.area_codes);
		if(area != null){
			for(int i=0; i<areas.length; i++)
				if(area.equals(areas[i])){
					index = i;
					break;
				}
		}
		return index;
	}
	/**
	 * Same lookup over stop_codes: new records start with "在用", which maps to its position in that
	 * array, or 0 if it is absent.
	 */
	private int getStopindex(String stop) {
		int index = 0;
		String[] stops = getResources().getStringArray(R.array.stop_codes);
		if(stop != null){
			for(int i=0; i<stops.length; i++)
				if(stop.equals(stops[i])){
					index = i;
					break;
				}
		}
		return index;
	}
}
