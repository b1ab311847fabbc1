/*
 * Runs a login screen whose layout and default permission flags depend on a "version" value read
 * from config, posts the credentials to one of two servers, and then routes to a next screen.
 * onCreate saves the version and seeds permission strings in the "androidpn_client" preferences
 * until a successful login is recorded there. onResume loads the server address and the system
 * check that Login and the routing methods read later. A login click runs LoginTask, which calls
 * Login off the UI thread; on success the user may pick a company, then checkUpdateAndBind hands
 * off to an update-check or binding task that reports back through callBack, which records the
 * session and opens the next activity or takes the failure route.
 */
package com.renmelin.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.service.LocationService;
import com.pelvitra.service.PushService;
import com.pelvitra.service.ServiceManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.activity.QRcodeActivity;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;
import com.renmelin.app.utility.Config_URL;
import com.renmelin.app.utility.LogActivity;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.ServersSetActivity;
import com.renmelin.app.utility.SessionHelper;
import com.renmelin.app.utility.SysApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StartCallBack so the update-check and binding tasks created below can hand their
 * outcome to callBack.
 */
public class SjbaActivity extends Activity implements StartCallBack{
		
	
	public static String account = null;
	private DefaultHttpClient defaultHttpClient;
	private Context context = this;
	/**
	 * Built in startActivity_intent as the time stamp, the user name and the background-receive
	 * state, each on its own line.
	 */
	public static String logLogin;
	/**
	 * Set by the close button and by onKeyDown just before LogActivity.saveLog() is called.
	 */
	public static String logExit;
	//登陆计数
	public static int loginFlag = 0;
	//手机屏幕大小
	public static String screenSize;

	//用于日志记录每次登陆、退出的时间记录
	private Date time;
	//发布的年月日时分秒
	private static String timeString;
	/**
	 * 24-hour pattern, so every stamp is 19 characters in the yyyy-MM-dd HH:mm:ss form; used for
	 * both the login and the exit log text.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	//版本
	private String version;
	//服务对象
	public static ServiceManager serviceManager;
	
	/**
	 * The "androidpn_client" preferences, holding version, qrcode, the r* permission strings,
	 * login, userId, companyId, companyType, role, threedscanning and taskFlag.
	 */
	private SharedPreferences pushsharedPrefs;
	private PrefSaver prefSaver;
	private NotificationManager notificationManager;
	
	private EditText username;
	private EditText password;
	private ImageButton login;
	private ImageButton back;
	private CheckBox checkBox;
	//开启后台接受报警服务
	public static boolean flag;
	
	/**
	 * The "settings" preferences; in this class they only hold loginFlag, and onCreate wipes them
	 * when that value is 0.
	 */
	SharedPreferences sp;
	//是否需要更新权限
	public static boolean getAuthority;
	
	/**
	 * Starts true; Login sets it false when the server answers binding 1, and checkUpdateAndBind
	 * reads it to choose between an update check and direct binding.
	 */
	private boolean binding = true;
	
	private LocalAddress address;
	/**
	 * Rebuilt on every Login call from the current address, so a changed server setting applies to
	 * the next attempt.
	 */
	private static String LOGIN_URL;
	
	/**
	 * Text for the result toasts; onResume clears it, Login fills it, and startActivity_LoginFail
	 * appends a suffix, so it must be reset before each new attempt.
	 */
	private String msg = "";
	
	private String userId;
	
	/**
	 * Server result code from the last Login: -1 until a code is parsed, then 0, 1, 2 or 3;
	 * onPostExecute uses 0 and 2 to choose the update-check path.
	 */
	private int retMsg = -1;
	
	/**
	 * Company chosen for this session; startActivity_intent saves it only when it is non-empty.
	 */
	private String companyId;
	private String companyType;
	private JSONArray companyArray;
	/**
	 * Three parallel arrays filled from companyList, where index i in each describes the same
	 * company and feeds the choice dialog.
	 */
	private String[] companysId;
	private String[] companysName;
	private String[] companysType;
	
	/**
	 * Loaded in onResume; isSystem() picks the device server and device screens, otherwise the
	 * label server and QR screens.
	 */
	private LocalCheck Lcheck;
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
       	
