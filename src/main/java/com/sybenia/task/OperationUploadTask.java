/*
 * Uploads one maintenance record in the background behind a spinner dialog, then saves the outcome
 * locally and notifies an optional UpdateCallBack. onPreExecute builds the endpoint URLs from ip
 * and port. doInBackground then checks login, phone binding and timing against the server clock,
 * uploads the image over FTP when one exists, and posts the record with its locations. Every exit
 * of doInBackground leaves a code in message. onPostExecute maps that code to a record status, a
 * toast and the callback arguments, also reading ywstatusFlag and server_d as the background step
 * left them.
 */
package com.sybenia.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvitra.db.DBManager;
import com.pelvitra.service.LocationManager;
import com.sybenia.entity.CodeLocInfo;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.util.CheckFormat;
import com.sybenia.util.DESPlus;
import com.sybenia.util.FtpUtil;
import com.sybenia.util.MyHttpUtil;
import com.renmelin.app.utility.PrefSaver;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OperationUploadTask extends AsyncTask<String, Void, String> {

	private String ip;
	private String port;
	/**
	 * Endpoint URLs stay null until onPreExecute fills them in from ip and port.
	 */
	private String baseUrl;
	private String ftpUrl;
	private String bindingUrl;
	/**
	 * Set to 1 when the record passes the location check or needs none, and sent as a string both
	 * to the server and to the callback.
	 */
	private int ywstatusFlag = 0;
	private Context context;
	private PrefSaver prefSaver;
	private DBManager dbManager;
	private LocationManager locManager;
	private OperaRecord operaRecord;
	/**
	 * Server clock taken from the binding reply. It is null when that time could not be parsed, in
	 * which case the timing checks are skipped and no upload time is added to ps.
	 */
	private java.util.Date server_d;
	private UpdateCallBack callBack;
	
	private ProgressDialog progressDialog;
	/**
	 * Result code shared by both phases: reset to -1 at the start of each run, then overwritten by
	 * a local check code or by the server's message field.
	 */
	private String message = "";


	@SuppressWarnings("deprecation")
	public OperationUploadTask(Context context, 
							   String ip, 
							   String port,
							   OperaRecord operaRecord) {
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.operaRecord = operaRecord;
		
		prefSaver = new PrefSaver(context);
		dbManager = new DBManager(context);
		locManager = new LocationManager(context);
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		// The back key cancels the task, and a cancelled AsyncTask gets onCancelled instead of
		// onPostExecute. Returning false lets the dialog still handle the key itself.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				return false;
			}
		});
	}
	
	public void setUpdateCallBack(UpdateCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... userid) {
		// -1 remains the result when the binding reply is null or the upload reply has no message
		// field, and onPostExecute reports it as busy.
		message = "-1";
		// An empty user id means not logged in and gives code 9 before any network call.
		if ("".equals(userid[0])) {
			message = "9";
			return message;
		}
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		String imei = mTelephonyMgr.getDeviceId();
		String username = (String) prefSaver.read("username", "String");
		
		String imsi_s = "";
		String imei_s = "";
		String server_date = "";
		
		// Null SIM or device ids are compared below as empty strings.
		if (null == imsi) {
			imsi = "";
		}
		if (null == imei) {
			imei = "";
		}
		
		Log.e("TelephonyManager", new StringBuilder(String.valueOf(imsi)).append(" ").append(imei).toString());

		// If the reply cannot be parsed or lacks a field, the exception is swallowed. The bound
		// ids and server time then keep their empty defaults.
		String binding = MyHttpUtil.queryBinding(bindingUrl, username);
		try {
			JSONObject jsonObject_b = new JSONObject(binding);
			imsi_s = jsonObject_b.getString("iMSI");
			imei_s = jsonObject_b.getString("iMEI");
			server_date = jsonObject_b.getString("sysTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null binding reply ends the run with -1.
		if (null == binding) { 
			return message;
		}
		// Code 5 only when both the IMSI and the IMEI differ from the bound values; one match is
		// enough to continue.
		if (!imsi_s.equals(imsi) && !imei_s.equals(imei)) {
			message = "5";
			return message;
		}
		Date start_d = convertFromString(operaRecord.startTime);
		Date end_d = convertFromString(operaRecord.endTime);
		server_d = convertFromString(server_date);
		
		// All three timing checks are skipped when any of the three times fails to parse.
		if (start_d != null && end_d != null && server_d != null) {
			// Code 6 when the start is after the end; equal times pass.
			if (start_d.compareTo(end_d) == 1) {
				message = "6";
				return message;
			}
			// Allows an end time up to ten minutes ahead of the server clock. With a server time
			// of 10:00 the limit is 10:10, so an end of 10:11 yields 7 while 10:10 passes.
			long tenminute_long = server_d.getTime() + (10 * 60 * 1000);
			Date tenMinute_d = new Date(tenminute_long);

			if (end_d.compareTo(tenMinute_d) == 1) {
				message = "7";
				return message;
			}
			// The span is 15 × 86,400,000 = 1,296,000,000 ms, and a server time later than end
			// plus 15 days yields 8.
			long fifteen_long = end_d.getTime() + (15L * 24L * 3600L * 1000L);
			Date fifteenDay_d = new Date(fifteen_long);

			if (server_d.compareTo(fifteenDay_d) == 1) {
				message = "8";
				return message;
			}
		}
		ywstatusFlag = 0;
		// Prefers the locations stored for this code's last operation. It falls back to the
		// device's locations between the record's start and end times when the query throws or
		// returns null.
		UploadLocs locs = null;
		try {
			locs = dbManager.queryLastOperaOfLoc(operaRecord.codeID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == locs) {
			LocationManager locManager = new LocationManager(context);
			locs = locManager.getLocationByTime(operaRecord.startTime,operaRecord.endTime);
		}
		// Scan types 0 and 1 pass without a location check. Any other type passes only when
		// judgeCodeLoc returns true for the locations and the code taken from codeID.
		if (!operaRecord.threedscanning.equals("0")
				&& !operaRecord.threedscanning.equals("1")) {
			boolean in = locManager.judgeCodeLoc(locs, CheckFormat.getCode(operaRecord.codeID));
			if (in) {
				ywstatusFlag = 1;
			}
		} else {
			ywstatusFlag = 1;
		}
		// Stays empty if the detail query throws.
		String ywDetail = "";
		try {
			ywDetail = dbManager.queryLastOperaOfywDetail(operaRecord.codeID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// picNum tells the server whether an image goes with the record. It is 0 when no file
		// exists at imgPath, otherwise 1, even when the server asks for no upload.
		int picNum = 1;
		if (!new File(operaRecord.imgPath).exists()) {
			picNum = 0;
		} else {
			// A null reply from this lookup, or any exception from here through the FTP upload,
			// gives code 10.
			String ftpInfo = MyHttpUtil.queryYwfilePathMobile(ftpUrl, operaRecord.codeID,operaRecord.startTime);
			if (null == ftpInfo) {
				message = "10";
				return message;
			}
			try {
				JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
				String haveFlag = jsonObject_ftp.getString("imageHaveFlag");
				String fIp = jsonObject_ftp.getString("imageFtpIp");
				String fPort = jsonObject_ftp.getString("imageFtpIpPort");
				String fileName = jsonObject_ftp.getString("fileName");
				String filePath = jsonObject_ftp.getString("filePath").replace(
						"\\", "/");
				String uName = jsonObject_ftp.getString("uName");
				String pw = jsonObject_ftp.getString("pw");

				// The FTP user name and password arrive encrypted and are decrypted with DESPlus
				// before use.
				DESPlus des = new DESPlus("tczytx");
				uName = des.decrypt(uName);
				pw = des.decrypt(pw);

				// The file is uploaded only when imageHaveFlag is 1, and the upload must return 1
				// to continue.
				if ("1".equals(haveFlag)) {
					String ftpRet = FtpUtil.ftpUpload(fIp, fPort, uName, pw,
							filePath, operaRecord.imgPath, fileName);
					if (!"1".equals(ftpRet)) {
						message = "10";
						return message;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "10";
				return message;
			}
		}

		// Sends the record fields with the scan type, pass flag, last operation detail, locations
		// and picture count.
		String result = MyHttpUtil.uploadOperaRecord_Locs(baseUrl,operaRecord.codeID, userid[0], operaRecord.kind,operaRecord.startPos, operaRecord.endPos,operaRecord.startTime, operaRecord.endTime,operaRecord.operaKind, operaRecord.ps, operaRecord.imgPath,operaRecord.threedscanning, String.valueOf(ywstatusFlag),ywDetail, locs, String.valueOf(picNum));

		// The reply carries the code's coordinates, map_X as longitude and map_Y as latitude.
		// Since message is read first, a missing coordinate still leaves the server's code in
		// message but writes nothing locally.
		CodeLocInfo locinfo = new CodeLocInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			message = jsonObject.getString("message");
			locinfo.Longitude = jsonObject.getString("map_X");
			locinfo.Latitude = jsonObject.getString("map_Y");
			locinfo.codeid = CheckFormat.getCode(operaRecord.codeID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Coordinates are cached only for code 1 with both values present. The row is updated when
		// the stored entry for the code has a latitude, and inserted otherwise.
		if ( locinfo.Latitude != null &&
				locinfo.Longitude != null &&
				"1".equals(message)) {
			CodeLocInfo loc = dbManager.queryCodeLocByCode(locinfo.codeid);
			if ( loc.Latitude != null ) { // update
				dbManager.modifyCodeLoc(locinfo);
			} else {
				dbManager.insertCodeLoc(locinfo);
			}
		}
		return message;
	}
	
	/**
	 * Parses minute-precision yyyy-MM-dd HH:mm text, returning null instead of throwing on a
	 * ParseException; callers treat null as an unknown time.
	 */
	private Date convertFromString(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		// Built on the UI thread before doInBackground starts, so the background step sees them
		// already set.
		baseUrl = "http://"+ ip+ ":"+ port+ "/twoCodemobileweb/sjba/nywAddMobile4.do?";
		bindingUrl = "http://"+ ip+ ":"+ port+ "/twoCodemobileweb/sjba/tcBindInfoMobile.do?";
		ftpUrl = "http://"+ ip+ ":"+ port+ "/twoCodemobileweb/sjba/ywfilePathMobile2.do?";
	}
	
	/**
	 * Uses the message field rather than result; both hold the same code because doInBackground
	 * returns message.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// On code 1 the record is marked uploaded, as passed when ywstatusFlag is 1 and as under
		// review otherwise. Its imgPath is cleared before saving, and the image file is then
		// deleted, with delete errors ignored.
		if ("1".equals(message)) {
			String uploadedImgPath = operaRecord.imgPath;
			operaRecord.imgPath = "";
			if (ywstatusFlag == 1) {
				operaRecord.statu = "已上传,通过";
				Toast.makeText(context, "上传成功,通过", Toast.LENGTH_SHORT).show();
			} else {
				operaRecord.statu = "已上传,审核中";
				Toast.makeText(context, "上传成功,等待审核中", Toast.LENGTH_SHORT).show();
			}
			dbManager.modifyOperaRecord(operaRecord);

			if (uploadedImgPath != null && !uploadedImgPath.equals("")) {
				try {
					File img = new File(uploadedImgPath);
					img.delete();
				} catch (Exception e) {
				}
			}
		} else if ("2".equals(message)) {
			// Codes 2 and 4 also save the record as uploaded, with a review or data-supplement
			// status. Codes 3, 5, 0, 9 and 10 only show a toast and leave the record unchanged.
			operaRecord.statu = "已上传,审核中";
			Toast.makeText(context, "上传成功,审核中;该电梯不属于你公司运维",Toast.LENGTH_SHORT).show();
			dbManager.modifyOperaRecord(operaRecord);
		} else if ("4".equals(message)) {
			operaRecord.statu = "已上传,补数据";
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "该电梯标签未注册，需要补录数据", Toast.LENGTH_SHORT).show();
		} else if ("3".equals(message)) {
			Toast.makeText(context, "上传失败,手机未绑定", Toast.LENGTH_SHORT).show();
		} else if ("5".equals(message)) {
			Toast.makeText(context, "手机绑定校验错误", Toast.LENGTH_SHORT).show();
		} else if ("0".equals(message)) {
			Toast.makeText(context, "上传失败,系统异常！", Toast.LENGTH_SHORT).show();
		} else if ("6".equals(message)) {
			// Codes 6, 7 and 8 save the record as invalid. Codes 7 and 8 also append the server
			// upload time to ps when server_d is known.
			operaRecord.statu = "已上传,无效";
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维开始与结束时间异常，请重新运维", Toast.LENGTH_SHORT).show();
		} else if ("7".equals(message)) {
			operaRecord.statu = "已上传,无效";
			if (server_d != null) {
				@SuppressWarnings("deprecation")
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
						.getDateTimeInstance();
				operaRecord.ps = new StringBuilder(String.valueOf(operaRecord.ps))
						.append("\n\n").append("上传时间 :")
						.append(sdf.format(server_d)).toString();
			}
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维结束时间无效，请重新运维", Toast.LENGTH_SHORT).show();
		} else if ("8".equals(message)) {
			operaRecord.statu = "已上传,无效";
			if (server_d != null) {
				@SuppressWarnings("deprecation")
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
						.getDateTimeInstance();
				operaRecord.ps = new StringBuilder(String.valueOf(operaRecord.ps))
						.append("\n\n").append("上传时间 :")
						.append(sdf.format(server_d)).toString();
			}
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维数据没有及时上传，该运维数据已经无效", Toast.LENGTH_SHORT).show();
		} else if ("9".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT).show();
		} else if ("10".equals(message)) {
			Toast.makeText(context, "上传失败,当前网络不好稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			// Any other code, including -1, is reported as the system being busy.
			Toast.makeText(context, "上传失败,系统繁忙稍后再试", Toast.LENGTH_SHORT).show();
		}
		// Every outcome that reaches this method passes the code and the pass flag as strings.
		if (callBack != null) {
			callBack.update(message, String.valueOf(ywstatusFlag));
		}
	}
}
