/*
 * Fetches an account's permission set from the device server and caches it in the androidpn_client
 * preferences. onPreExecute builds the endpoint URL on the UI thread from the stored local
 * address. doInBackground posts the account, which must be the first execute argument, and parses
 * the JSON reply into the string fields. onPostExecute reads those fields only when the parse
 * succeeded, and saves them unless all eight flags are "0".
 */
package com.renmelin.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthorityTask extends AsyncTask<String, Void, Boolean> {
	
	private String DNS_URL;
	private String GET_AUTHORITY_URL;
	private Context mContext;
	/**
	 * Set from the JSON reply in doInBackground and read later in onPostExecute and
	 * writeAuthority.
	 */
	String rAlarm;
	String rAlarmFlag;
	String account;
	String rMonitor;
	String rMonitorFlag;
	String rReport;
	String rReportFlag;
	String rManage;
	String rManageFlag;
	String rControl;
	String rControlFlag;
	String eleMainten;
	String eleMaintenFlag;
	String remotecon;
	String remoteconFlag;
	String threedscanning;
	String threedscanningFlag;

	public GetAuthorityTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {

		LocalAddress localAddr = AppLocalData.getLocalAddress(mContext);
		DNS_URL = new StringBuilder().append(localAddr.getDeviceServer()).append(":").append(localAddr.getDevicePort()).toString();
		GET_AUTHORITY_URL = new StringBuilder().append("http://")
				.append(DNS_URL).append("/czbamobileweb/sjba/autListByAccountMobile.do").toString();
		Log.e("auth", GET_AUTHORITY_URL);
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Log.e("auth", "in doInBackground...");
		// params[0] must exist; it is the account sent as the form field "account".
		Log.e("auth", params[0]);
		boolean retVal = false;
		String accountString = params[0];
		StringBuilder output = new StringBuilder();
		HttpResponse response = null;
		HttpEntity entity = null;
		HttpClient httpclient = new DefaultHttpClient();
		// Only the connection timeout is set here: 5000 ms to connect.
		httpclient.getParams().setParameter("http.connection.timeout",
				5000);
		HttpPost httppost = new HttpPost(GET_AUTHORITY_URL);
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("account", accountString));

		try {
			UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params2,
					"UTF-8");
			httppost.setEntity(uefEntity);
			Log.e("auth", httppost.getURI().toURL().toString());
			response = httpclient.execute(httppost);
			Log.e("auth", "返回200之前");
			// Any status other than 200 leaves retVal false, so nothing is saved.
			if (response.getStatusLine().getStatusCode() == 200) {
				entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String strLineString;
				// Lines are joined without separators, which JSON parsing tolerates.
				while ((strLineString = bufferedReader.readLine()) != null) {
					output.append(strLineString);
					Log.e("auth", output.toString());
				}
				bufferedReader.close();
				Log.e("auth", output.toString());
				JSONObject jsonObject = new JSONObject(output.toString());
				Log.e("auth", "jsonObject:" + jsonObject.toString());
				// getString throws JSONException when any key is absent, so all seventeen keys
				// must be present for retVal to become true.
				account = jsonObject.getString("account");
				rAlarm = jsonObject.getString("rAlarm");
				rAlarmFlag = jsonObject.getString("rAlarmFlag");
				rMonitor = jsonObject.getString("rMonitor");
				rMonitorFlag = jsonObject.getString("rMonitorFlag");
				rReport = jsonObject.getString("rReport");
				rReportFlag = jsonObject.getString("rReportFlag");
				rManage = jsonObject.getString("rManage");
				rManageFlag = jsonObject.getString("rManageFlag");
				rControl = jsonObject.getString("rControl");
				rControlFlag = jsonObject.getString("rControlFlag");
				eleMainten = jsonObject.getString("eleMainten");
				eleMaintenFlag = jsonObject.getString("eleMaintenFlag");
				remotecon = jsonObject.getString("remotecon");
				remoteconFlag = jsonObject.getString("remoteconFlag");
				threedscanning = jsonObject.getString("threedscanning");
				threedscanningFlag = jsonObject.getString("threedscanningFlag");
				Log.e("auth", "account:" + account);
				Log.e("auth", "rAlarm:" + rAlarm);
				Log.e("auth", "rAlarmFlag:" + rAlarmFlag);
				Log.e("auth", "rMonitorFlag:" + rMonitorFlag);
				Log.e("auth", "rReportFlag:" + rReportFlag);
				Log.e("auth", "rReport:" + rReport);
				Log.e("auth", "rManage:" + rManage);
				Log.e("auth", "rManageFlag:" + rManageFlag);
				Log.e("auth", "rControl:" + rControl);
				Log.e("auth", "rControlFlag:" + rControlFlag);
				Log.e("auth", "eleMainten:" + eleMainten);
				Log.e("auth", "eleMaintenFlag:" + eleMaintenFlag);
				Log.e("auth", "remotecon:" + remotecon);
				Log.e("auth", "remoteconFlag:" + remoteconFlag);
				Log.e("auth", "threedscanning:" + threedscanning);
				Log.e("auth", "threedscanningFlag:" + threedscanningFlag);
				retVal = true;
			}
		} catch (UnsupportedEncodingException e) {
			// network and encoding errors are ignored; the task reports failure
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are released even after an
			// exception.
			httpclient.getConnectionManager().shutdown();
		}
		return retVal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			// When all eight flags are "0", the reply is dropped and any permissions saved earlier
			// stay as they were; one non-"0" flag is enough to overwrite them all.
			if(rAlarmFlag.equals("0")&&rMonitorFlag.equals("0")&&rReportFlag.equals("0")&&rManageFlag.equals("0")&&
					rControlFlag.equals("0")&&eleMaintenFlag.equals("0")&&remoteconFlag.equals("0")&&threedscanningFlag.equals("0")){
				Log.e("auth", "不更新");
			}else{
			Log.e("auth", "保存开始");
			writeAuthority();
			Log.e("auth", "保存后");}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public void writeAuthority() {
		// Same file name as Constant.SHARED_PREFERENCE_NAME.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"androidpn_client", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		Log.e("auth", "保存中");
		editor.putString("account",account);
		editor.putString("rAlarm",    rAlarm);
		editor.putString("rAlarmFlag",    rAlarmFlag);
		editor.putString("rMonitor",    rMonitor);
		editor.putString("rMonitorFlag",   rMonitorFlag );
		editor.putString("rReport",   rReport);
		editor.putString("rReportFlag",   rReportFlag);
		editor.putString("rManage",   rManage   );
		editor.putString("rManageFlag",   rManageFlag);
		editor.putString("rControl",      rControl);
		editor.putString("rControlFlag",      rControlFlag);
		editor.putString("eleMainten",    eleMainten);
		editor.putString("eleMaintenFlag",   eleMaintenFlag );
		editor.putString("remotecon",     remotecon);
		editor.putString("remoteconFlag",     remoteconFlag);
		editor.putString("threedscanning",threedscanning);
		editor.putString("threedscanningFlag",threedscanningFlag);
		// Each save also marks the user as logged in.
		editor.putBoolean("login", true);
		// commit writes synchronously, and this runs on the UI thread when called from
		// onPostExecute.
		editor.commit();
		Log.e("auth", sharedPreferences.getString("account", "用户未保存"));
		Log.e("auth", sharedPreferences.getString("rReportFlag", "权限不存在"));
		Log.e("auth", "保存完毕");
	}
}
