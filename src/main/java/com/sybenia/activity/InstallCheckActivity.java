/*
 * Creates or edits one install-check record held in autoRecorder, which must be set up before the
 * views are bound to it. On each start, initParam reads the intent and either loads a stored row
 * through DBManager or builds a new recorder, and initView then fills the form and the photo grid
 * from it. Camera photos come back with request codes 0, 1 and 2, are compressed on a worker
 * thread, and are stored as paths on the recorder, and the handler then refreshes the grid.
 * Request code 129 fills the confirmation field from a scan or from a close-range photo. The save
 * button checks the form, adds the numbers to the autocomplete history, then inserts, updates or
 * overwrites a row and opens RecordsActivity on tab 1.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.adapter.InstallCheckGridAdapter;
import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.LocationInfo;
import com.sybenia.image.CapturesActivity;
import com.sybenia.util.AreaEnum;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.DtTypeEnum;
import com.sybenia.util.PicHelper;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;
import com.sybenia.widget.ScrollGridView;
import com.renmelin.app.widget.popwindow.InstallEditCallback;
import com.renmelin.app.widget.popwindow.InstallEditDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InstallCheckActivity extends Activity implements InstallEditCallback{
	private Button autoinput_back;//返回按键
	private Button autoinput_confirm;//保存按键
	private EditText autoinput_code;//标签编号
	private MyAutoCompleteTextView autoinput_check;//检验编号
	private MyAutoCompleteTextView autoinput_regist;//注册编号
	private EditText beizhu_edit; //添加备注文本框
	private EditText code_number_confirm; //再次确认标签编号
	private ImageButton barcode_confirm; //再次扫描确认标签
	private ScrollGridView grid;
	private InstallCheckGridAdapter adapter;
	private AutoCompleteAdapter registAdapter;
	private AutoCompleteAdapter checkAdapter;
	private String codeID;
	private String regNum;
	private String urlString=null;
	/**
	 * Set only when an existing record is opened; on save it tells whether a duplicate label
	 * number belongs to this record or to another row.
	 */
	private String lastRegNum;//新增时为空
	private DBManager dbManager;
	private InstallCheckRecorder autoRecorder;
	private int record_id;
	/**
	 * Position of "ZYT" in urlString, or -1 when it is absent or the URL is too short; initView
	 * tests it with urlString to lock the label field.
	 */
	private int index;
	/**
	 * Copied from the latest successful result so the photo worker thread knows which slot, 0, 1
	 * or 2, its compressed picture belongs to.
	 */
	private int requestCode;
	private Bitmap mBitmap;
	private SharedPreferences sp;
	/**
	 * Name of the file the camera writes; it is also kept in preferences under "picName" so it can
	 * be recovered if this field is empty when the result arrives.
	 */
	private String picName = "";
	/**
	 * Screen size in pixels, read in initView and passed to PicHelper.createPic as the target size
	 * for compressed photos.
	 */
	private int screenWidth = 0;
	private int screenHegiht = 0;
	private String picPath ="";
	private String short_range; //近景图片路径
	private LinearLayout confirm ;//确认那一栏
	public static final int CheckNumber_Max_Length = 13;//检验编号标记的最大长度
	/**
	 * Regist_is_Correct uses this as the exact length it requires, so a code of 19 or 21
	 * characters is rejected.
	 */
	public static final int Regist_Max_Length = 20;//注册代码的最大长度
	public static final int Beizhu_Max_Length= 100;//备注信息的最大长度
	private ScrollView scrollView;
	
	/**
	 * Zero means a new record; a value above zero is the database id loaded in initParam.
	 */
	public int getRecord_id() {
		return record_id;
	}
	
	/**
	 * Must run after initParam, because every field value and the grid adapter come from
	 * autoRecorder.
	 */
	private void initView() {
		//获取手机屏幕大小
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = getWindowManager();  
		Display display = wm.getDefaultDisplay(); 
		display.getMetrics(dm);  
		screenWidth = dm.widthPixels;  
		screenHegiht = dm.heightPixels;  
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		autoinput_back=(Button)findViewById(R.id.autoinput_back);
		autoinput_confirm=(Button)findViewById(R.id.autoinput_ok);
		autoinput_code=(EditText)findViewById(R.id.code_number_edit);
		autoinput_check=(MyAutoCompleteTextView)findViewById(R.id.check_number_edit);
		autoinput_regist=(MyAutoCompleteTextView)findViewById(R.id.regist_number_edit);
		beizhu_edit=(EditText)findViewById(R.id.beizhu_edit);
		code_number_confirm=(EditText)findViewById(R.id.code_number_confirm);
		barcode_confirm=(ImageButton)findViewById(R.id.barcode_confirm);
		grid=(ScrollGridView)findViewById(R.id.grid_view);
		confirm = (LinearLayout) findViewById(R.id.confirm);
		
		// The grid adapter holds the same recorder object, so photo paths written later show up
		// after notifyDataSetChanged without building a new adapter.
		adapter=new InstallCheckGridAdapter(this,autoRecorder);
		grid.setAdapter(adapter);
		
		// The keys "regist" and "install_check" match the preference keys written on save, so each
		// field suggests values saved earlier.
		registAdapter=new AutoCompleteAdapter(this,"regist");
		autoinput_regist.setAdapter(registAdapter);
		
		checkAdapter=new AutoCompleteAdapter(this,"install_check");
		autoinput_check.setAdapter(checkAdapter);
		
		autoinput_code.setText(autoRecorder.regNum);
		// A label number taken from a recognised scanned URL cannot be edited by hand.
		if(urlString != null && index > -1){
			autoinput_code.setEnabled(false);
		}
		autoinput_regist.setText(autoRecorder.Regist_number);
		autoinput_check.setText(autoRecorder.checkNumber);
		beizhu_edit.setText(autoRecorder.mobileUploadbeizhu);
		// When editing, the rescan button and the confirm row are turned off, because the save
		// handler checks the confirmation only when record_id is 0.
		if(record_id>0){
			barcode_confirm.setEnabled(false);
			// An existing record keeps an editable label only if it has a close-range photo and
			// was not created from a scanned URL (install_id 1).
			if(autoRecorder.short_range == null || "".equals(autoRecorder.short_range) || autoRecorder.install_id == 1){
				autoinput_code.setEnabled(false);
			}
			confirm.setVisibility(View.GONE);
			code_number_confirm.setHint("");
		}
		// An uploaded record becomes read-only: the numbers are locked and saving is disabled, so
		// an edited note cannot be stored either.
		if("已上传".equals(autoRecorder.status)){
			Log.e("已上传", "已上传");
			autoinput_code.setEnabled(false);
			autoinput_check.setEnabled(false);
			autoinput_regist.setEnabled(false);
			autoinput_confirm.setEnabled(false);
			autoinput_confirm.setTextColor(getResources().getColor(R.color.grgray));
		}
	}
	
	//获取此次请求需要的数据
	private void initParam() {
		dbManager=new DBManager(this);
		urlString=getIntent().getStringExtra("urlString");
		record_id=getIntent().getIntExtra("record_id",0);
		if(urlString!=null){
			index=urlString.indexOf("ZYT");
			// For example, with "ZYT" at position 10 the URL needs 41 or more characters; one of
			// 40 resets index to -1, and the record is then treated as entered by hand.
			if(index>-1 && urlString.length()<index+31){
				index=-1;
			}
			if(index>-1){
				// The scanned URL must hold at least 31 characters after the start of "ZYT";
				// codeID is characters 7..30 past that mark and regNum is the first six of them
				// (7..12), so a shorter URL is treated as unrecognised above.
				codeID=urlString.subSequence(index+7,index+31).toString();
				regNum=urlString.substring(index+7, index+13);
			}
		}
		if(record_id>0){
			// The row's current label number is kept in lastRegNum so that save can tell a rename
			// from the record matching itself.
			autoRecorder=dbManager.queryInstallCheckRecorderByID(record_id+"");
			lastRegNum=autoRecorder.regNum;
		}else{
			autoRecorder=new InstallCheckRecorder();
			// install_id 1 marks a record created from a recognised scanned URL and 0 one entered
			// by hand; initView reads it to decide whether the label stays editable.
			autoRecorder.install_id=0;
			if(urlString!=null && index>-1){
				autoRecorder.install_id=1;
			}
			autoRecorder.urlString=urlString;
			autoRecorder.codeID=codeID;
			autoRecorder.regNum=regNum;
			autoRecorder.time=getTime();
			// Status starts as the not-uploaded string; initView and takepic compare it with the
			// uploaded string to decide what is read-only.
			autoRecorder.status="未上传";
			autoRecorder.Regist_number="";
		}
	}
	
	private void setClickListener(){
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
		barcode_confirm.setOnClickListener(listener);
	}
	
	/**
	 * Handles back, save and rescan; each failed check on save shows a toast and leaves through
	 * break, so nothing is written.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				finish();
				break;
			case R.id.autoinput_ok:
				// The label passes when it has exactly six characters; "12345" falls through to
				// the toast at the end of this case.
				if(!autoinput_code.getText().toString().equals("")&&autoinput_code.getText().toString().length()==6){
					autoRecorder.regNum=autoinput_code.getText().toString();
					// A registration code is checked only when one is entered; Regist_is_Correct
					// shows its own toast, so break here simply stops the save.
					if(autoinput_regist.getText().toString() != null && !"".equals(autoinput_regist.getText().toString())){
						if(!Regist_is_Correct(autoinput_regist.getText().toString())){
							break;
						}
					}
					autoRecorder.Regist_number = autoinput_regist.getText().toString();
					// Single quotes are removed from the check number and the note before they are
					// stored.
					autoRecorder.checkNumber=autoinput_check.getText().toString().replace("'","");
					if(!"".equals(beizhu_edit.getText().toString()) && beizhu_edit.getText().toString().length() > Beizhu_Max_Length){
						Toast.makeText(InstallCheckActivity.this, "备注长度不能超过100 位!", Toast.LENGTH_SHORT).show();
						break;
					}
					autoRecorder.mobileUploadbeizhu=beizhu_edit.getText().toString().replace("'","");
					// At least one of the registration code and the check number must be filled
					// in.
					if("".equals(autoRecorder.Regist_number) && "".equals(autoRecorder.checkNumber)){
						Toast.makeText(InstallCheckActivity.this, "检验编号、注册代码不能都为空!", Toast.LENGTH_SHORT).show();
						break;
					}
					// The long-range and certificate photos are both required, but the close-range
					// photo is not.
					if(autoRecorder.long_range == null){
						Toast.makeText(InstallCheckActivity.this, "请拍摄标签远景图片", Toast.LENGTH_SHORT).show();
						break;
					}
					if(autoRecorder.certificate == null){
						Toast.makeText(InstallCheckActivity.this, "请拍摄注册合格证图片", Toast.LENGTH_SHORT).show();
						break;
					}
					//新增记录时，确认的编号必须和标签编号一致
					if(record_id == 0){
						if("".equals(code_number_confirm.getText().toString())){
							Toast.makeText(InstallCheckActivity.this, "编号没有再次确认，请重新扫描编号二维码！",Toast.LENGTH_SHORT).show();
							break;
						}else if(!code_number_confirm.getText().toString().equals(autoinput_code.getText().toString())){
							Toast.makeText(InstallCheckActivity.this, "确认的编号和上面的不相同，请扫描相同的编号二维码", Toast.LENGTH_SHORT).show();
							break;
						}
					}
					// Each non-empty number is added through StringHelper to the list stored under
					// its key; this history feeds the autocomplete adapters and is committed
					// whatever the database step does next.
					SharedPreferences.Editor mEditor = sp.edit();
					if(autoRecorder.Regist_number != null && !"".equals(autoRecorder.Regist_number)){
						mEditor.putString("regist", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("regist", "")),autoRecorder.Regist_number));
					}
					if(autoRecorder.checkNumber != null && !"".equals(autoRecorder.checkNumber)){
						mEditor.putString("install_check", StringHelper.saveMyList(StringHelper.String2MyList(sp.getString("install_check", "")),autoRecorder.checkNumber));
					}
					mEditor.commit();
					// The version string, "main" when it is absent, is passed on to
					// RecordsActivity together with tab 1.
					final String version=getSharedPreferences("androidpn_client", MODE_PRIVATE).getString("version","main");
					// A true result is taken to mean that a row with this label number already
					// exists.
					if(!dbManager.queryInstallCheckRecorder(autoRecorder.regNum)){
						if(record_id>0){
							dbManager.modifyInstallCheckRecorder(autoRecorder);
							Toast.makeText(InstallCheckActivity.this, "编号已修改，已更新记录信息", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.setClass(InstallCheckActivity.this,RecordsActivity.class);
							intent.putExtra("version",version);
							intent.putExtra("tab",1);
							startActivity(intent);
							finish();
						}else{
							// A new record gets the last known location as "longitude:latitude"
							// and is left without one when none is stored.
							LocationInfo loc=dbManager.queryLastLocation();
							if(loc!=null)
								autoRecorder.location =loc.Longitude+":"+loc.Latitude;
							dbManager.insertInstallCheckRecorder(autoRecorder);
							Toast.makeText(InstallCheckActivity.this, "记录已保存", Toast.LENGTH_SHORT).show();
							Intent intent=new Intent();
							intent.setClass(InstallCheckActivity.this,RecordsActivity.class);
							intent.putExtra("version",version);
							intent.putExtra("tab",1);
							startActivity(intent);
							finish();
						}
					}else{
						if(record_id>0){
							// The existing row is this record itself, because the label did not
							// change, so it is updated in place.
							if(autoRecorder.regNum.equals(lastRegNum)){
								dbManager.modifyInstallCheckRecorder(autoRecorder);
								Toast.makeText(InstallCheckActivity.this, "编号已存在，已更新记录信息", Toast.LENGTH_SHORT).show();
								Intent intent=new Intent();
								intent.setClass(InstallCheckActivity.this,RecordsActivity.class);
								intent.putExtra("version",version);
								intent.putExtra("tab",1);
								startActivity(intent);
								finish();
							}else{
								// The renamed label belongs to another row. "Yes" deletes this
								// record and writes the current data into that row's id, so only
								// one row remains.
								AlertDialog.Builder dialog=new AlertDialog.Builder(InstallCheckActivity.this);
								dialog.setCancelable(true);
								dialog.setMessage("修改后的编号在本地已存在，是否覆盖吗？");
								dialog.setPositiveButton("是", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dbManager.deleteInstallCheckRecorder(record_id+"");
										autoRecorder.id=dbManager.queryInstallCheckRecorderByRegNum(autoRecorder.regNum).id;
										dbManager.modifyInstallCheckRecorder(autoRecorder);
										Toast.makeText(InstallCheckActivity.this, "编号已存在，已更新设备信息", Toast.LENGTH_SHORT).show();
										Intent intent=new Intent();
										intent.setClass(InstallCheckActivity.this,RecordsActivity.class);
										intent.putExtra("version",version);
										intent.putExtra("tab",1);
										startActivity(intent);
										finish();
									}
								});
								// "No" closes the dialog and leaves the form as it is, so the user
								// can change the label and save again.
								dialog.setNegativeButton("否", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
								dialog.show();
							}
						}else{
							// A new record whose label already exists overwrites the stored row:
							// it takes that row's id and is written with modify instead of insert.
							AlertDialog.Builder dialog=new AlertDialog.Builder(InstallCheckActivity.this);
							dialog.setCancelable(true);
							dialog.setMessage("本地已有该标签编号记录，是否覆盖吗？");
							dialog.setPositiveButton("是", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									autoRecorder.id=dbManager.queryInstallCheckRecorderByRegNum(autoRecorder.regNum).id;
									dbManager.modifyInstallCheckRecorder(autoRecorder);
									Toast.makeText(InstallCheckActivity.this, "编号已存在，已覆盖设备信息", Toast.LENGTH_SHORT).show();
									Intent intent=new Intent();
									intent.setClass(InstallCheckActivity.this,RecordsActivity.class);
									intent.putExtra("version",version);
									intent.putExtra("tab",1);
									startActivity(intent);
									finish();
								}
							});
							dialog.setNegativeButton("否", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							dialog.show();
						}						
					}
					break;
				}else{
					Toast.makeText(InstallCheckActivity.this, "请输入正确标签，标签应为6位数字", Toast.LENGTH_SHORT).show();
				}
				break;
			
			case R.id.barcode_confirm:
				//远景图片没有拍出来时不能扫描编号
				if(autoRecorder.long_range == null || "".equals(autoRecorder.long_range)){
					Toast.makeText(InstallCheckActivity.this, "请先拍摄标签远景，再点击确认！", Toast.LENGTH_SHORT).show();
					break;
				}
				//清空再次确认编号
				code_number_confirm.setText("");
				Intent bar_confirm_Intent = new Intent();
				bar_confirm_Intent.setClass(InstallCheckActivity.this, CaptureActivity.class);
				bar_confirm_Intent.putExtra("index", "barcode_confirm");
				// Request code 129 separates scan results from the photo codes 0 to 2 in
				// onActivityResult.
				startActivityForResult(bar_confirm_Intent, 129 );
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and nothing else happens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installcheck_activity);
		sp= getSharedPreferences("androidpn_client", MODE_PRIVATE);
		// The recorder restored from the saved state replaces the one built by initParam, so
		// photo paths and edits made before recreation survive.
		InstallCheckRecorder savedRecorder=null;
		if(savedInstanceState!=null){
			savedRecorder=(InstallCheckRecorder) savedInstanceState.getSerializable("autoRecorder");
		}
		// Every start reads the intent and the database; a record_id above zero loads an
		// existing row and remembers its label number in lastRegNum for the duplicate check on
		// save.
		initParam();
		if(savedRecorder!=null){
			autoRecorder=savedRecorder;
		}
		initView();
		setClickListener();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The whole recorder, with its photo paths and edits, is serialised so that onCreate can
		// restore it.
		savedInstanceState.putSerializable("autoRecorder", autoRecorder);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * 拍照并保存到图片目录
	 * @param requestCode 请求码
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(3)
	public void takepic(int requestCode) {
		// Uploaded records take no new photos.
		if("已上传".equals(autoRecorder.status)){
			return ;
		}
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//获取图片基本路径
		File baseFile = PicHelper.getPicBaseFile();
		// The file name is written to preferences before the camera starts, so a photo result can
		// still find the file if this activity is recreated meanwhile.
		picName = PicHelper.gePicName();
		//保存到本地的Preferences中
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("picName",picName);
		editor.commit();
		// The camera writes the full-size image straight to this file; for photos,
		// onActivityResult reads no data from the result intent.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(baseFile,picName)));
		startActivityForResult(takePictureIntent, requestCode);
	}
	
	/**
	 * 图片点击放大
	 * @param path 图片路径
	 */
	public void zoompic(String path) {
		Intent intent = new Intent();
		intent.setClass(InstallCheckActivity.this, CapturesActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode != Activity.RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// Saved to the field because the worker thread below reads it later, not the final
		// parameter.
		this.requestCode = requestCode;
		if(requestCode == 129){//扫描标签近景条形码
			// A 129 result carries either a scanned code under "barcode_confirm" or a photo path
			// under "imgPath".
			String barUrl = data.getStringExtra("barcode_confirm");
			if(barUrl != null && !"".equals(barUrl)){//扫描条形码
				// A valid code fills the confirmation field and clears short_range, so confirming
				// by scan removes any close-range photo.
				if(CheckFormat.isFormat(barUrl) && CheckFormat.crcSuccess(barUrl)){
					//这里是判断二维码是否和编号匹配 
					code_number_confirm.setText(CheckFormat.getCode(barUrl));
					autoRecorder.short_range = null;
					handler.sendEmptyMessage(0);
				}else{
					Toast.makeText(this, "该二维码不属于电梯编号！", Toast.LENGTH_SHORT).show();
				}
				return;
			}else{//拍照近景
				// A close-range photo is not stored yet: the dialog asks for a code, and
				// editCallback attaches the photo only if a code comes back.
				short_range = null;
				short_range = data.getStringExtra("imgPath");
				if(short_range != null && !"".equals(short_range)){
					InstallEditDialog dialog = new InstallEditDialog(this);
					dialog.setInstallEditCallback(this);
					dialog.show();
				}
			}
		}else{
			// Photo results are compressed off the main thread; the worker sends handler message 0
			// to refresh the grid or 1 to report a failure.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//延迟250毫秒后再读取图片
						Thread.currentThread().sleep(250);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// A name that is empty or no longer than two characters is replaced by the
					// copy saved in takepic, for example after the activity was recreated.
					if(picName == null || "".equals(picName) || picName.length() <= 2){
						picName=sp.getString("picName","");
					}
					//根据原始图片路径创建压缩后的图片，参数分别为（原始路径，压缩后的宽度，压缩后的高度）
					Bitmap bitmap = PicHelper.createPic(PicHelper.getPicBaseFile().getAbsolutePath()+"/"+picName, screenWidth, screenHegiht);
					//如果图片不存在，或者创建失败,以下条件不满足
					if(bitmap == null){
						handler.sendEmptyMessage(1);
					}else{
						//宽大于高时将bitmap旋转90度
						if(bitmap.getWidth() > bitmap.getHeight()){
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							bitmap.recycle();
						}else{
							mBitmap = bitmap;
						}
						//获取压缩图片路径
						File compressFile = new File(PicHelper.getCompressPicBaseFile(), picName);
						picPath = compressFile.getAbsolutePath();
						// Compressed photos are saved at quality 80, and certificate photos (code
						// 1) at 90.
						int quality=80;
						//1：合格证图片
						if(InstallCheckActivity.this.requestCode == 1){
							quality=90;
						}
						//保存压缩图片到制定路径
						PicHelper.saveCompressPic(mBitmap, compressFile,quality);
						//0：远景图片，1：合格证图片，2：近景图片
						if(InstallCheckActivity.this.requestCode == 0){
							if(picPath != null && !"".equals(picPath)){
								autoRecorder.long_range = picPath;
							}
						}else if(InstallCheckActivity.this.requestCode == 1){
							if(picPath != null && !"".equals(picPath)){
								autoRecorder.certificate = picPath;
							}
						}else if(InstallCheckActivity.this.requestCode == 2){
							if(picPath != null && !"".equals(picPath)){
								autoRecorder.short_range = picPath;
							}
						}
						handler.sendEmptyMessage(0);
					}
				}
			});
			thread.start();
		}
		// Reached for every successful result except a valid or invalid scan, which returns
		// earlier.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(InstallCheckActivity.this, "保存图片异常，请重新拍摄", Toast.LENGTH_SHORT).show();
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
		// The database connection opened in initParam is closed here.
		if(dbManager!=null)
			dbManager.close();
		super.onDestroy();
	}

	/*
	 * 获取当前记录生成时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		//定义一个java.text包时间日期格式类
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		//定义一个java.util包时间类
		Date curDate = new Date(System.currentTimeMillis());
		//格式化当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 注册代码格式的判断
	 */
	private boolean Regist_is_Correct(String Regist){
		if(Regist.length() != Regist_Max_Length){
			Toast.makeText(this, "注册代码长度只能是"+Regist_Max_Length+" 位!", Toast.LENGTH_SHORT).show();
			return false;
		}
		String type = Regist.substring(0, 4);
		String area = Regist.substring(4, 10);
		String year = Regist.substring(10, 14);
		String month = Regist.substring(14, 16);
		if(!DtTypeEnum.contain(type)){
			Toast.makeText(this, "注册代码中的电梯类型编号不符合规范", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!AreaEnum.contain(area)){
			Toast.makeText(this, "注册代码中的区域编号不符合规范", Toast.LENGTH_SHORT).show();
			return false;
		}
		try{
			int year_i = Calendar.getInstance().get(Calendar.YEAR);
			int year_r = Integer.parseInt(year);
			int month_r = Integer.parseInt(month);
			//注册代码中的年份不能超过系统日期的前后1 
			if(year_r < year_i -1 || year_r > year_i +1 || month_r>12){
				Toast.makeText(this, "注册代码中的日期不符合规范", Toast.LENGTH_SHORT).show();
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void editCallback(String twoCode) {
		if(twoCode != null){
			code_number_confirm.setText(twoCode);
			autoRecorder.short_range = short_range;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void scrollDown() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 100);
	}
}