       	SysApplication.getInstance().addActivity(this); 
    	// Window features must be requested before setContentView, which is called further down,
    	// or Android throws.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        // 获取手机屏幕大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display;
        WindowManager windowManager = this.getWindowManager();
        display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        
        // Bucketed by width only: 600 px gives "640P", 720 px gives "720P", and anything over 1080
        // px matches no branch and leaves the empty string.
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        Log.e("device", "实际宽度： " + deviceWidth);
        Log.e("device", "实际高度： " + deviceHeight);        
        screenSize="";
        /* 屏幕参数 */
        if (deviceWidth <= 540) {
            screenSize = "480P";
        }else if (deviceWidth>540 && deviceWidth<=640)
        {
        	screenSize = "640P";
        }else if (deviceWidth>640 && deviceWidth<=720)
        {
        	screenSize = "720P";
        }else if(deviceWidth>720 && deviceWidth<=800)
        {
        	screenSize = "800P";
        }else if(deviceWidth>800 && deviceWidth<=1080){
        	screenSize = "1080P";
        }
        
       

		pushsharedPrefs = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		SharedPreferences.Editor pushSharedPreferencesEditor = pushsharedPrefs.edit();
		
		//根据版本加载界面
		version = Config_URL.getVersionConfigProperties().getProperty("version");
		// Committed on its own first, so the version is stored even when none of the branches
		// below matches.
		pushSharedPreferencesEditor.putString("version", version);
		pushSharedPreferencesEditor.commit();
		
		// Each branch picks a layout for its version; the views looked up further down must exist
		// in every layout used. The "main" branch rewrites its flags on every start, not only
		// before the first login.
		if(version.equals("main")){
			setContentView(R.layout.main);
			pushSharedPreferencesEditor.putString("qrcode", "no");
			//存储权限
			pushSharedPreferencesEditor.putString("rAlarm", "1");
			pushSharedPreferencesEditor.putString("rMonitor", "3");
			pushSharedPreferencesEditor.putString("rReport", "1");
			pushSharedPreferencesEditor.putString("rManage", "1");
			pushSharedPreferencesEditor.putString("rControl", "1");
			pushSharedPreferencesEditor.putString("eleMainten", "1");
			pushSharedPreferencesEditor.putString("remotecon", "1");
			pushSharedPreferencesEditor.commit();
		}
		
		
		// Like the blocks below, it seeds defaults only while "login" is false; Login sets it true
		// after a non-system success, after which the stored flags are left alone.
		if(version.equals("main5")){
			setContentView(R.layout.main1);
			
			if(!pushsharedPrefs.getBoolean("login", false)){
				pushSharedPreferencesEditor.putString("qrcode", "yes");
				pushSharedPreferencesEditor.putString("rAlarm", "0");
				pushSharedPreferencesEditor.putString("rMonitor", "0");
				pushSharedPreferencesEditor.putString("rReport", "0");
				pushSharedPreferencesEditor.putString("rManage", "0");
				pushSharedPreferencesEditor.putString("rControl", "0");
				pushSharedPreferencesEditor.putString("remotecon", "0");
				pushSharedPreferencesEditor.putString("eleMainten", "1");
				pushSharedPreferencesEditor.commit();
			}
		}
		
		if(version.equals("main6")){
			setContentView(R.layout.main6);
			
			if(!pushsharedPrefs.getBoolean("login", false)){
				pushSharedPreferencesEditor.putString("qrcode", "yes");
				pushSharedPreferencesEditor.putString("rAlarm", "0");
				pushSharedPreferencesEditor.putString("rMonitor", "0");
				pushSharedPreferencesEditor.putString("rReport", "0");
				pushSharedPreferencesEditor.putString("rManage", "0");
				pushSharedPreferencesEditor.putString("rControl", "0");
				pushSharedPreferencesEditor.putString("remotecon", "0");
				pushSharedPreferencesEditor.putString("eleMainten", "1");
				pushSharedPreferencesEditor.commit();
			}
		}
		
		
		// main2 and main3 also get the alarm checkbox forced on further down.
		if(version.equals("main2")){
			setContentView(R.layout.main2);
			if(!pushsharedPrefs.getBoolean("login", false)){
				pushSharedPreferencesEditor.putString("qrcode", "yes");
				//存储权限,用户没有登陆
				pushSharedPreferencesEditor.putString("rAlarm", "1");
				pushSharedPreferencesEditor.putString("rMonitor", "3");
				pushSharedPreferencesEditor.putString("rReport", "0");
				pushSharedPreferencesEditor.putString("rManage", "0");
				pushSharedPreferencesEditor.putString("rControl", "1");
				pushSharedPreferencesEditor.putString("remotecon", "0");
				pushSharedPreferencesEditor.putString("eleMainten", "0");
				pushSharedPreferencesEditor.commit();
			}
		}
		
