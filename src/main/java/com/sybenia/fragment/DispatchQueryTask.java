/*
 * Fetches the user's dispatch orders in the background behind a spinner dialog, then refills the
 * caller's list and reports through a toast and DispatchCallBack. onPreExecute builds the URL and
 * copies the caller's list into fetched. doInBackground downloads and parses into fetched only,
 * and onPostExecute copies fetched back unless the download failed. The parsed list is also cached
 * in the androidpn_client preferences together with the user name.
 */
package com.sybenia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sybenia.entity.DispatchItem;
import com.sybenia.util.MyHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DispatchQueryTask extends AsyncTask<String, Void, String> {
	private String ip;
	private String port;
	private String baseUrl;
	private String username;
	private Context context;
	private ProgressDialog progressDialog;
	private SharedPreferences pushsharedPrefs;

	/**
	 * Optional; when it is unset, onPostExecute skips the callback.
	 */
	public void setDispatchCallBack(DispatchCallBack callBack) {
		this.callBack = callBack;
	}

	private List<DispatchItem> list;
	/**
	 * Working copy filled off the UI thread, so the caller's list changes only in onPostExecute.
	 */
	private List<DispatchItem> fetched;
	private DispatchCallBack callBack;

	public DispatchQueryTask(Context context, String ip, String port,
			List<DispatchItem> list, String username) {
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.list = list;
		this.username = username;
		pushsharedPrefs = context.getSharedPreferences(
				"androidpn_client",
				Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请耐心等候。。。");
		progressDialog.setTitle("温馨提示，正在获取");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back cancels the task, so onPostExecute and the callback do not run; returning
				// false lets the dialog handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				return false;
			}
		});

	}

	@Override
	protected String doInBackground(String... params) {
		// Result codes for onPostExecute: "0" no response, "2" parsed to an empty list, "1"
		// otherwise.
		String result = MyHttpUtil.getDispathTask(baseUrl, username);
		if (result != null) {
			covertJsonToList(fetched, result, username);
			if (fetched.size() == 0) {
				return "2";
			}
			return "1";
		} else {
			return "0";
		}

	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			if (progressDialog.isShowing() == false) {
				progressDialog.show();
			}
		}
		// Both fields are set here, before doInBackground reads them.
		fetched = new ArrayList<DispatchItem>(list);
		baseUrl = "http://" + ip + ":" + port
				+ "/twoCodemobileweb/sjba/queryTaskListMobile.do?";
	}

	@Override
	protected void onPostExecute(String result) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		// Only "0" keeps the old orders; with "2" fetched is empty, so the list is emptied.
		if (!"0".equals(result)) {
			list.clear();
			list.addAll(fetched);
		}
		if ("1".equals(result)) {
			Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
		} else if ("2".equals(result)) {
			Toast.makeText(context, "运维公司未分配任务", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "获取失败,请检查网路连接", Toast.LENGTH_SHORT).show();
		}
		// Runs after the refill so the receiver redraws with the new contents.
		if (callBack != null) {
			callBack.call();
		}
	}

	private void covertJsonToList(List<DispatchItem> list, String result,
			String username) {
		if (result != null) {
			try {
				JSONArray taskJson = new JSONArray(result.toString());
				if (taskJson != null) {
					// Cleared only once the body has parsed as an array, so a malformed body
					// leaves fetched as the copy of the old list.
					list.clear();
					for (int i = 0; i < taskJson.length(); i++) {
						DispatchItem item = new DispatchItem();
						item.setCodeId(taskJson.getJSONObject(i).getString(
								"registNumber"));
						item.setTaskType(taskJson.getJSONObject(i).getString(
								"ywtype"));
						item.setTaskTime(taskJson.getJSONObject(i).getString(
								"distributetime"));
						item.setTaskState(taskJson.getJSONObject(i).getString(
								"state"));
						item.setTaskParam(taskJson.getJSONObject(i).getString(
								"parameter"));
						item.setTaskRemark(taskJson.getJSONObject(i).getString(
								"remarks"));
						// The useNumber value is appended to the address after a space, so the
						// details view shows both.
						item.setAddress(taskJson.getJSONObject(i).getString(
								"address")
								+ " "
								+ taskJson.getJSONObject(i).getString(
										"useNumber"));
						item.setEleType(taskJson.getJSONObject(i).getString(
								"eleType"));
						item.setYwTime(taskJson.getJSONObject(i).getString(
								"ywTime"));
						list.add(item);
					}

					// Ascending by ywTime string, the opposite order to the sort in
					// DispatchOrdersFragment_pull.
					Collections.sort(list, new Comparator<DispatchItem>() {

						@Override
						public int compare(DispatchItem lhs, DispatchItem rhs) {
							return lhs.getYwTime().compareTo(rhs.getYwTime());
						}
					});
					// Two separate commits; an IOException from ItemList2String leaves
					// dispatchUser updated but dispatchlist unchanged.
					try {
						pushsharedPrefs.edit()
								.putString("dispatchUser", username).commit();
						pushsharedPrefs.edit()
								.putString("dispatchlist",
										DispatchItem.ItemList2String(list))
								.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
