/*
 * Uploads one locally stored maintenance record for a tag code. The background step checks the
 * phone binding, the server's shemiFlag and the record's time window, then optionally sends the
 * record's image by FTP and posts the record with its locations. Any coordinates the server
 * returns are saved locally. onPreExecute must build the endpoint URLs before the background step
 * reads them. The status code in message, the server time in server_d and ywstatusFlag are shared
 * from the worker thread to onPostExecute, which turns the code into a toast, a local record
 * update and a callback.
 */
package com.sybenia.task;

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

public class OperationSecretUploadTask extends AsyncTask<String, Void, String> {
	/**
	 * These URL fields stay null until onPreExecute fills them from ip and port, so the task only
	 * works when started through execute.
	 */
	private String baseUrl;
	private String bindingUrl;
	private String ftpUrl;
	private String secretUrl;

	private Context context;
	private OperaRecord operaRecord;
	private String ip, port;
	private ProgressDialog progressDialog;
	private LocationManager locManager;
	private DBManager dbManager;
	private PrefSaver prefSaver;

	/**
	 * Holds the status code string; onPostExecute branches on this field rather than on its result
	 * argument, and both carry the same value.
	 */
	private String message = "";
	private UpdateCallBack callBack;
	/**
	 * Stays 0 unless the binding, shemiFlag and time checks all pass, then becomes 1; it is sent
	 * to the server and to the callback as the text "0" or "1".
	 */
	private int ywstatusFlag = 0;

	/**
	 * Server time taken from the binding reply; it is null if sysTime was missing or unparsable,
	 * and onPostExecute reuses it for codes 7 and 8.
	 */
	private Date server_d;

