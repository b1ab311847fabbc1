/*
 * Collects a maintenance entry (a six-character tag, a time, a note and three spinner choices),
 * turns the tag and the location choice into a code ID, and opens MaintainListActivity for result
 * with request 1. When that returns OK, it reads the code back from PrefSaver, swaps the stored
 * "last opera" rows for that code, deletes the older records and their image files, inserts the
 * new record, opens RecordsActivity and finishes. A separate camera path, takepic with request 0,
 * keeps the photo name in shared preferences; on the result a worker thread decodes, rotates and
 * compresses the photo and signals the handler to refresh the grid. onCreate must run initParam
 * before initView, because the grid adapter is built around operaRecord.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.OperationSecretGridAdapter;
import com.sybenia.entity.OperaRecord;
import com.sybenia.image.CapturesActivity;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;
import com.sybenia.widget.ScrollGridView;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.widget.timeselector.TimeSelector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OperationSecretActivity extends Activity {
	public static final int Address_Max_Length = 100;
	public static final int Beizhu_Max_Length = 100;
	public static final int BuildingName_Max_Length = 100;
	public static final int Building_Max_Length = 10;
	public static final int Regist_Max_Length = 20;
	public static final int Unit_Max_Length = 10;
	public static final int UserNumber_Max_Length = 30;
	private Button autoinput_back, autoinput_confirm;
	private EditText autoinput_code,beizhu_edit;
	private TextView opera_time_select;
	private Spinner sp_eleloc,sp_eletype,sp_ele_kind;
	/**
	 * Name of the last camera file; it is also stored under "picName" so the photo worker can
	 * recover it when this field is empty.
	 */
	private String picName = "";
	private int screenWidth = 0, screenHegiht = 0;
	private Bitmap mBitmap;
	private String picPath = "";
	private OperaRecord operaRecord;
	/**
	 * Request code of the latest OK result; the photo worker thread reads it again before it sets
	 * imgPath.
	 */
	private int requestCode;
	private String version;
	private SharedPreferences sp;
	private DBManager dbManager;
	private ScrollGridView grid;
	private OperationSecretGridAdapter adapter;
	private ArrayAdapter<CharSequence> sp_elelocAdapter, sp_eletypeAdapter,sp_ele_kindAdapter;
	
	

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity. What 0
	 * refreshes the grid once imgPath is set; what 1 shows a toast when the photo could not be
	 * decoded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(
						OperationSecretActivity.this,
						"保存图片异常，请重新拍摄", Toast.LENGTH_SHORT)
						.show();
				break;

			}
		}
	};

	/**
	 * The screen's pixel size stored here later bounds the photo decode in onActivityResult.
	 */
	private void initView() {
		// 获取屏幕高宽像素
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels;

		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		autoinput_code = (EditText) findViewById(R.id.code_number_edit);
		opera_time_select = (TextView) findViewById(R.id.opera_time_select);
		beizhu_edit=(EditText)findViewById(R.id.beizhu_edit);
		sp_eleloc = (Spinner) findViewById(R.id.sp_eleloc);
		sp_eletype = (Spinner) findViewById(R.id.sp_eletype);
		sp_ele_kind = (Spinner) findViewById(R.id.sp_elekind);
		grid = (ScrollGridView) findViewById(R.id.grid_view);

		// The time field starts at the current minute, so the empty-time check only fails if the
		// text is cleared.
		opera_time_select.setText(getTime());
		adapter = new OperationSecretGridAdapter(this, operaRecord);
		grid.setAdapter(adapter);
		
		sp_elelocAdapter = ArrayAdapter.createFromResource(this,
				R.array.eleloc, R.layout.my_simple_spinner_item);
		sp_eletypeAdapter = ArrayAdapter.createFromResource(this,
				R.array.eletype, R.layout.my_simple_spinner_item);
		sp_ele_kindAdapter = ArrayAdapter.createFromResource(this,
				R.array.opreakind, R.layout.my_simple_spinner_item);

		sp_elelocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_eletypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_ele_kindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp_eleloc.setAdapter(sp_elelocAdapter);
		sp_eletype.setAdapter(sp_eletypeAdapter);
		sp_ele_kind.setAdapter(sp_ele_kindAdapter);
		
		// Each spinner starts on the first entry of its resource array, so getSelectedItem has a
		// value when confirm is pressed.
		sp_eleloc.setSelection(0);
		sp_eletype.setSelection(0);
		sp_ele_kind.setSelection(0);

	}



	/**
	 * The new record starts as not finished and not uploaded with kind "0"; version comes from
	 * preferences and defaults to "main".
	 */
	private void initParam() {
		dbManager = new DBManager(this);
		
		operaRecord = new OperaRecord();
		operaRecord = new OperaRecord();
		operaRecord.operaKind = "半月保";
		operaRecord.kind = "0";
		operaRecord.codeID = "";
		operaRecord.isFinished = "未完成";
		operaRecord.statu = "未上传";
		operaRecord.threedscanning = "2";
		
		
		SharedPreferences sp = getSharedPreferences(
				"androidpn_client",
				MODE_PRIVATE);
		version = sp
				.getString("version", "main");
	}

	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		opera_time_select.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
	 
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.autoinput_ok:{
				 // Only the length is checked, so any six characters pass, for example "12345a";
				 // an empty field also fails because its length is 0.
				 if (autoinput_code.getText().toString().equals("")||autoinput_code.getText().toString().length()!=6){
					 Toast.makeText(OperationSecretActivity.this, "请输入正确标签，标签应为6位数字", 0).show();
					break;
				 }else if (opera_time_select.getText().toString().equals("")){
					 Toast.makeText(OperationSecretActivity.this, "请选择时间", 0).show();
					 break;
				 }else{
					 
					 operaRecord.kind="0";
					 operaRecord.ps=beizhu_edit.getText().toString();
					 operaRecord.isFinished="已完成";
					 operaRecord.startTime=opera_time_select.getText().toString();
					 operaRecord.endTime=opera_time_select.getText().toString();
					 String codeType=getOpreaLocIndex((String) sp_eleloc.getSelectedItem())+"";
					 // If ToDBC returns "123456" and the third location entry (index 2) is
					 // selected, codeID becomes "*" + "123456" + "0" + "2" = "*12345602".
					 operaRecord.codeID="*"+CheckFormat.ToDBC(autoinput_code.getText().toString())+"0"+codeType;
					 PrefSaver ps = new PrefSaver(OperationSecretActivity.this);
                    // The built code is also saved to preferences; onActivityResult reads it back
                    // from there before it looks up, deletes and inserts records.
                    ps.write("captureCode",operaRecord.codeID, "String");
					 // startPos holds the same location index string that ends the code ID.
					 operaRecord.startPos=codeType;
					operaRecord.operaKind=(String) sp_ele_kind.getSelectedItem();
					operaRecord.eleType=(String) sp_eletype.getSelectedItem();
					 
					Intent intent = new Intent();
					intent.setClass(OperationSecretActivity.this, MaintainListActivity.class);
					intent.putExtra("eleType", operaRecord.eleType);
					intent.putExtra("operaKind", operaRecord.operaKind);
				    
					// Request 1 is handled in onActivityResult, which does the database work only
					// when the list activity returns RESULT_OK.
					startActivityForResult(intent, 1);				
					break;
					 
				 }
				
			}
			case R.id.autoinput_back:
				finish();
				break;
			// The picker runs from the current minute to a fixed upper bound and scrolls by year,
			// month and day; the chosen string replaces the field's text.
			case R.id.opera_time_select: {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINA);
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				TimeSelector timeSelector = new TimeSelector(
						OperationSecretActivity.this,new TimeSelector.ResultHandler() {

							@Override
							public void handle(String time) {						 
								opera_time_select.setText(time);
							}
							
						}, str, "2060-12-30 24:00");
				timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR,
						TimeSelector.SCROLLTYPE.MONTH, TimeSelector.SCROLLTYPE.DAY);
				timeSelector.show();
			}
				break;

			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key is consumed, so no options menu opens; other keys keep their default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_operationsecret_activity);

		sp = getSharedPreferences("androidpn_client",
				MODE_PRIVATE);

		initParam();
		initView();
		setClickListener();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Linear search over the same array that fills sp_eleloc. A label that matches no entry maps
	 * to 0, just like the first entry, and a null label throws on equals.
	 */
	private int getOpreaLocIndex(String oprealoc) {
		int index = 0;
		String[] kinds = this.getResources()
				.getStringArray(R.array.eleloc);
		for (int i = 0; i < kinds.length; i++) {
			if (oprealoc.equals(kinds[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	@SuppressLint("InlinedApi")
	@TargetApi(3)
	public void takepic(int request) {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		File baseFile = PicHelper.getPicBaseFile();
		picName = PicHelper.gePicName();

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("picName", picName);
		editor.commit();

		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(baseFile, picName)));
		// The caller's request code is passed through; onActivityResult treats only 0 as a photo
		// result.
		startActivityForResult(takePictureIntent, request);
	}

	public void zoompic(String path) {
		Intent intent = new Intent();
		intent.setClass(OperationSecretActivity.this,
				CapturesActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int request, int resultCode, Intent data) {
		// Results other than RESULT_OK skip both branches and reach only the super call.
		if (resultCode == RESULT_OK) {
			requestCode = request;
			if (requestCode == 0) {

				// Decoding and compressing run off the main thread. All view updates go through
				// the handler, because the adapter may only be touched on the main thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (picName == null || "".equals(picName)
								|| picName.length() <= 2) {
							picName = sp.getString("picName",
									"");
						}

						Bitmap bitmap = PicHelper.createPic(
								PicHelper.getPicBaseFile()
										.getAbsolutePath()
										+ "/"
										+ picName,
								screenWidth, screenHegiht);
						if (bitmap == null) {
							handler.sendEmptyMessage(1);
						} else {
							// A landscape bitmap is turned 90 degrees, so 1600x1200 becomes
							// 1200x1600; a portrait or square one is used as it is.
							if (bitmap.getWidth() > bitmap.getHeight()) 
							{
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(),
										bitmap.getHeight(), matrix, true);
							} else {
								mBitmap = bitmap;
							}

							// 压缩图片
							File compressFile = new File(
									PicHelper.getCompressPicBaseFile(),
									picName);
							picPath = compressFile.getAbsolutePath();

							// Quality 80 is passed to saveCompressPic for the copy written to the
							// compressed folder under the same file name.
							int quality = 80;
							
								
								PicHelper.saveCompressPic(mBitmap,
										compressFile, quality);

							if ((requestCode == 0) && (picPath != null)
									&& !("".equals(picPath))) {
								operaRecord.imgPath = picPath;
							}

							// What 0 is sent only after imgPath has been set, so the grid refresh
							// shows the new image.
							handler.sendEmptyMessage(0);
						}
					}
				});
				thread.start();

			} 
			
			else if (requestCode == 1) {
				String ywDetail = "";
				if (data != null) {
					ywDetail = data.getStringExtra("ywDetail");
				}
				// The outer check already requires RESULT_OK, so this case is the only one that
				// runs.
				switch (resultCode) {
				case RESULT_OK:
					PrefSaver ps = new PrefSaver(this);
                    // The code ID is read back from the value the confirm handler wrote to
                    // preferences.
                    operaRecord.codeID=(String) ps.read("captureCode", "String");
					//获取当前设备已上传和上传中的运维
					ArrayList<OperaRecord> operaRecords = dbManager
							.queryOperaSecretByCodeAll(operaRecord.codeID);
					OperaRecord lastOpera = null;
					// The first record whose status is one of the two uploaded values becomes
					// lastOpera; later matches are ignored.
					for (int i = 0; i < operaRecords.size(); i++) {
						if ("已上传,通过".equals(operaRecords.get(i).statu) || "已上传,审核中".equals(operaRecords.get(i).statu)) {
							lastOpera = operaRecords.get(i);
							break;
						}
					}
					ArrayList<OperaRecord> opreaLastList = dbManager
							.queryLastOperaById(operaRecord.codeID);
					//得出结论已经上传的运维有没有，都先清空lastopera
				 		
						for (OperaRecord opera : opreaLastList) {
							dbManager.deleteLastOpera(opera);
						}
					
					if (lastOpera != null) {
						lastOpera.ywDetail = ywDetail;
						lastOpera.operaKind = operaRecord.operaKind;
						lastOpera.eleType = operaRecord.eleType;
						
						dbManager.insertLastOpera(lastOpera);
					} else {
						// With no uploaded record, a new row is built from the current choices.
						// Its times are copied from the first old last-opera row when one exists,
						// which must be read before that row is gone.
						OperaRecord newOprea = new OperaRecord();
						newOprea.ywDetail = ywDetail;
						newOprea.codeID = operaRecord.codeID;
						newOprea.kind = operaRecord.kind;
						newOprea.operaKind = operaRecord.operaKind;
						newOprea.eleType = operaRecord.eleType;
					if (opreaLastList.size() > 0) {
					  newOprea.startTime =  opreaLastList.get(0).startTime;
					  newOprea.endTime = opreaLastList.get(0).endTime;
					
					}
						dbManager.insertLastOpera(newOprea);
					}
				

					// 删除本地计划运维和运维记录				
					for (int i = 0; i < operaRecords.size(); i++) {
						if ((operaRecords.get(i).imgPath != null) && !operaRecords.get(i).imgPath.equals(new String(""))) {
							try {
								File img = new File(operaRecords.get(i).imgPath);
								img.delete();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						
						dbManager.deleteOperaRecord(operaRecords.get(i));
					}

				
					// 插入运维表
					dbManager.insertOperaRecord(operaRecord);

					Intent intent = new Intent();
					intent.setClass(OperationSecretActivity.this,
							RecordsActivity.class);
					intent.putExtra("tab", 1);
					intent.putExtra("version", version);
					// companyType falls back to "0" when it is missing from preferences.
					intent.putExtra("companyType", sp.getString("companyType", "0"));
					startActivity(intent);

					Toast.makeText(this, "运维记录已保存，请及时上传",
							Toast.LENGTH_SHORT).show();
					// The form is finished after RecordsActivity is started, so Back from the
					// records screen does not return here.
					finish();
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes the DBManager that initParam opened when the activity was created.
		if (dbManager != null) {
			dbManager.close();
		}

		super.onDestroy();
	}
	
	
@SuppressLint("SimpleDateFormat")
private String getTime() {
	SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
	String str = formatter.format(curDate);
	return str;
}

}
