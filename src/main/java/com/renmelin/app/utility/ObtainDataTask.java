/*
 * The constructor fixes the URL and method. setmWaitMessage must be called before execute, because
 * onPreExecute reads the message when it builds the dialog. The request parameters arrive as the
 * NameValuePair varargs of execute. doInBackground returns the body text or null. onPostExecute,
 * on the UI thread, either hands the body to the listener or shows a toast.
 */
package com.renmelin.app.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 向服务器请求列表数据：method为"GET"时参数拼在地址后，否则以表单POST；等待时显示进度框。
 * 取到非空的返回内容才交给DataPreparedListener，失败时只提示。
 */
public class ObtainDataTask extends AsyncTask<NameValuePair, Void, String> {

	public interface DataPreparedListener {
		void onDataPrepared(String data);
	}

	private Context mContext;
	private DataPreparedListener mListener;
	private String mUrl;
	private String mMethod;
	private String mWaitMessage = "正在获取数据...";
	private ProgressDialog mWaitDialog;

	public ObtainDataTask(Context context, DataPreparedListener listener,
			String url, String method) {
		this.mContext = context;
		this.mListener = listener;
		this.mUrl = url;
		this.mMethod = method;
	}

	public void setmWaitMessage(String waitMessage) {
		this.mWaitMessage = waitMessage;
	}

	@Override
	protected void onPreExecute() {
		mWaitDialog = new ProgressDialog(mContext);
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setMessage(mWaitMessage);
		mWaitDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so the user waits until the request ends or a timeout
		// hits.
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();
	}

	@Override
	protected String doInBackground(NameValuePair... params) {
		List<NameValuePair> pairs = Arrays.asList(params);
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		// Connect and read each time out after 10 s; a timeout is an IOException and ends in the
		// failure toast.
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		try {
			HttpUriRequest request;
			if ("GET".equalsIgnoreCase(mMethod)) {
				String query = URLEncodedUtils.format(pairs, "UTF-8");
				// Adds "?" or "&" depending on whether the URL already has a query. With a=1,
				// "list.php" becomes "list.php?a=1" and "list.php?x=2" becomes "list.php?x=2&a=1".
				request = new HttpGet(mUrl + (mUrl.indexOf('?') < 0 ? "?" : "&") + query);
			} else {
				HttpPost post = new HttpPost(mUrl);
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				request = post;
			}
			Log.d("ObtainDataTask", request.getURI().toString());
			HttpResponse response = client.execute(request);
			// A non-200 status or a missing entity falls through to the log line and the null
			// return.
			if (response.getStatusLine().getStatusCode() == 200
					&& response.getEntity() != null) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
			Log.d("ObtainDataTask", "result: " + response.getStatusLine().toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of the body.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		// An empty body counts as failure, just like null.
		if (result != null && !result.equals("")) {
			mListener.onDataPrepared(result);
		} else {
			Toast.makeText(mContext, "从服务器获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}
}
