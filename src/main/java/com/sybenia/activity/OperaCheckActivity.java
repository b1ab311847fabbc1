/*
 * Edits one inspection record. onCreate runs initParam to load or build an OperaRecord from the
 * intent's record_id and urlString, swaps in a record saved across recreation if there is one,
 * then binds views and click listeners. Photos come from the camera via takepic. onActivityResult
 * decodes, rotates and compresses the picture on a worker thread, stores its path in the record
 * and posts to handler to refresh the grid. Confirm checks the label, remark and photo, then
 * inserts the record, updates it, or asks before overwriting a row with the same label.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.OperaCheckGridAdapter;
import com.sybenia.entity.OperaRecord;
import com.sybenia.image.CapturesActivity;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.PicHelper;
import com.sybenia.widget.ScrollGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OperaCheckActivity extends Activity {
	
	private EditText autoinput_code ;
	private EditText beizhu_edit ;
	private Button autoinput_back ;
	private Button autoinput_confirm ; 
	private  TextView time ;
	
	private SharedPreferences sp ;
	
	private DBManager  dbManager ;
	/**
	 * Set only when urlString holds the marker; otherwise null, so a new record starts without a
	 * code.
	 */
	private String codeID ;
	
	public static final int  Beizhu_Max_Length = 100;
	private OperaCheckGridAdapter adapter ;
	private ScrollGridView grid  ; 
	private String  urlString = null ;
	/**
	 * Also kept in SharedPreferences, because this field is reset to empty if the activity is
	 * recreated while the camera is open.
	 */
	private String picName = "" ;
	/**
	 * Position of "ZYT" in urlString, or -1 when it is absent or the URL is too short; initView
	 * reads it to lock the label field.
	 */
	private int index ;
	private int record_id  ;
	/**
	 * Copied from onActivityResult so the worker thread can check which request produced the
	 * photo.
	 */
	private int requestCode ;
	
	private  int screenWidth = 0;
	private  int screenHegiht = 0 ;
	
	private String picPath = "" ;
	
	private String regNum ;
	/**
	 * Label of the record as loaded from the database; null for new records. The confirm handler
	 * compares it with the current label to tell an unchanged code from one moved onto another
	 * row's label.
	 */
	private String lastRegNum ;
	
	private OperaRecord operaRecord ;
	private Bitmap mBitmap ;
	@SuppressLint("HandlerLeak")
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(OperaCheckActivity.this, "保存图片异常，请重新拍摄", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	

	private void initView() {
		// 获取设备屏幕分辨率
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHegiht = displayMetrics.heightPixels ;

		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		autoinput_code = (EditText) findViewById(R.id.code_number_edit);
		beizhu_edit = (EditText) findViewById(R.id.beizhu_edit);
		time = (TextView) findViewById(R.id.time);
		// A scanned code that carries the marker cannot be retyped.
		if(urlString !=null && index>-1){
			autoinput_code.setEnabled(false);
		}
		grid = (ScrollGridView) findViewById(R.id.grid_view);
		adapter = new OperaCheckGridAdapter(OperaCheckActivity.this, operaRecord);
		grid.setAdapter(adapter);
		if(operaRecord.codeID != null){
			autoinput_code.setText(CheckFormat.getCode(operaRecord.codeID));
		}
		beizhu_edit.setText(operaRecord.ps);
		time.setText(operaRecord.startTime);
		// Records with this status are read-only: label, remark and confirm are disabled, and
		// confirm is shown grey.
		if("已上传,通过".equals(operaRecord.statu)){
			autoinput_code.setEnabled(false);
			beizhu_edit.setEnabled(false);
			autoinput_confirm.setEnabled(false);
			autoinput_confirm.setTextColor(getResources().getColor(R.color.grgray));
		}
		
	}

	/**
	 * 初始化参数
	 */
	private void initParam() {
		dbManager = new DBManager(OperaCheckActivity.this);		
		record_id = getIntent().getIntExtra("record_id", 0);
		urlString = getIntent().getStringExtra("urlString");
		
		if(urlString !=null){
			index = urlString.indexOf("ZYT");
			if(index > -1 && urlString.length() < index + 31){
				index = -1;
			}
			if(index > -1){
				// The code ID is the 24 characters starting 7 past the "ZYT" marker; a URL shorter
				// than index+31 is treated as having no marker.
				codeID = urlString.subSequence(index +7, index + 31).toString();
			}
		}
		// A positive record_id edits an existing row. 0, the default when the extra is missing,
		// starts a new record. If no row is found, a new record is built as in the else branch and
		// lastRegNum stays null.
		if (record_id > 0) {
			operaRecord = dbManager.queryOperaCheck(record_id + "");
			if(operaRecord == null){
				operaRecord = new OperaRecord();
				operaRecord.codeID = codeID ;
				String  time = getTime();
				operaRecord.startTime = time ;
				operaRecord.endTime = time ;
				operaRecord.kind = "1";
				operaRecord.statu = "未上传";
				
			}else{
				lastRegNum = CheckFormat.getCode(operaRecord.codeID);
			}
		}else{
			operaRecord = new OperaRecord();
			operaRecord.codeID = codeID ;
			String  time = getTime();
			operaRecord.startTime = time ;
			operaRecord.endTime = time ;
			operaRecord.kind = "1";
			operaRecord.statu = "未上传";
		}
	}
	/**
	 * 注册控件的点击监听
	 */
	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
	} 
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				finish();
				break;
			case R.id.autoinput_ok:
				
				// Any label length other than six, including empty, stops the save.
				if(autoinput_code.getText().toString().equals("") || autoinput_code.getText().toString().length()!=6){
					Toast.makeText(OperaCheckActivity.this, "请输入正确标签，标签应为6位数字", 0).show();			
					return ; 
				}
				if(operaRecord.codeID == null || operaRecord.codeID.length()  <24
						|| !autoinput_code.getText().toString().equals(CheckFormat.getCode(operaRecord.codeID))){
					// A typed six-digit label is padded with "00" when no full 24-character
					// scanned code is present or the label was changed, e.g. "123456" becomes "12345600".
					operaRecord.codeID = autoinput_code.getText()+"00";
				}
				// Remarks of up to 100 characters pass; 101 is rejected.
				if (!"".equals(beizhu_edit.getText().toString()) && beizhu_edit.getText().toString().length() > Beizhu_Max_Length) {
					Toast.makeText(OperaCheckActivity.this, "备注长度不能超过" + Beizhu_Max_Length + " 位!", 0).show();			
					return ;
				}
				operaRecord.ps = beizhu_edit.getText().toString();
				
				// A photo is required, and imgPath is set only by the camera result.
				if(operaRecord.imgPath == null || "".equals(operaRecord.imgPath)){
					Toast.makeText(OperaCheckActivity.this, "请拍摄巡检片", 0).show();			
					return ;
				}
				
				
				SharedPreferences sp = getSharedPreferences("androidpn_client", Activity.MODE_PRIVATE);
				// RecordsActivity is started and this screen closed only when version is "main1".
				// For any other value, including the default "main", the record is saved and the
				// screen stays open.
				String version = sp.getString("version", "main");
				
				regNum = CheckFormat.getCode(operaRecord.codeID);
				// There are four outcomes. An unused label updates the edited row or inserts a new
				// one. A used label that is unchanged updates in place. A used label taken from
				// another row asks, then deletes this row and writes onto the other row's id. A
				// new record with a used label asks, then overwrites that row.
				if(!dbManager.ExsitOperaCheckByRegNum(regNum)){
					if(record_id > 0){
						dbManager.modifyOperaCheckRecord(operaRecord);
						Toast.makeText(OperaCheckActivity.this, "编号已修改，已更新记录信息", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
    					intent.setClass(OperaCheckActivity.this, RecordsActivity.class);
    					intent.putExtra("version", version);
    					if("main1".equals(version)){
        					intent.putExtra("tab", 1);
        					startActivity(intent);
        					finish();
        				}
					}else{
						dbManager.insertOperaRecord(operaRecord);
						Toast.makeText(OperaCheckActivity.this, "记录已保存", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
    					intent.setClass(OperaCheckActivity.this, RecordsActivity.class);
    					intent.putExtra("version", version);
    					if("main1".equals(version)){
        					intent.putExtra("tab", 1);
        					startActivity(intent);
        					finish();
        				}
					}
				}else{
					if(record_id > 0){
						if(regNum.equals(lastRegNum)){
							dbManager.modifyOperaCheckRecord(operaRecord);
							Toast.makeText(OperaCheckActivity.this, "编号已存在，已更新记录信息", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
	    					intent.setClass(OperaCheckActivity.this, RecordsActivity.class);
	    					intent.putExtra("version", version);
	    					if("main1".equals(version)){
            					intent.putExtra("tab", 1);
            					startActivity(intent);
            					finish();
            				}
						}else{
						    final String version2 = version;
							AlertDialog.Builder dialog = new AlertDialog.Builder(OperaCheckActivity.this);
							dialog.setCancelable(true);
							dialog.setMessage("修改后的编号在本地已存在，是否覆盖吗？");
							dialog.setPositiveButton("是",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// This row is removed and the record takes the id of
											// the row that already has the label, so the modify
											// call overwrites that row and one record remains for
											// the label.
											dbManager.deleteOperaRecord(record_id+"");
											operaRecord.id = dbManager.queryOperaCheckByRegNum(regNum).id;
											dbManager.modifyOperaCheckRecord(operaRecord);
											Toast.makeText(OperaCheckActivity.this, "编号已存在，已更新信息", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
					    					intent.setClass(OperaCheckActivity.this, RecordsActivity.class);
					    					intent.putExtra("version", version2);
					    					if("main1".equals(version2)){
		                    					intent.putExtra("tab", 1);
		                    					startActivity(intent);
		                    					finish();
		                    				}
										}
									});
							// Declining leaves the database unchanged and the form open.
							dialog.setNegativeButton("否",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										}
									});
							dialog.show();
						}
					}else{
					    final String version2 = version;
						AlertDialog.Builder dialog = new AlertDialog.Builder(OperaCheckActivity.this);
						dialog.setCancelable(true);
						dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？");
						dialog.setPositiveButton("是",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The new record borrows the existing row's id, so modify
										// replaces that row instead of adding a second one with
										// the same label.
										operaRecord.id = dbManager.queryOperaCheckByRegNum(regNum).id;
										dbManager.modifyOperaCheckRecord(operaRecord);
										Toast.makeText(OperaCheckActivity.this, "编号已存在，已覆盖信息", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
				    					intent.setClass(OperaCheckActivity.this, RecordsActivity.class);
				    					intent.putExtra("version", version2);
				    					if("main1".equals(version2)){
	                    					intent.putExtra("tab", 1);
	                    					startActivity(intent);
	                    					finish();
	                    				}
									}
								});
						dialog.setNegativeButton("否",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								});
						dialog.show();
					}
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing; all other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_operacheck_activity);
		sp = getSharedPreferences("androidpn_client", Activity.MODE_PRIVATE);
		// initParam always runs, and a restored record then replaces the one it built, so edits
		// made before recreation are kept.
		OperaRecord savedRecord = null;
		if(savedInstanceState != null){// 页面重建时恢复之前保存的记录
			savedRecord = (OperaRecord) savedInstanceState.getSerializable("operaRecord");
		}
		initParam();
		if(savedRecord != null){
			operaRecord = savedRecord;
		}
		initView();
		setClickListener();
	}
	
	// 页面被回收前保存当前记录
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {	
    	// Stored under the same key onCreate reads back, so the record survives recreation,
    	// including an imgPath not yet saved to the database.
    	savedInstanceState.putSerializable("operaRecord", operaRecord);
		super.onSaveInstanceState(savedInstanceState);
	}	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {	    	
    	super.onConfigurationChanged(newConfig);	  
    }

    @SuppressLint("InlinedApi")
	@TargetApi(3)
    public void takepic(int requestCode) {
		// No photo is taken for records whose status is exactly this uploaded value.
		if(!"已上传".equals(operaRecord.statu)){
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);// 媒体库相机
			File baseFile = PicHelper.getPicBaseFile();
			picName = PicHelper.gePicName();

			// 活动被切换时始终记住照片名，否则获取不到照片
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("picName", picName);
			// commit writes synchronously, so the name is stored before the camera activity
			// starts.
			editor.commit();

			// The camera writes the full image to this file; onActivityResult rebuilds the same
			// path from the picture base folder and picName.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(baseFile, picName)));
			startActivityForResult(takePictureIntent, requestCode);
		}
	}
  
	public void zoompic(String path){
		Intent intent = new Intent();
		intent.setClass(OperaCheckActivity.this, CapturesActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
		// Cancelled or failed captures are ignored.
		if (resultCode == RESULT_OK) {
			this.requestCode = requestCode;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.currentThread().sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// picName为空时从SharedPreferences中读取
					if (picName == null || "".equals(picName) || picName.length() <= 2) {
						picName = sp.getString("picName", "");
					}
					// Decoded against the screen size read in initView; a null result triggers the
					// error toast.
					Bitmap bitmap = PicHelper.createPic(PicHelper.getPicBaseFile().getAbsolutePath()+"/"+ picName,screenWidth, screenHegiht);
					if(bitmap == null){
						handler.sendEmptyMessage(1);
					}else{
						 //做旋转
						if(bitmap.getWidth() >  bitmap.getHeight()){
							Matrix matrix = new Matrix(); 
							matrix.postRotate(90);
							// 创建新的图片 
							mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 
									bitmap.getHeight(), matrix, true); 
						}else{
							mBitmap = bitmap;
						}					
				        File compressFile = new File(PicHelper.getCompressPicBaseFile(), picName);
				        picPath = compressFile.getAbsolutePath();
				        // The compressed copy is written at quality 80 to a separate folder under
				        // the same name. Its path, not the original's, becomes imgPath.
				        PicHelper.saveCompressPic(mBitmap, compressFile, 80);
						// Only request code 0 sets the record's photo; other codes still save the
						// file and refresh the grid.
						if(OperaCheckActivity.this.requestCode == 0 && !"".equals(picPath) && picPath != null){
							operaRecord.imgPath = picPath ;
						}
						handler.sendEmptyMessage(0);
					}
			}});	
			thread.start();		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The database is closed only if it was opened.
		if(dbManager != null){
			dbManager.close();
		}
		super.onDestroy();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTime(){
       // Minute resolution in 24-hour form; initParam uses one call for both startTime and
       // endTime.
       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
       Date curDate =  new Date(System.currentTimeMillis());
       String str = formatter.format(curDate);
       return str;
	}

}