		// Also seeds threedscanning as "0"; a successful non-system login overwrites it with the
		// server's value.
		if(version.equals("main3")){
			setContentView(R.layout.main3);
			if(!pushsharedPrefs.getBoolean("login", false)){
				pushSharedPreferencesEditor.putString("qrcode", "yes");
				//存储权限,用户没有登陆
				pushSharedPreferencesEditor.putString("rAlarm", "0");
				pushSharedPreferencesEditor.putString("rMonitor", "0");
				pushSharedPreferencesEditor.putString("rReport", "1");
				pushSharedPreferencesEditor.putString("rManage", "1");
				pushSharedPreferencesEditor.putString("rControl", "1");
				pushSharedPreferencesEditor.putString("remotecon", "1");
				pushSharedPreferencesEditor.putString("eleMainten", "0");
				pushSharedPreferencesEditor.putString("threedscanning", "0");
				pushSharedPreferencesEditor.commit();
			}
		}
		
		// Version "main1" loads the main5 layout.
		if(version.equals("main1")){
			setContentView(R.layout.main5);
			if(!pushsharedPrefs.getBoolean("login", false)){
				pushSharedPreferencesEditor.putString("qrcode", "yes");
				pushSharedPreferencesEditor.putString("rAlarm", "0");
				pushSharedPreferencesEditor.putString("rMonitor", "0");
				pushSharedPreferencesEditor.putString("rReport", "0");
				pushSharedPreferencesEditor.putString("rManage", "0");
				pushSharedPreferencesEditor.putString("rControl", "0");
				pushSharedPreferencesEditor.putString("remotecon", "0");
				pushSharedPreferencesEditor.putString("eleMainten", "1");
				pushSharedPreferencesEditor.commit();
			}
		}
		
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	sp = getSharedPreferences("settings", 0);
       	username = (EditText) findViewById(R.id.username);
       	
