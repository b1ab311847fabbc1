/*
 * Posts one location fix to the server in the background. onPreExecute runs before doInBackground
 * and builds the upload URL from the stored label server and port. doInBackground sends uid,
 * longitude and latitude as a UTF-8 form and returns true only on HTTP 200. The result goes no
 * further than the base onPostExecute.
 */
package com.sybenia.appliction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sybenia.entity.LocalAddress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class GpsUpload_Task extends AsyncTask<String, Void, Boolean> {
	
	/**
	 * Null until onPreExecute sets it, so it must not be read any earlier.
	 */
	private String GPS_UPLOAD_URL;
	
    private Context mContext;

    public GpsUpload_Task(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        boolean retVal = false;
        HttpClient httpclient = new DefaultHttpClient();
        // The 5000 ms limit applies to opening the connection.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        HttpPost httppost = new HttpPost(GPS_UPLOAD_URL);
        
        Log.e("GPS_UPLOAD_URL", GPS_UPLOAD_URL);
  
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();    

        
        //uid longitude latitude
        formparams.add(new BasicNameValuePair("uid", params[0]));
        // By the caller's argument order, map_X carries longitude and map_Y carries latitude.
        formparams.add(new BasicNameValuePair("map_X", params[1]));
        formparams.add(new BasicNameValuePair("map_Y", params[2]));
        
        Log.e("GpsUpload_Task", params[1]+" "+params[2]);
        try
        {  
            UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");  
            httppost.setEntity(uefEntity);  
            HttpResponse response = httpclient.execute(httppost); 
            // Any other status leaves retVal false; for example, 201 or 302 reports failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
                retVal = true;
        }catch (Exception e) {
            retVal = false;
            e.printStackTrace();
        }
        finally {
                // Runs on both success and failure, so the client's connections are always
                // released.
                httpclient.getConnectionManager().shutdown();
        }
        return retVal;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) 
    {  
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() 
    {
    	
        //从mContext中获取服务器地址
        LocalAddress address=AppLocalData.getLocalAddress(mContext);
        //还要包括端口---ip port
        GPS_UPLOAD_URL="http://"+address.getLabelServer()+":"+address.getLabelPort()+"/twoCodemobileweb/sjba/uploadTcGpsMobile.do";
        super.onPreExecute();
    }

}
