/*
 * Builds form requests for the tag server and runs them synchronously, blocking the calling
 * thread. Every public call turns its arguments into name/value pairs through form, add and
 * addLocs, then goes through post, which uses a fresh client per request and shuts it down
 * afterwards. The two upload calls that return MyHttpClient go through postClient, which exposes
 * the client in uploadClient while the request runs. File checks report presence as the strings
 * "1" or "0".
 */
package com.sybenia.util;

import android.util.Base64;
import android.util.Log;

import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.MyHttpClient;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.SearchItem;
import com.sybenia.entity.UploadLocs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 与标签服务器交互的阻塞式请求：以表单(UTF-8)POST到调用者给出的地址，
 * 返回应答文本，网络或服务器出错时返回null
 */
public class MyHttpUtil {

	/** 正在进行的上传请求，取消上传时由任务关闭其连接 */
	public static volatile MyHttpClient uploadClient;

	/**
	 * Waits up to 10 s to connect and 30 s for each read; past either limit the request fails and
	 * post returns null.
	 */
	private static DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		return client;
	}

	private static String post(DefaultHttpClient client, String url, List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			// Only status 200 yields the body. Any other status is logged with the URL and returns
			// null, the same as an exception, so callers cannot tell the two apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			Log.e("MyHttpUtil", url + " " + response.getStatusLine());
		} catch (Exception e) {
			Log.e("MyHttpUtil", url + " " + e);
		} finally {
			// Shutting down in finally makes each client single-use: a client handed to post
			// cannot serve another request.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	private static String post(String url, List<NameValuePair> params) {
		// A new client per call means requests share no connections or cookies.
		return post(newClient(), url, params);
	}

	// 参数依次为字段名、字段值
	private static List<NameValuePair> form(String... nameValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs up the arguments, and an odd count drops the last name: form("a", "1", "b") sends
		// only a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			add(params, nameValues[i], nameValues[i + 1]);
		}
		return params;
	}

	private static void add(List<NameValuePair> params, String name, Object value) {
		// Null values are sent as empty fields rather than omitted, so the server always receives
		// every name.
		params.add(new BasicNameValuePair(name, value == null ? "" : String.valueOf(value)));
	}

	private static List<NameValuePair> form(List<SearchItem> searchList) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null search list sends an empty form.
		if (searchList != null) {
			for (SearchItem item : searchList) {
				add(params, item.key, item.content);
			}
		}
		return params;
	}

	private static void addLocs(List<NameValuePair> params, UploadLocs locs) {
		// A null UploadLocs is replaced by a new one, so all six map fields are always sent, with
		// whatever values a fresh UploadLocs holds.
		if (locs == null) {
			locs = new UploadLocs();
		}
		add(params, "map_X0", locs.map_X0);
		add(params, "map_Y0", locs.map_Y0);
		add(params, "map_X1", locs.map_X1);
		add(params, "map_Y1", locs.map_Y1);
		add(params, "map_X2", locs.map_X2);
		add(params, "map_Y2", locs.map_Y2);
	}

	private static boolean exists(String path) {
		// Null paths, empty paths and missing files all count as absent.
		return path != null && !"".equals(path) && new File(path).exists();
	}

	// 先公开客户端再发请求，以便取消时可以关闭连接
	private static MyHttpClient postClient(String url, List<NameValuePair> params) {
		MyHttpClient myClient = new MyHttpClient();
		myClient.httpClient = newClient();
		// Set before the blocking post, so another thread can reach and close this client while it
		// waits. The field is overwritten by the next upload and stays set after this one returns.
		uploadClient = myClient;
		// A failed request leaves result null, but the client is still returned.
		myClient.result = post(myClient.httpClient, url, params);
		return myClient;
	}

	/** 运维/巡检图片的FTP信息 */
	public static String queryYwfilePathMobile(String url, String codeID, String startTime) {
		return post(url, form("codeID", codeID, "startTime", startTime));
	}

	/** 上传巡检记录 */
	public static String uploadOperaRecord(String url, String codeID, String userId,
			String startTime, String endTime, String ps, UploadLocs locs, String picNum) {
		List<NameValuePair> params = form("codeID", codeID, "userId", userId,
				"startTime", startTime, "endTime", endTime, "ps", ps, "picNum", picNum);
		addLocs(params, locs);
		return post(url, params);
	}

	/** 上传运维记录(含定位点) */
	public static String uploadOperaRecord_Locs(String url, String codeID, String userId,
			String kind, String startPos, String endPos, String startTime, String endTime,
			String operaKind, String ps, String imgPath, String threedscanning,
			String ywstatusFlag, String ywDetail, UploadLocs locs, String picNum) {
		List<NameValuePair> params = form("codeID", codeID, "userId", userId, "kind", kind,
				"startPos", startPos, "endPos", endPos, "startTime", startTime, "endTime", endTime,
				"operaKind", operaKind, "ps", ps, "imgPath", imgPath,
				"threedscanning", threedscanning, "ywstatusFlag", ywstatusFlag,
				"ywDetail", ywDetail, "picNum", picNum);
		addLocs(params, locs);
		return post(url, params);
	}

	/** 核查任务列表，检索项按 key=content 发送 */
	public static String queryVerificationTasks(String url, List<SearchItem> searchList) {
		return post(url, form(searchList));
	}

	/** 标签安装任务列表 */
	public static String queryInstallRecords(String url, List<SearchItem> searchList) {
		return post(url, form(searchList));
	}

	/** 粘帖查询 */
	public static String queryCheckInstallTasks(String url, List<SearchItem> searchList) {
		return post(url, form(searchList));
	}

	/** 标签安装图片的FTP信息 */
	public static String queryInstallfilePathMobile(String url, String regNum) {
		return post(url, form("regNum", regNum));
	}

	/** 证书和远景图必需，近景图可选；返回"0"表示图片缺失 */
	public static String existAutoRecorderFile(NewAutoRecorder recorder) {
		// Both paths must name existing files to get "1"; the short-range photo is not checked.
		return exists(recorder.certificate) && exists(recorder.long_range) ? "1" : "0";
	}

	/** 涉密标签只上传近景图 */
	public static String existSecretAutoRecorderFile(NewAutoRecorder recorder) {
		return exists(recorder.short_range) ? "1" : "0";
	}

	public static String exisInstallCheckRecorderFile(InstallCheckRecorder recorder) {
		// Uses the same rule as existAutoRecorderFile: the certificate and the long-range photo
		// must both exist.
		return exists(recorder.certificate) && exists(recorder.long_range) ? "1" : "0";
	}

	/** 上传标签安装记录 */
	public static MyHttpClient uploadAutoRecorder(String url, String role, String userId,
			String companyId, NewAutoRecorder recorder, String bindRegNum, String picNum,
			String secfileName) {
		// The shared fields come first, then the recorder's fields in a fixed order. Null recorder
		// fields are sent as empty values, but a null recorder throws.
		List<NameValuePair> params = form("role", role, "userId", userId,
				"companyId", companyId, "bindRegNum", bindRegNum, "picNum", picNum,
				"secfileName", secfileName);
		add(params, "regNum", recorder.regNum);
		add(params, "codeID", recorder.codeID);
		add(params, "Regist_number", recorder.Regist_number);
		add(params, "address", recorder.address);
		add(params, "buildingName", recorder.buildingName);
		add(params, "building", recorder.building);
		add(params, "unit", recorder.unit);
		add(params, "useNumber", recorder.useNumber);
		add(params, "area", recorder.area);
		add(params, "location", recorder.location);
		add(params, "time", recorder.time);
		add(params, "eleStopFlag", recorder.eleStopFlag);
		add(params, "mobileUploadbeizhu", recorder.mobileUploadbeizhu);
		add(params, "install_id", recorder.install_id);
		return postClient(url, params);
	}

	/** 上传安装检验记录 */
	public static MyHttpClient uploadInstallCheck(String url, String role, String userId,
			String companyId, InstallCheckRecorder recorder, String picNum, String secfileName) {
		// Like uploadAutoRecorder, but adds checkNumber and sends no bindRegNum.
		List<NameValuePair> params = form("role", role, "userId", userId,
				"companyId", companyId, "picNum", picNum, "secfileName", secfileName);
		add(params, "regNum", recorder.regNum);
		add(params, "codeID", recorder.codeID);
		add(params, "checkNumber", recorder.checkNumber);
		add(params, "Regist_number", recorder.Regist_number);
		add(params, "address", recorder.address);
		add(params, "buildingName", recorder.buildingName);
		add(params, "building", recorder.building);
		add(params, "unit", recorder.unit);
		add(params, "useNumber", recorder.useNumber);
		add(params, "area", recorder.area);
		add(params, "location", recorder.location);
		add(params, "time", recorder.time);
		add(params, "eleStopFlag", recorder.eleStopFlag);
		add(params, "mobileUploadbeizhu", recorder.mobileUploadbeizhu);
		add(params, "install_id", recorder.install_id);
		return postClient(url, params);
	}

	/** 公司的安装任务总数 */
	public static String queryInstallTotal(String url, String companyId) {
		return post(url, form("companyId", companyId));
	}

	/** 标签是否已录入 */
	public static String queryOperaRecordCodeID(String url, String codeID) {
		return post(url, form("codeID", codeID));
	}

	/** 运维记录的审核状态 */
	public static String queryOperaRecord(String url, String codeID, String startTime) {
		return post(url, form("codeID", codeID, "startTime", startTime));
	}

	/** 上传核查记录，图片随请求以Base64发送；图片不存在时返回"-1" */
	public static String uploadVerificationTaskRecord(String url, String userId, String key,
			String regNum, String record_str, String beizhu, String imgpath, String bindRegNum) {
		// "-1" marks a missing or unreadable image, distinct from the null that a network failure
		// returns.
		if (!exists(imgpath)) {
			return "-1";
		}
		String image;
		try {
			FileInputStream in = new FileInputStream(imgpath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole file is read into memory before encoding, so the request grows with the
			// photo, and Base64 adds about a third more.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// NO_WRAP keeps the encoded image as one unbroken value, with no line breaks inside
			// the form field.
			image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
		return post(url, form("userId", userId, "key", key, "regNum", regNum,
				"record_str", record_str, "beizhu", beizhu, "image", image,
				"bindRegNum", bindRegNum));
	}

	/** 上传评价处理意见 */
	public static String uploadEvaluateRecord(String url, String userId, String pid,
			String process_remark) {
		return post(url, form("userId", userId, "pid", pid, "process_remark", process_remark));
	}

	/** 账号绑定的手机IMSI/IMEI和服务器时间 */
	public static String queryBinding(String url, String username) {
		return post(url, form("username", username));
	}

	/** 涉密电梯查询，codeID为6位码 */
	public static String queryEleShemiInfoByRegTcMobile(String url, String codeID) {
		return post(url, form("codeID", codeID));
	}

	/** 用户的评价任务 */
	public static String queryEvaluateTasks(String url, String userId) {
		return post(url, form("userId", userId));
	}

	/** 派工任务列表 */
	public static String getDispathTask(String url, String username) {
		return post(url, form("username", username));
	}

	public static String Login(String url, String account, String password) {
		return post(url, form("account", account, "password", password));
	}

	/** 按标签码查询电梯、维保、评价等信息 */
	public static String getInfoByCode(String url, String codeID) {
		return post(url, form("codeID", codeID));
	}

	/** 按标签码报警 */
	public static String AlarmByCode(String url, String codeID, String content) {
		return post(url, form("codeID", codeID, "content", content));
	}

	/** 提交评价 */
	public static String setInfoByMessages(String url, String codeID, String rankLevel,
			String messages) {
		// rankLevel and messages are sent as given; form does not check their values.
		return post(url, form("codeID", codeID, "rankLevel", rankLevel, "messages", messages));
	}

	/** 6位编号是否存在 */
	public static String IsExistCode(String url, String codeID) {
		return post(url, form("codeID", codeID));
	}

	/** 绑定手机 */
	public static String updateBinding(String url, String account, String password,
			String imsi, String imei) {
		return post(url, form("account", account, "password", password, "imsi", imsi,
				"imei", imei));
	}

	/** 设备关联的电梯注册号 */
	public static String getRigNumByDeviceId(String url, String deviceId) {
		return post(url, form("deviceId", deviceId));
	}

	/** 按注册号查询电梯信息 */
	public static String getLiftInfoByRigNum(String url, String regNum) {
		return post(url, form("regNum", regNum));
	}

	/** 上传消息/报警的阅读记录 */
	public static String uploadTcNote(String url, String userId, String pid, String type) {
		return post(url, form("userId", userId, "pid", pid, "type", type));
	}

	public static String modifyPassword(String url, String account, String oldpassword,
			String newpassword) {
		return post(url, form("account", account, "oldpassword", oldpassword,
				"newpassword", newpassword));
	}

	/** 应用的最新版本 */
	public static String queryApkCode(String url, String apkname, String version) {
		return post(url, form("apkname", apkname, "version", version));
	}

	/** 评价已读回执 */
	public static String ReceiptEvalute(String url, String userId, String pid) {
		// Sends the same userId and pid pair as uploadTcNote, but without a type.
		return post(url, form("userId", userId, "pid", pid));
	}
}