       	password = (EditText) findViewById(R.id.password);
       	// Password variation masks the typed characters.
       	password.setInputType( InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
       	checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setText("接收报警");
       	// For main2 and main3, alarm receiving is forced on and cannot be changed; every other
       	// version hides the box, so flag keeps whatever value the static field already holds.
       	if(version.equals("main2")||version.equals("main3")){
       		
       		checkBox.setChecked(true);
       		flag=true;
       		checkBox.setEnabled(false);
       		
       	}else{
       		checkBox.setVisibility(View.GONE);
       	}
       	// Credentials here are the ones startActivity_intent wrote after the last successful
       	// login.
       	prefSaver = new PrefSaver(this);
       	String usernameStr = (String) prefSaver.read("username", "String");
		String passwordStr = (String) prefSaver.read("password", "String");
		 //登陆次数，0表示在界面点击退出键退出
		loginFlag = sp.getInt("loginFlag", 1);
		//当用户点击屏幕上的退出按钮时，清除所有存储空间
		if(loginFlag == 0)
       	{
       		// A stored loginFlag of 0 wipes the whole settings file, then counting restarts at 1;
       		// a missing key reads as 1 and skips this.
       		SharedPreferences.Editor editor = sp.edit();
       		editor.clear();
       		editor.commit();
       		loginFlag = 1;
       	}
		username.setText(usernameStr);
       	password.setText(passwordStr);

       	//登陆按钮
       	login = (ImageButton) findViewById(R.id.login);
       	login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPrefs = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
				String qrcode = sharedPrefs.getString("qrcode", "");
				
				// With a network the task runs; without one the user goes straight to the
				// device-id or QR screen, chosen by the Lcheck that onResume loaded.
				if(SjbaActivity.this.netIsAvailable()){
					//开始登陆并进入下一个页面
						LoginTask lt = new LoginTask();
						// Order matters: doInBackground reads param[0] as the user name and
						// param[1] as the password.
						String[] params ={username.getText().toString(), password.getText().toString()};
						lt.execute(params);
				}else{
					//弹出提示信息
					Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					if(Lcheck.isSystem()){
						intent.setClass(SjbaActivity.this, deviceIdActivity.class);
					}else{
						intent.setClass(SjbaActivity.this, QRcodeActivity.class);
						intent.putExtra("state", "unClick");
					}
					//跳转到下一个界面
					SjbaActivity.this.startActivity(intent);
				}
			}
		});
       	
       	//关闭登陆键
       	back = (ImageButton) findViewById(R.id.cancel);
       	// Stops the location service only for main1, then finishes and records the exit; finish()
       	// does not return early, so the logging lines after it still run.
       	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	
	        	if(version.equals("main1")){
	        		Intent i = LocationService.getIntent();
	        		context.stopService(i);
	        	}
	        	
				finish();
				time = new Date();
        		timeString = sDateFormat.format(time);
        		String user=username.getText().toString()+ "   ";
        		logExit = timeString+ "\n" + user + "：   退出系统";
        		LogActivity.saveLog();
			}
		});
       	//读取号码信息的代码
       	new Thread(new Runnable() {
            public void run() {
           		TelephonyManager mTelephonyMgr = (TelephonyManager) SjbaActivity.this.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
               	
               	@SuppressWarnings("unused")
				String IMSI = mTelephonyMgr.getSubscriberId();
               	@SuppressWarnings("unused")
				String m_imei = mTelephonyMgr.getDeviceId();
            }
  	  		}).start();
       	
       	CleanImgTask clean = new CleanImgTask(this);
       	clean.execute();
        }


    @Override
    protected void onResume(){
    	// Address and check are reloaded on every resume, so values changed while this screen was
    	// hidden are used by the next login.
    	super.onResume();
    	msg = "";
    	address = AppLocalData.getLocalAddress(this);
    	Lcheck = AppLocalData.getLocalCheck(this);
    	// Attached here, after onCreate has already called setChecked(true), so that initial check
    	// does not fire this listener; each resume replaces the previous listener.
    	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				//后台服务打开
				flag = true;
			}else{
				//后台服务关闭
				flag = false;
				// Unchecking stops PushService at once; checking only sets flag, and
				// startActivity_intent starts the push service only for main2 and main3.
				Intent intent_service = PushService.getIntent();
		    	context.stopService(intent_service);
			}
			
		}
		});
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }


   
	// 判断网络是否可用
	public boolean netIsAvailable(){
		// True only when an active network exists and reports both available and connected; with
		// no active network (null) it returns false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isAvailable()
				&& info.isConnected()) { // 有网络
			return true;
		}
		return false;
	}
	
    // 登录异步任务
    	public class LoginTask extends AsyncTask<String, Void, Void> {
    		private ProgressDialog progressDialog;
    		private boolean loginSuccess;
    		public LoginTask() {
    			progressDialog = new ProgressDialog(context);
    			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    			progressDialog.setMessage("登录中。。。。。。");
    			// Back while logging in dismisses the dialog, shuts down the client Login created
    			// so a blocked request ends, cancels the task and shows the failure route;
    			// returning false lets default key handling go on.
    			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

    				@Override
    				public boolean onKey(DialogInterface arg0, int keyCode,
    						KeyEvent arg2) {
    					 if (keyCode == KeyEvent.KEYCODE_BACK) {

    						 if(progressDialog != null&& progressDialog.isShowing()) {
    							 progressDialog.dismiss();
    						 }
    						 if(defaultHttpClient!=null){
      					    	defaultHttpClient.getConnectionManager().shutdown();
  								}
							
      					    // After cancel(true) onPostExecute is not called, so the failure route
      					    // has to be started here directly.
      					    LoginTask.this.cancel(true);
    						 
    						startActivity_LoginFail();
    					 }
    					return false;
    				}});
    			progressDialog.setCanceledOnTouchOutside(false);
    			// The Cancel button repeats the Back-key steps: close, shut down the client,
    			// cancel, then take the failure route.
    			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(defaultHttpClient!=null){
							defaultHttpClient.getConnectionManager().shutdown();
						}
					  	this.cancel();
						startActivity_LoginFail();
					}

					// Inside this anonymous listener, this is the listener, so the qualified
					// LoginTask.this is needed to reach the task's cancel.
					private void cancel() {
						SjbaActivity.LoginTask.this.cancel(true);
					}
				});
    		}
    		@Override
    		protected Void doInBackground(String... param) {
    			// Login runs off the UI thread and sets msg, retMsg, userId and the company
    			// arrays, which onPostExecute reads back on the UI thread.
    			loginSuccess = Login(param[0], param[1]);
    			return null;
    		}

    		protected void onPreExecute() {
    			if(progressDialog!=null&&!progressDialog.isShowing()) {
    				progressDialog.show();
    				
    			}
    		}
    		
    		@Override
    		protected void onPostExecute(Void param) {

    			if(progressDialog != null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
    			if (loginSuccess) {
    				// With several companies a single-choice dialog opens with item 0 preselected,
    				// and companyId is preset to match, so pressing OK without tapping keeps the
    				// first. Example: three companies, tapping the second sets which = 1 and takes
    				// companysId[1].
    				if(companysId!=null && companysId.length>1 ){
    					companyId = companysId[0];
    					companyType = companysType[0];
    					AlertDialog.Builder builder = new AlertDialog.Builder(SjbaActivity.this);
    					builder.setTitle("选择所属公司");
    					builder.setSingleChoiceItems(companysName, 0, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								companyId = companysId[which];
								companyType = companysType[which];
							}
						});
    					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkUpdateAndBind();
							}
						});
    					// Cancel only closes the dialog, leaving the user on the login screen with
    					// no update check or binding.
    					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    						}
    					});
    					builder.show();
    				}else{
    					// One company is taken without a dialog; when the arrays are null,
    					// companyId keeps whatever value it already had.
    					if(companysId!=null && companysId.length>0){
    						companyId = companysId[0];
    						companyType = companysType[0];
    					}
    					checkUpdateAndBind();
    				}
    			} else {
    				// Codes 0 (bad user name) and 2 (wrong password) still run an update check,
    				// with false passed as the flag, and callBack then takes the failure route;
    				// any other failure goes there directly.
    				if(retMsg==0 || retMsg ==2){//用户名无效或者密码错误
    					checkUpdate();
    				}else{
    					startActivity_LoginFail();
    				}
    				
    			}
    		};
    	}

	//登陆
	public boolean Login(String Username,String Pwd)
	{	
		boolean result = false;
		// Reset so a code from an earlier attempt is not reused when this one fails before a code
		// is parsed.
		retMsg = -1;
		if(Username != null && !Username.equals(""))
		{
			if(Pwd != null && !Pwd.equals(""))
			{
				SharedPreferences.Editor pushSharedPreferencesEditor = pushsharedPrefs.edit();
				// The system check picks both host and path: the device server with the nlogin.do
				// path, or the label server with the tcnbdlogin.do path. The credentials travel as
				// a UTF-8 form body, not in the URL.
				if(Lcheck.isSystem()){
					LOGIN_URL="http://"+address.getDeviceServer()+":"+address.getDevicePort()+"/czbamobileweb/nlogin.do?";
				}else{
					LOGIN_URL="http://"+address.getLabelServer()+":"+address.getLabelPort()+"/twoCodemobileweb/tcnbdlogin.do?";
				}
				Log.e("LOGIN_URL", LOGIN_URL);
			    // 新建HttpPost对象 
			    HttpPost httpRequest = new HttpPost(LOGIN_URL); 
			    // Post参数 
			    List <NameValuePair> params = new ArrayList <NameValuePair>(); 
			    params.add(new BasicNameValuePair("account", Username));
			    params.add(new BasicNameValuePair("password", Pwd));
				try {
					// 添加请求参数到请求对象
					httpRequest.setEntity(new UrlEncodedFormEntity(params ,"UTF-8"));

				     // A new client each call, kept in the field so the progress dialog's Back and
				     // Cancel handlers can shut it down.
				     defaultHttpClient = new DefaultHttpClient();
					
				    // 设置超时参数 
				    defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 4000); 
				    defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 4000); 
				     
				    // 获取相应信息 
				    HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);

				    // Any status other than 200 sets the busy message and returns false.
				    if(httpResponse.getStatusLine().getStatusCode() == 200){ 
				    HttpEntity entity = httpResponse.getEntity(); 
					 if(entity != null)
					 {
					      String strRes = EntityUtils.toString(entity, "utf-8");
					      Log.e("strRes", strRes);
						 try 
						 {	
							 //解析json 数据
							 JSONObject jsonObject = new JSONObject(strRes);
							 String message=jsonObject.getString("message");
							 userId=String.valueOf(jsonObject.getInt("userId"));
							 // Only label-server replies are parsed for companyList; getJSONArray
							 // throws when it is absent, which ends in the catch. An empty list
							 // sets companyType to "0" and leaves the arrays as they were.
							 if(!Lcheck.isSystem()){
								 companyArray = null;
								 companyArray= jsonObject.getJSONArray("companyList");
								 if(companyArray!=null && companyArray.length()>0){
									 companysId = new String[companyArray.length()];
									 companysName = new String[companyArray.length()];
									 companysType = new String[companyArray.length()];
									 for(int i=0; i<companyArray.length(); i++){
										 companysId[i]=((JSONObject) companyArray.get(i)).getString("companyId");
										 companysName[i]=((JSONObject) companyArray.get(i)).getString("companyName");
										 companysType[i]=((JSONObject) companyArray.get(i)).getString("ispasteyw");
									 }
								 }else{
									 companyType="0";
								 }
							 }
							 // This local flag shadows the static field, so the alarm switch is
							 // not changed here.
							 int flag = Integer.parseInt(message);
							 switch(flag){
							 case 0:
								 // Lengths 14 to 20, except 18, get a length-specific message: 16
								 // characters gives a message naming 16, while 18 or 10 characters
								 // get the generic one.
								 if(Username.length() >= 14 && Username.length() <= 20 && Username.length() != 18)
								 {
									 msg="用户名位数为"+Username.length()+"位，无效!";
								 }else{
									 msg = "用户名不存在或者无效!";
								 }
								 retMsg = 0;
								 // Clears the stored userId so a failed attempt leaves no user id
								 // saved.
								 pushSharedPreferencesEditor.putString("userId", "");
								 pushSharedPreferencesEditor.commit();
								 break;
							 case 1:
								 msg = "登陆成功!";
								 result = true;
								 // Non-system success reads threedscanning, role, binding and
								 // taskFlag; result is already true, so an exception from a
								 // missing field still returns true, with msg set to the error
								 // text.
								 if(!Lcheck.isSystem()){
									 Log.e("msg", "登陆成功");
									 //是否开启三维扫描
									 String scan = jsonObject.getString("threedscanning");
									 Log.e("scan", scan);
									 pushSharedPreferencesEditor.putString("threedscanning", scan);
									 //登陆成功后可以获取权限
									 pushSharedPreferencesEditor.putString("role", String.valueOf(jsonObject.getInt("role")));
									 //登陆成功
									 pushSharedPreferencesEditor.putBoolean("login",true);
									 pushSharedPreferencesEditor.commit();
									 //binding为1时需要重新绑定设备
									 String binding_str = String.valueOf(jsonObject.getInt("binding"));
									 // binding 1 sets the field false, which makes
									 // checkUpdateAndBind bind directly for versions other than
									 // main and main2.
									 if("1".equals(binding_str)){
										 binding=false;
									 }else{
										 binding=true;
									 }
									 //保存任务标志
									 String taskFlag_str = String.valueOf(jsonObject.getInt("taskFlag"));
									 // A taskFlag other than 0 or 1 leaves the stored value
									 // untouched.
									 if("1".equals(taskFlag_str)){
										 pushSharedPreferencesEditor.putBoolean("taskFlag",true);
										 pushSharedPreferencesEditor.commit();
									 }else if("0".equals(taskFlag_str)){
										 pushSharedPreferencesEditor.putBoolean("taskFlag",false);
										 pushSharedPreferencesEditor.commit();
									 }
								 }
								 retMsg = 1;
								 break;
							 case 2:
								 msg = "密码不正确!";
								 retMsg = 2;
								 pushSharedPreferencesEditor.putString("userId", "");
								 pushSharedPreferencesEditor.commit();
								 break;
							 // Code 3 counts as success and raises the static getAuthority flag,
							 // but writes no preferences.
							 case 3:
								 msg = "登录成功。";
								 getAuthority=true;
								 Log.e("auth", "需要更新权限");
								 result = true;
								 retMsg = 3;
								 break;
							 // Code 4 leaves msg empty, result false and retMsg -1, so
							 // onPostExecute goes straight to the failure route.
							 case 4:
								 break;
							 // Same messages as code 0 but retMsg stays -1, so no update check
							 // runs before the failure route.
							 default:
								 if(Username.length() >= 14 && Username.length() <= 20 && Username.length() != 18)
								 {
									 msg="用户名位数为"+Username.length()+"位，无效!";
								 }else{
									 msg = "用户名不存在或者无效!";
								 }
								 pushSharedPreferencesEditor.putString("userId", "");
								 pushSharedPreferencesEditor.commit();
							 }
						 }catch (Exception e) {
							 msg = "登陆出错！";
						     e.printStackTrace();
						  }
						}
				    }
				    else{
				    	msg = "服务器繁忙！";
				    	Log.i(msg, "%$&^*$#@^^%$$&*$#%%^");
				    	Log.d("debug", "result2: "+httpResponse.getStatusLine().toString()); 
				    }
				}
				catch (ConnectTimeoutException cte) {
					cte.printStackTrace();
		        } 
				catch (ClientProtocolException cpe) {
		            cpe.printStackTrace();
		        } 
				catch (UnsupportedEncodingException uue) {
		            uue.printStackTrace();
		        }
				catch (IOException ioe) {
		          ioe.printStackTrace();
		        } 
				catch (Exception e) {
					msg = "未知原因！";
					e.printStackTrace();
		        }
			}
			else
			{
				msg = "请输入密码!";
			}
		}
		else
		{
			msg = "请输入用户名!";
		}
		return result;
	}
	
	private void checkUpdateAndBind(){
		// In effect an update check runs unless binding is false and the version is neither main
		// nor main2. Example: binding false with main5 sends the typed credentials to BindingTask
		// instead. Both tasks use the label server even when Lcheck.isSystem() is true.
		if((binding==false && (version.equals("main") || version.equals("main2")))|| binding==true){//需要检查版本信息
			CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(SjbaActivity.this,address.getLabelServer(),address.getLabelPort(),version);
			// Passes this activity and true, the same flag onPostExecute's success path pairs with
			// the task; checkUpdate passes false.
			checkAsyncTask.setStartCallBack(this, true);
			checkAsyncTask.execute();
		}else{//直接绑定
			BindingTask bt = new BindingTask(SjbaActivity.this,address.getLabelServer(),address.getLabelPort());
			bt.setStartCallBack(this, true);
			String[] paramsString ={username.getText().toString(), password.getText().toString()};
			bt.execute(paramsString);
		}
	}
	
	//直接检查版本信息
	private void checkUpdate(){
		// Used after a bad user name or password, so the update check still runs with false passed
		// as the flag.
		CheckUpdateAsyncTask checkAsyncTask = new CheckUpdateAsyncTask(SjbaActivity.this,address.getLabelServer(),address.getLabelPort(),version);
		checkAsyncTask.setStartCallBack(this, false);
		checkAsyncTask.execute();
	}
	
	//登录失败
	private void startActivity_LoginFail(){
		// qrcode "yes" opens a scan or entry screen with the failure toast; any other value, such
		// as "no" for version main, only shows a toast and stays here.
		Intent intent = new Intent();
		SharedPreferences sharedPrefs = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		String qrcode = sharedPrefs.getString("qrcode", "");
		if("yes".equals(qrcode)){
			// main2 goes to the barcode capture screen in scan mode; other versions use the
			// device-id or QR screen, as the offline branch of the login click does.
			if(version.equals("main2")){
				intent.setClass(SjbaActivity.this, CaptureActivity.class);
				intent.putExtra("index", "scan");
			}else{
				if(Lcheck.isSystem()){
					intent.setClass(SjbaActivity.this, deviceIdActivity.class);
				}else{
					intent.setClass(SjbaActivity.this, QRcodeActivity.class);
					intent.putExtra("state", "unClick");
				}
			}
			// Example: a wrong password on main2 shows "密码不正确!" followed by "登陆失败"; non-system
			// main3 gets "请稍后再试" instead.
			if(version.equals("main3") && (!Lcheck.isSystem())){
				msg+="请稍后再试";
			}else{
				msg+="登陆失败";
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			//跳转到下一个界面
			startActivity(intent);
		}else{
			//弹出提示信息
			Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	//登录成功
	private void startActivity_intent(){
		
		
		// Saves the typed credentials, which onCreate uses to prefill the form next time.
		PrefSaver prefSaver = new PrefSaver(SjbaActivity.this);
		prefSaver.write("username", username.getText().toString(), "String");
		prefSaver.write("password", password.getText().toString(), "String");
		SharedPreferences.Editor pushSharedPreferencesEditor = pushsharedPrefs.edit();
		pushSharedPreferencesEditor.putString("userId", String.valueOf(userId));
		// Writes the company only when one was chosen, so an earlier stored company stays
		// otherwise.
		if(companyId!=null && !"".equals(companyId)){
			pushSharedPreferencesEditor.putString("companyId", companyId);
			pushSharedPreferencesEditor.putString("companyType", companyType);
		}
		pushSharedPreferencesEditor.commit();
        
        // The session account is lower-cased while the saved username keeps the case that was
        // typed.
        SessionHelper.setAccount(username.getText().toString().toLowerCase());
        SessionHelper.setPassword(password.getText().toString());
        
        time = new Date();
		timeString = sDateFormat.format(time);
		String user=username.getText().toString()+ "   ";
		String state;
		// Reads the static flag set by the checkbox or by onCreate for main2 and main3.
		if(flag){
			state =  "状态：  开启后台接收服务";
		}else{
			state =  "状态：  未开启后台接收服务";
		}
		logLogin = timeString+ "\n" + user + "：   登录成功" + "\n" + state;
		//开启后台接收服务
		if(version.equals("main2") || version.equals("main3")){
			serviceManager = new ServiceManager(SjbaActivity.this);
			//设置状态栏图标
			serviceManager.setNotificationIcon(R.drawable.notification);
			serviceManager.startService();
		}
		if(version.equals("main5") || version.equals("main6")){
			serviceManager = new ServiceManager(SjbaActivity.this);
			serviceManager.startLocationService();
		}
		
		Intent newintent = new Intent();
		//根据qrcode来判断是否启用
		SharedPreferences sharedPrefs = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		String qrcode = sharedPrefs.getString("qrcode", "");
		boolean check=Lcheck.isSystem();
		// qrcode "yes" opens FunChoiceActivity, except non-system main1, main5 and main6, which
		// open QRcodeActivity; index is "uncheck" for non-system logins and empty otherwise. Any
		// other qrcode value opens deviceIdActivity.
		if("yes".equals(qrcode)){
			newintent.setClass(SjbaActivity.this, FunChoiceActivity.class);
			if(!check && ("main1".equals(version)||"main5".equals(version)||"main6".equals(version))){
				newintent.setClass(SjbaActivity.this, QRcodeActivity.class);
			}
			newintent.putExtra("version", version);
			if(!check){
				newintent.putExtra("index", "uncheck");
			}else{
				newintent.putExtra("index", "");
			}
		}else{
			newintent.setClass(SjbaActivity.this, deviceIdActivity.class);
		}
		//弹出提示信息
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		newintent.putExtra("username", username.getText().toString());
		//跳转到下一个界面
		startActivity(newintent);
		
		// Stores the count before incrementing it, so the first login writes 1 and the field
		// becomes 2; onCreate then reads the stored value back.
		SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("loginFlag", loginFlag);
    	editor.commit();
    	loginFlag = loginFlag + 1;

	}
	

  //按下Home或返回键时退出
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Stops the location service for main1, finishes and records the exit; super's result is
		// returned, so default back handling still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK){
        	
        	if(version.equals("main1")){
        		Intent i = LocationService.getIntent();
        		context.stopService(i);
        	}
        	
			finish();
			time = new Date();
    		timeString = sDateFormat.format(time);
    		String user=username.getText().toString()+ "   ";
    		logExit = timeString+ "\n" + user + "：   退出系统";
    		LogActivity.saveLog();
		}
		return super.onKeyDown(keyCode, event);
	}
	//设置按键点击事件值Menu键设置

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A single item with id 0, which onOptionsItemSelected maps to the server settings screen.
		menu.add(0, 0, 0, R.string.serverset);	
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case 0:
			 Intent intent = new Intent();
	         // The version is passed along with the intent.
	         intent.setClass(context, ServersSetActivity.class);
	         intent.putExtra("version", version);
	         startActivity(intent);
			 break;
		default:
			break;
		
		}
		return true;
	}

	@Override
	public void callBack(boolean login) {
		// true records the session and opens the next screen; false shows the failure route with
		// the current msg.
		if(login){
			//启动activity
			startActivity_intent();
		}else{
			startActivity_LoginFail();
		}
	}
	
}
