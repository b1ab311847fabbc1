/*
 * Android screen for viewing and editing one verification record and its companion addition row.
 * initParam loads the record by record id, or builds a new one from a task. initView binds the
 * record to a list and a photo grid, and the listener validates and saves it. On confirm, the
 * record is inserted, updated by id, or overwritten by regNum after the user agrees. Scan results
 * fill the bind-number field. Photo results are decoded on a worker thread, which stores the
 * compressed path and then signals the main-thread handler to refresh the grid. verifiRecord,
 * addition and picName are shared by these steps.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.VerificationGridAdapter;
import com.sybenia.adapter.VerificationRecordAdapter;
import com.sybenia.entity.RecordAddition;
import com.sybenia.entity.Verification_Task;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.image.CapturesActivity;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;
import com.sybenia.widget.LinearListView;
import com.sybenia.widget.ScrollGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VerificationRecordActivity extends Activity  {

	/**
	 * Name of the latest photo file, set in takepic; the worker thread in onActivityResult uses it
	 * to find the full-size file and to name the compressed copy.
	 */
	private String picName = "";
	/**
	 * Screen size in pixels, filled in initView and passed to PicHelper.createPic_2 as the decode
	 * size.
	 */
	private int screenWidth = 0;
	private int screenHegiht = 0;
	// 图片缩略地址
	private String picPath = "";
	/**
	 * Decoded photo, rotated to portrait when wider than tall; assigned on the worker thread.
	 */
	private Bitmap mBitmap;
	// 最近一次回调的请求码
	private int requestCode;
	// 备注最大输入长度
	public static final int Beizhu_Max_Length = 100;
	private Button autoinput_back, autoinput_confirm;
	private LinearListView verifi_lv;
	private ScrollGridView grid;
	private EditText beizhu_edit, code_two_edit;
	private ImageButton barcode;
	private Verification_Task verifiTask;
	/**
	 * Both adapters get this same object, so it is the object that confirm validates and saves.
	 */
	private Verification_Task_Record verifiRecord;
	private VerificationRecordAdapter verifiAdapter;
	private VerificationGridAdapter adapter;
	private DBManager dbManager;
	/**
	 * Both ids come from intent extras and are 0 when absent; record_id > 0 means an existing
	 * stored record is being edited, which chooses update-by-id over insert or overwrite.
	 */
	private int task_id;
	private int record_id;
	/**
	 * Companion row matched by regNum and holding bindRegNum; recordType is 1 when it is created
	 * here.
	 */
	private RecordAddition addition;

	// 初始化屏幕
	private void initView() {
		// 获取设备信息
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = VerificationRecordActivity.this
				.getWindowManager();
		Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
		display.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels;

		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		verifi_lv = (LinearListView) findViewById(R.id.verifi_list);
		beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);
		code_two_edit = (EditText) findViewById(R.id.code_two_edit);
		barcode = (ImageButton) findViewById(R.id.barcode);

		grid = (ScrollGridView) findViewById(R.id.grid_view);
		// The adapters and the setText calls below dereference verifiRecord and addition, so
		// initParam must have returned true first. Every path there that sets verifiRecord also
		// sets addition.
		adapter = new VerificationGridAdapter(VerificationRecordActivity.this,
				this.verifiRecord);
		grid.setAdapter(adapter);

		verifiAdapter = new VerificationRecordAdapter(
				VerificationRecordActivity.this, verifiRecord);
		verifi_lv.setAdapter(verifiAdapter);

		beizhu_edit.setText(verifiRecord.beizhu);
		code_two_edit.setText(addition.bindRegNum);

		// An uploaded record is read-only: scanning, the list and confirm are disabled, and
		// takepic also refuses to shoot.
		if ("已上传".equals(verifiRecord.status)) {
			barcode.setEnabled(false);
			verifi_lv.setEnabled(false);
			autoinput_confirm.setEnabled(false);
			this.autoinput_confirm.setTextColor(getResources().getColor(
					R.color.grgray));
		}
	}

	/**
	 * Resolves the record in two steps and returns whether one exists. Example: record_id=0 and
	 * task_id=5 with the task found gives a new record with status 未上传, fields copied from the
	 * task and the current time. If neither id yields a record, it shows a toast and returns
	 * false, and onCreate then finishes.
	 */
	private boolean initParam() {
		boolean flag = false;
		// Opened here and closed in onDestroy.
		dbManager = new DBManager(VerificationRecordActivity.this);
		this.task_id = getIntent().getIntExtra("task_id", 0);
		this.record_id = getIntent().getIntExtra("record_id", 0);

		if (this.record_id > 0) {
			this.verifiRecord = dbManager
					.queryVerificationTaskRecordByID(this.record_id + "");
			if (this.verifiRecord != null) {
				addition = dbManager
						.queryRecordAdditionByVerification(this.verifiRecord.regNum);
				
				// No stored addition exists for this regNum yet, so an in-memory one is started;
				// saveAddition inserts it later.
				if (addition == null) {
					addition = new RecordAddition();
					addition.regNum = verifiRecord.regNum;
					addition.recordType = 1;
				}
			}
		}

		if (this.task_id > 0) {
			this.verifiTask = dbManager.queryVerificationTaskByTaskId(this.task_id
					+ "");
		}

		// Only runs when no stored record was loaded, so a loaded record wins even if a task_id is
		// also given.
		if (this.verifiTask != null && this.verifiRecord == null) {
			addition = new RecordAddition();
			addition.regNum = verifiTask.regNum;
			addition.recordType = 1;
			verifiRecord = new Verification_Task_Record();
			verifiRecord.time = getTime();
			verifiRecord.status = "未上传";
			verifiRecord.regNum = verifiTask.regNum;
			verifiRecord.useNumber = verifiTask.useNumber;
			verifiRecord.Regist_number = verifiTask.Regist_number;
			verifiRecord.eleStopFlag = verifiTask.eleStopFlag;
			verifiRecord.area = verifiTask.area;
			verifiRecord.address = verifiTask.address;
			verifiRecord.buildingName = verifiTask.buildingName;
			verifiRecord.building = verifiTask.building;
			verifiRecord.unit = verifiTask.unit;
			verifiRecord.task_id = verifiTask.task_id;
		}

		if (this.verifiRecord == null) {
			Toast.makeText(this, "没有核查信息载入....,结束展示！", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}

		return flag;
	}

	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
		barcode.setOnClickListener(listener);
	}

	/**
	 * A single listener serves all three buttons and dispatches by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				finish();
				break;
			case R.id.barcode:
				Intent barIntent = new Intent();
				barIntent.setClass(VerificationRecordActivity.this,
						CaptureActivity.class);
				// Request code 128 tells onActivityResult that this result is a scan.
				barIntent.putExtra("index", "barcode");
				VerificationRecordActivity.this.startActivityForResult(
						barIntent, 128);
				break;

			case R.id.autoinput_ok:
				// The note is copied into the record before validation, so the checks below read
				// the current text.
				verifiRecord.beizhu = (beizhu_edit.getText().toString());

				// 填写错误项时，备注为必填项
				if (isCorrectRecord(verifiRecord)
						&& "".equals(verifiRecord.beizhu)) {
					Toast.makeText(VerificationRecordActivity.this,
							 "有错误项，备注不能为空！", Toast.LENGTH_SHORT)
							.show();
					break;
				} else {
					// 备注输入的字符长在度
					if ((beizhu_edit.getText().toString().length() > Beizhu_Max_Length)) {

						Toast.makeText(VerificationRecordActivity.this,
								 "备注长度不能超过100 位!", Toast.LENGTH_SHORT)
								.show();
						break;
						
					}else if(verifiRecord.short_range == null || "".equals(verifiRecord.short_range)){
						
						Toast.makeText(VerificationRecordActivity.this, "请拍摄核查近景图片！", Toast.LENGTH_SHORT)
								.show();
						break;
					} else {

						// The bind number is read from the text field, whether it was scanned or
						// typed.
						addition.bindRegNum = code_two_edit.getText().toString();
						
						// When the overwrite prompt will be shown, the addition is stored only
						// after the user confirms.
						if (record_id > 0 || !dbManager.IsVerificationTaskRecordRegNum(verifiRecord.regNum)) {
							saveAddition();
						}
						
						// version and companyType pick which tab RecordsActivity opens. Example:
						// main3 with companyType 0 gives tab 3; values not matched add no tab
						// extra.
						String version = getSharedPreferences(
								"androidpn_client", 0).getString("version",
								"main");
						String companyType = getSharedPreferences(
								"androidpn_client", 0).getString(
								"companyType", "0");
						// Whether this regNum is already stored decides the path. A new regNum is
						// inserted and the screen moves to the records list.
						if (!dbManager.IsVerificationTaskRecordRegNum(verifiRecord.regNum)) {
							dbManager
									.insertVerificationTaskRecord(verifiRecord);

							Toast.makeText(VerificationRecordActivity.this,
									"记录已保存", Toast.LENGTH_SHORT).show();

							Intent intent = new Intent();
							intent.setClass(VerificationRecordActivity.this,
									RecordsActivity.class);
							intent.putExtra("version", version);
							intent.putExtra("companyType", companyType);
							if ("main5".equals(version)) {
								intent.putExtra("tab", 2);
							} else if ("main3".equals(version)) {
								if ("0".equals(companyType)) {
									intent.putExtra("tab", 3);
								} else if ("1".equals(companyType)) {
									intent.putExtra("tab", 2);
								}
							}
							VerificationRecordActivity.this
									.startActivity(intent);
							VerificationRecordActivity.this.finish();
						} else {
							
							// When editing a loaded record, it is updated by its id without
							// asking.
							if(record_id > 0){
								// modify by id
								dbManager.modifyVerificationTaskRecord(verifiRecord);
								
								Toast.makeText(VerificationRecordActivity.this,
										"任务已存在，已更新任务信息", Toast.LENGTH_SHORT)
										.show();
								
								Intent intent = new Intent();
								intent.setClass(VerificationRecordActivity.this,
										RecordsActivity.class);
								intent.putExtra("version", version);
								intent.putExtra("companyType", companyType);
								if ("main5".equals(version)) {
									intent.putExtra("tab", 2);
								} else if ("main3".equals(version)) {
									if ("0".equals(companyType)) {
										intent.putExtra("tab", 3);
									} else if ("1".equals(companyType)) {
										intent.putExtra("tab", 2);
									}
								}
								VerificationRecordActivity.this
										.startActivity(intent);
								VerificationRecordActivity.this.finish();
							}else{
								// modify by regNum
								AlertDialog.Builder dialog =new  AlertDialog.Builder(
										VerificationRecordActivity.this);
								 dialog.setCancelable(true);  
								 dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？"); 
								 dialog.setPositiveButton("是", new DialogInterface.OnClickListener()  
				                {
                                          public void onClick(DialogInterface dialogInterface, int which)
										{
                                        	// In this branch the addition is saved only after
                                        	// confirmation, matching the condition before the
                                        	// first saveAddition call.
                                        	saveAddition();
                                        	dbManager.modifyVerificationTaskRecordByRegum(verifiRecord);
                                        	
											Toast.makeText(VerificationRecordActivity.this,
													"任务已存在，覆盖任务信息", Toast.LENGTH_SHORT)
													.show();
											
											Intent intent = new Intent();
											intent.setClass(VerificationRecordActivity.this,
													RecordsActivity.class);
											intent.putExtra("version", version);
											intent.putExtra("companyType", companyType);
											if ("main5".equals(version)) {
												intent.putExtra("tab", 2);
											} else if ("main3".equals(version)) {
												if ("0".equals(companyType)) {
													intent.putExtra("tab", 3);
												} else if ("1".equals(companyType)) {
													intent.putExtra("tab", 2);
												}
											}
											VerificationRecordActivity.this
													.startActivity(intent);
											VerificationRecordActivity.this.finish();
										}
					    			});
			                    dialog.setNegativeButton("否", new DialogInterface.OnClickListener(){  

			                          public void onClick(DialogInterface dialogInterface, int which) {  
			                          }  
			                    });  
			                     dialog.show();
							}
						}
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key stops any options menu from opening.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verificationrecord_activity);
		// initParam must run before initView, which dereferences the loaded record.
		if(initParam()){
			initView();
			setClickListener();
		}else{
			finish();
		}
		
	}

	/**
	 * The camera writes the full-size photo to a new picName under the base directory. The request
	 * code comes from the caller: onActivityResult stores the path in short_range only for code 0,
	 * while any other code except 128 still saves a compressed copy and refreshes the grid.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(3)
	public void takepic(int request) {
		if (!"已上传".equals(verifiRecord.status)) {
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File baseFile = PicHelper.getPicBaseFile();
			picName = PicHelper.gePicName();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(baseFile, picName)));

			startActivityForResult(takePictureIntent, request);
		}
	}

	/**
	 * Opens CapturesActivity to show the picture at the given path.
	 */
	public void zoompic(String path) {
		Intent intent = new Intent();
		intent.setClass(this, CapturesActivity.class);
		intent.putExtra("path", path);
		this.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int request, int resultCode, Intent data) {

		// Only successful results are handled; a cancelled scan or photo changes nothing here.
		if (resultCode == Activity.RESULT_OK) {

			// Kept in a field because the worker thread below reads it, not the parameter.
			this.requestCode = request;
			if (this.requestCode == 128) {
				String barUrl = data.getStringExtra("barcode");
				if (barUrl != null && !"".equals(barUrl)) {
					// All three format checks must pass before the code is extracted; otherwise a
					// toast is shown and the field keeps its value.
					if (CheckFormat.isFormat(barUrl)
							&& CheckFormat.crcSuccess(barUrl)
							&& CheckFormat.isTwoCode(barUrl)) {
							String code = CheckFormat.getCode(barUrl);
							code_two_edit.setText(code);
					}else{
						Toast.makeText(VerificationRecordActivity.this, "该二维码不属于广告编号！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Decoding and compressing run off the main thread; results reach the UI only
				// through handler messages.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.currentThread();
							Thread.sleep(250);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Decodes the camera file sized against the screen; a null result sends
						// message 1 and leaves short_range unchanged.
						Bitmap bitmap = PicHelper.createPic_2(
								PicHelper.getPicBaseFile().getAbsolutePath()
										+ "/" + picName, screenWidth,
								screenHegiht);

						if (bitmap == null) {
							handler.sendEmptyMessage(1);
						} else {

							// A landscape bitmap is turned 90 degrees. Example: 4000x3000 becomes
							// 3000x4000. The source bitmap is recycled once the rotated copy
							// exists.
							if (bitmap.getWidth() > bitmap.getHeight()) {
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, true);
								bitmap.recycle();
							} else {
								mBitmap = bitmap;
							}

							// The compressed copy keeps the same file name in the compressed
							// directory and is saved at quality 80.
							File compressFile = new File(
									PicHelper.getCompressPicBaseFile(), picName);

							picPath = compressFile.getAbsolutePath();
							PicHelper.saveCompressPic(mBitmap, compressFile, 80);

							if (requestCode == 0 && picPath != null && !"".equals(picPath)) {
								verifiRecord.short_range = picPath;
							} 
							// Message 0 asks the main thread to refresh the grid, since views
							// cannot be touched from this worker.
							handler.sendEmptyMessage(0);
						}

					}

				});
				thread.start();
			}

		}
		super.onActivityResult(request, resultCode, data);
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread: 0
	 * refreshes the grid and 1 reports a failed photo.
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
				Toast.makeText(VerificationRecordActivity.this, "保存图片异常，请重新拍摄", Toast.LENGTH_SHORT)
						.show();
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
			dbManager.close();
		}
		super.onDestroy();
	}

	/**
	 * Reconciles the in-memory addition with the row stored under its regNum. With no stored row,
	 * the addition's own old row (id > 0) is deleted and a fresh one is inserted. With a stored
	 * row, the addition takes that row's id and modifies it. Example: addition.id=7 and stored
	 * id=3 deletes row 7, sets id to 3 and updates row 3.
	 */
	private void saveAddition() {
		RecordAddition addition_regNum = dbManager.queryRecordAdditionByVerification(addition.regNum);
		if(addition_regNum == null){
			if(addition.id > 0){
				dbManager.deleteRecordAddition(addition);
			}
			dbManager.insertRecordAddition(addition);
		}else{
			if(addition.id > 0 && addition.id != addition_regNum.id){
				dbManager.deleteRecordAddition(addition);
				addition.id = addition_regNum.id;
			}else if (addition.id <= 0) {
				addition.id = addition_regNum.id;
			}
			dbManager.modifyRecordAddition(addition);
		}
	}

	/**
	 * True when any of the nine *_correct flags equals 1, meaning at least one field was flagged;
	 * the checks stop at the first match.
	 */
	private boolean isCorrectRecord(Verification_Task_Record verifiRecord) {
		boolean mark = false;
		if (verifiRecord.regNum_correct == 1) {
			mark = true;
		} else if (verifiRecord.useNumber_correct == 1) {
			mark = true;
		} else if (verifiRecord.Regist_number_correct == 1) {
			mark = true;
		} else if (verifiRecord.eleStopFlag_correct == 1) {
			mark = true;
		} else if (verifiRecord.area_correct == 1) {
			mark = true;
		} else if (verifiRecord.address_correct == 1) {
			mark = true;
		} else if (verifiRecord.buildingName_correct == 1) {
			mark = true;
		} else if (verifiRecord.building_correct == 1) {
			mark = true;
		} else if (verifiRecord.unit_correct == 1) {
			mark = true;
		}
		return mark;
	}

	/**
	 * Local time at minute precision in the pattern yyyy-MM-dd HH:mm, used as a new record's time.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
}