	public OperationSecretUploadTask(Context context, String ip, String port,
			OperaRecord operaRecord) {
		super();
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.operaRecord = operaRecord;
		prefSaver = new PrefSaver(context);
		dbManager = new DBManager(context);
		locManager = new LocationManager(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在上传");
		// The back key cancels the task with interruption; returning false still lets the dialog
		// handle the key itself.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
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
		// "-1" is the result of every early exit where a server reply was null or unreadable, and
		// onPostExecute reports it as an unknown failure.
		message = "-1";
		if ("".equals(userid[0])) {
			message = "9";// 未登录
		} else if (operaRecord.codeID == null || operaRecord.codeID.length() < 2) {
			message = "11";// 数据异常
		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = mTelephonyMgr.getSubscriberId();
			String imei = mTelephonyMgr.getDeviceId();

			String username = (String) prefSaver.read("username",
					"String");

			String imsi_s = "", imei_s = "";
			String server_date = "";
			String shemiFlag = "";

			// A null identity becomes "" so that it compares against the bound value as plain
			// text.
			if (imsi == null)
				imsi = "";

			if (imei == null)
				imei = "";

			String binding = MyHttpUtil.queryBinding(bindingUrl, username);

			// If the binding reply cannot be parsed, the three fields keep "" and the checks below
			// compare against empty strings.
			try {
				JSONObject jsonObject_b = new JSONObject(binding);
				imsi_s = jsonObject_b.getString("iMSI");
				imei_s = jsonObject_b.getString("iMEI");
				server_date = jsonObject_b.getString("sysTime");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (binding == null) {
				return message;
			} else {
				// Code 5 results only when both IMSI and IMEI differ from the bound values; one
				// match is enough to continue.
				if (!imsi_s.equals(imsi) && !imei_s.equals(imei)) {
					message = "5";
					return message;
				}
			}

			// 判断电梯是否为涉密电梯
			String secret = MyHttpUtil.queryEleShemiInfoByRegTcMobile(
					secretUrl, CheckFormat.getSecretCode(operaRecord.codeID));
			Log.e("secret", "secret :" + secret);
			try {
				JSONObject jsonObject_s = new JSONObject(secret);
				shemiFlag = jsonObject_s.getString("shemiFlag");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty flag means no usable reply and gives "-1". Flags 0, 2 and 3 map to codes
			// 12, 13 and 14, and any other value continues.
			if ("".equals(shemiFlag)) {
				return message;
			} else if ("0".equals(shemiFlag)) {
				message = "12";//不是涉密电梯
				return message;
			}else if("2".equals(shemiFlag)){
				message = "13";// 电梯没有正式入库
				return message;		
			}else if("3".equals(shemiFlag)){
				message = "14";// 标签纸没有正式张贴
				return message;
			}

			// 判断上传时间的逻辑：运维开始时间早于结束时间
			Date start_d = convertFromString(operaRecord.startTime);
			Date end_d = convertFromString(operaRecord.endTime);
			server_d = convertFromString(server_date);

			// The time checks are skipped entirely if any of the three times failed to parse.
			if (start_d != null && end_d != null && server_d != null) {
				if (start_d.compareTo(end_d) == 1) {
					message = "6";// 运维开始与结束时间异常
					return message;
				} else if (end_d.compareTo(new Date(server_d.getTime()
						+ (3600 * 1000))) == 1) {// 如果结束时间比服务器时间晚一小时以上
					message = "7";// 运维结束时间无效，请重新运维
					return message;
				}
				else if (server_d.compareTo(new Date(end_d.getTime()
						+ (3600 * 1000 * 360))) == 1) {// 运维结束时间离服务器时间超过15天
					message = "8";// 该运维数据已经无效
					return message;
				}
			}

			ywstatusFlag = 1;
			UploadLocs locs = null;
			// The locations come from the last stored operation for this code, falling back to
			// positions recorded between the record's start and end times.
			try {
				locs = dbManager.queryLastOperaOfLoc(operaRecord.codeID);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (locs == null) {
				LocationManager locManager = new LocationManager(context);
				locs = locManager.getLocationByTime(operaRecord.startTime,
						operaRecord.endTime);
			}

			String ywDetail = "";
			try {
				ywDetail = dbManager.queryLastOperaOfywDetail(operaRecord.codeID);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The reply says whether an image is wanted and where to put it; the FTP user name and
			// password arrive encrypted and are decrypted with DESPlus before login.
			String ftpInfo;
			ftpInfo = MyHttpUtil.queryYwfilePathMobile(ftpUrl,
					operaRecord.codeID.substring(1), operaRecord.startTime);
			if (ftpInfo == null) {
				message = "10";
				return message;
			} else {
				try {
					JSONObject jsonObject_ftp = new JSONObject(ftpInfo);
					String haveFlag = jsonObject_ftp.getString("imageHaveFlag");
					String fIp = jsonObject_ftp.getString("imageFtpIp");
					String fPort = jsonObject_ftp.getString("imageFtpIpPort");
					String fileName = jsonObject_ftp.getString("fileName");
					String filePath = jsonObject_ftp
							.getString("filePath")
							.replace("\\", "/");
					String uName = jsonObject_ftp.getString("uName");
					String pw = jsonObject_ftp.getString("pw");
					DESPlus des = new DESPlus("tczytx");
					uName = des.decrypt(uName);
					pw = des.decrypt(pw);
					// The upload runs only when haveFlag is "1" and the local image path is longer
					// than 2 characters. Any ftpUpload result other than "1", or any parse or
					// decrypt exception, gives code 10.
					if ("1".equals(haveFlag) && operaRecord.imgPath != null
							&& operaRecord.imgPath.length() > 2) {
						String ftpRet = FtpUtil.ftpUpload(fIp, fPort, uName,
								pw, filePath, operaRecord.imgPath, fileName);
						if (!"1".equals(ftpRet)) {
							message = "10";
							return message;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "10";// 上传失败
					return message;
				}
			}
			// The code is sent without its first character, as in the FTP query above.
			String result = MyHttpUtil.uploadOperaRecord_Locs(baseUrl, operaRecord.codeID.substring(1),
					userid[0], operaRecord.kind,operaRecord.startPos,operaRecord.endPos, 
					operaRecord.startTime, operaRecord.endTime,operaRecord.operaKind, 
					operaRecord.ps, operaRecord.imgPath, 
					operaRecord.threedscanning,	ywstatusFlag+"",ywDetail, locs,"1");
			

			CodeLocInfo locinfo = new CodeLocInfo();
			// message is replaced by the server's "message"; if the reply cannot be parsed it
			// keeps "-1".
			try {
				JSONObject jsonObject = new JSONObject(result);
				message = jsonObject.getString("message");
				locinfo.Longitude = jsonObject.getString("map_X");
				locinfo.Latitude = jsonObject.getString("map_Y");
				locinfo.codeid = operaRecord.codeID;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Coordinates are stored only on server code "1" with both values present. An existing
			// row, detected by a non-null Latitude, is updated, otherwise a row is inserted.
			if(locinfo.Latitude !=null && locinfo.Longitude != null && "1".equals(message)){
				if(dbManager.queryCodeLocByCode(locinfo.codeid).Latitude != null){
					dbManager.modifyCodeLoc(locinfo);
				}
				else{
					dbManager.insertCodeLoc(locinfo);
				}
			}
		} // else end

		return message;
	}

	/**
	 * Parses text in the pattern "yyyy-MM-dd HH:mm" and returns null when it does not match.
	 */
	private Date convertFromString(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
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

		// These endpoints are built on the UI thread before doInBackground reads them.
		baseUrl = "http://"
				+ ip
				+ ":"
				+ port
				+ "/twoCodemobileweb/sjba/nywAddMobile4.do?";
		bindingUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/tcBindInfoMobile.do?";
		ftpUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/ywfilePathMobile2.do?";
		secretUrl = "http://"+ip+":"+port+"/twoCodemobileweb/sjba/queryEleShemiInfoByRegTcMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Codes 1 and 2 both count as success. The record is saved with an empty image path and
		// the uploaded status, and then the image file is deleted, with any failure ignored.
		if ("1".equals(message) || "2".equals(message)) {// 成功
			String imgPath = operaRecord.imgPath;
			operaRecord.imgPath = "";
			operaRecord.statu = "已上传,通过";
			Toast.makeText(context, "上传成功,通过", Toast.LENGTH_SHORT).show();
			dbManager.modifyOperaRecord(operaRecord);
			if (imgPath != null && !imgPath.equals("")) {
				try {
					File img = new File(imgPath);
					img.delete();
				} catch (Exception e) {
				}
			}
		} else if ("3".equals(message)) {
			Toast.makeText(context, "上传失败,手机未绑定", Toast.LENGTH_SHORT).show();
		} else if ("5".equals(message)) {
			Toast.makeText(context, "手机绑定校验错误", Toast.LENGTH_SHORT).show();
		} else if("0".equals(message)){
			Toast.makeText(context, "上传失败,该电梯不属于你公司运维", Toast.LENGTH_SHORT)
					.show();
		} else if ("6".equals(message)) {
			operaRecord.statu = "已上传,无效";
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维开始与结束时间异常，请重新运维", Toast.LENGTH_SHORT).show();
		} else if ("7".equals(message)) {
			// Codes 7 and 8 mark the record invalid and append the server time, formatted in the
			// default locale's date-time style, to its ps text.
			operaRecord.statu = "已上传,无效";
			
			if (server_d != null) {
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
						.getDateTimeInstance();
				operaRecord.ps +="\n\n上传时间 :" + sdf.format(server_d);
				
			}
			
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维结束时间无效，请重新运维", Toast.LENGTH_SHORT)
					.show();
		} else if ("8".equals(message)) {
			operaRecord.statu = "已上传,无效";
			if (server_d != null) {
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
						.getDateTimeInstance();
				operaRecord.ps+= "\n\n上传时间 :" + sdf.format(server_d);			
			}
			
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "运维数据没有及时上传,该运维数据已经无效",
					Toast.LENGTH_SHORT).show();
		} else if ("9".equals(message)) {
			Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT).show();
		} else if ("10".equals(message)) {
			Toast.makeText(context, "上传失败,数据上传异常！", Toast.LENGTH_SHORT).show();
		} else if ("11".equals(message)) {
			Toast.makeText(context, "上传失败,本地数据异常！", Toast.LENGTH_SHORT).show();
		} else if ("12".equals(message)) {// 不是涉密电梯
			operaRecord.statu = "已上传,无效";
			dbManager.modifyOperaRecord(operaRecord);
			Toast.makeText(context, "不是涉密的电梯,该运维数据无效", Toast.LENGTH_SHORT)
			.show();
		}else if ("13".equals(message)) {
			Toast.makeText(context, "电梯没有正式入库,请等待再上传",
					Toast.LENGTH_SHORT).show();
		}else if ("14".equals(message)) {
			Toast.makeText(context, "标签没有粘贴,请补录标签",
					Toast.LENGTH_SHORT).show();
		} 
		else {
			Toast.makeText(context, "上传失败,未知原因", Toast.LENGTH_SHORT).show();
		}
		
		// The callback runs after the toast and receives the final code together with
		// ywstatusFlag.
		if(callBack!=null){
			callBack.update(message, ywstatusFlag + "");
		}
	}
}
