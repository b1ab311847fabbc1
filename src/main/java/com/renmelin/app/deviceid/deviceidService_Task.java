/*
 * Fetches the device list for an account in the background and shows it in deviceIdActivity's list
 * view. onPreExecute builds the request URL from the stored LocalAddress and shows a spinner that
 * cannot be cancelled. doInBackground posts the account as a form field, parses the JSON array
 * stored under the account name into maps with the keys ItemText, ItemTitle, Item_workMode and
 * Item_onlineText, and caches them as "mapList". onPostExecute dismisses the spinner, then shows
 * either an error dialog or a ListviewAdapter over the list. The task has to be started through
 * execute so that GET_DEVICEID_URL and mWaitDialog are set before they are used.
 */
package com.renmelin.app.deviceid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.utility.PrefSaver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class deviceidService_Task extends AsyncTask<String, Void, Boolean> {
	private Context mContext;
	private ProgressDialog mWaitDialog;
	private deviceIdActivity deviceIdAct;

	private String GET_DEVICEID_URL;
	private String DNS_URL;
	
	/**
	 * Filled on the background thread and read in onPostExecute, which the task framework runs
	 * only after doInBackground returns.
	 */
	private List<Map<String, String>> list;

	public deviceidService_Task(Context context, deviceIdActivity deviceIdAct) {
		this.mContext = context;
		this.deviceIdAct = deviceIdAct;
	}

	private AlertDialog createInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("从服务器获取数据失败").setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						dialog.cancel();
					}
				});

		return builder.create();
	}
	
	@Override
	protected Boolean doInBackground(String... datas) {
		Log.i("Debug", "in doInBackground...");
		// Becomes true only after a full parse or when a cached list exists.
		Boolean retVal = false;
		
		// datas[0] is the account; it is sent as the form field and also used as the JSON key of
		// the device array.
		Log.i("用户名", datas[0]);
		
		list = new ArrayList<Map<String, String>>();
		
		PrefSaver prefSaver = new PrefSaver(mContext);
		
		//建立HTTP Post连线
        StringBuilder result = new StringBuilder();
        // Connect and read timeouts are 15000 ms each, so a dead server blocks for at least 15
        // seconds before falling back.
        HttpClient httpclient = new DefaultHttpClient();
        //请求超时
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
        //读取超时
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
        // Set in onPreExecute; running doInBackground without it leaves this null.
        HttpPost httppost = new HttpPost(GET_DEVICEID_URL);
        
        List<NameValuePair> formparams = new ArrayList<NameValuePair>(); 
        formparams.add(new BasicNameValuePair("account",datas[0])); 
        
        try {
	        //发出HTTP request
	        UrlEncodedFormEntity uefEntity;  
			uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httppost.setEntity(uefEntity); 
			
	        //取得HTTP response
	        HttpResponse response;
			
				response = httpclient.execute(httppost);
			
	        StatusLine sl = response.getStatusLine();
	        //若状态码为200 ok
	        if(sl.getStatusCode() == 200) {
	    		
				// 取出响应字符串
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
	
				BufferedReader reader;
	
				reader = new BufferedReader(new InputStreamReader(content));
	
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				reader.close();
	
				// JSON格式数据解析
				Log.i("result.toString()", "result : "+result.toString());
				JSONObject jsonObject = new JSONObject(result.toString());
				
				// Expected shape for account "a":
				// {"a":[{"device_id":...,"fix_Addr":...,"work_Mode_ID":...,"on_line":...}]}; a
				// missing key throws a JSONException, which the catch below absorbs.
				JSONArray deviceidjson = jsonObject.getJSONArray(datas[0]);
				
				Log.i("deviceidjson", deviceidjson.toString());
				
				for (int i = 0; i < deviceidjson.length(); i++) { 
					Map<String, String> map = new HashMap<String, String>();

					//device_id
					String ItemText = deviceidjson.getJSONObject(i).getString(
							"device_id");
					map.put("ItemText", ItemText);
					Log.i("设备号信息", deviceidjson.getJSONObject(i).getString(
							"device_id"));

					// fix_Addr
					String ItemTitle = deviceidjson.getJSONObject(i).getString(
							"fix_Addr");
					map.put("ItemTitle", ItemTitle);
					//work_Mode_ID
					String Item_workMode = deviceidjson.getJSONObject(i).getString(
							"work_Mode_ID");
					map.put("Item_workMode", Item_workMode);
					Log.i("设备类型信息", Item_workMode);
					Log.i("设备地址信息", deviceidjson.getJSONObject(i).getString(
							"fix_Addr"));

					// on_line
					String Item_onlineText = deviceidjson.getJSONObject(i).getString(
							"on_line");
					
					// Any value containing the digit 1 counts as online, so "1" and "10" both show
					// online and "0" shows offline.
					if (Item_onlineText.contains("1")) {
						map.put("Item_onlineText", "在线");
						Log.i("设备在线信息", deviceidjson.getJSONObject(i).getString(
								"on_line"));
					} else {
						map.put("Item_onlineText", "离线");
					}
					list.add(map);
				}
				
				// The cache is overwritten only after every entry has parsed, so a failed fetch
				// leaves the previous list intact.
				prefSaver.write("mapList", PrefSaver.MapList2String(list), "String");
				retVal =true;
			}

        } catch (Exception e) {
			// Network, status and parse failures all end here, leaving retVal false unless the
			// cache below is non-empty.
			e.printStackTrace();
		}finally{
			// Releases the client's connections whether or not the request worked.
			httpclient.getConnectionManager().shutdown();
			// fall back to the last cached device list
			String listStr = (String)prefSaver.read("mapList", "String");
			// This runs on success too, so after a successful fetch the list just cached is
			// decoded again and replaces the parsed one.
			if(!"".equals(listStr)){
				retVal = true;
				list = PrefSaver.String2MapList(listStr);
			}
		}
        
		return retVal;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Created in onPreExecute, so this relies on the task having started normally through
		// execute.
		mWaitDialog.dismiss();
		
		Log.e("dev",result.toString());
		
		if ( !result ) {
			createInfoDialog().show();
		}
		else
		{
			// Shares the same list object with the activity, so later edits on either side are
			// seen by both.
			deviceIdAct.mylist = list;
			
			// Keys and view IDs are parallel arrays; "wifi_set" has no map entry and serves only
			// as a click target in the adapter.
			ListviewAdapter myadapter = new ListviewAdapter(deviceIdAct, list, 
					R.layout.device_item,
					new String[] {"ItemTitle", "ItemText", "Item_onlineText", "wifi_set"}, 
					new int[] { R.id.ItemTitle, R.id.ItemText, R.id.Item_onlineText, 
							R.id.wifi_set });
					deviceIdAct.listview.setAdapter(myadapter);
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {		
		LocalAddress local = AppLocalData.getLocalAddress(mContext);
		// Server and port come from LocalAddress each time the task starts, so a changed address
		// takes effect on the next run.
		GET_DEVICEID_URL = "http://" + local.getDeviceServer() + ":" + local.getDevicePort() + "/czbamobileweb/sjba/findDevIdStrByAccoutMobile.do";
		 
		Log.i("GET_DEVICEID_URL", GET_DEVICEID_URL);
		
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setMessage("正在初始化数据...");
		mWaitDialog.setIndeterminate(true);
		mWaitDialog.setTitle("");
		// The spinner cannot be dismissed by the user and stays until onPostExecute runs, up to
		// the two network timeouts.
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();

		super.onPreExecute();
	}
}
