/*
 * Shows a grid of alarm images for one event. It builds one download URL per picture from the
 * stored server address, the session device id and the trimmed "time" extra, and hands the list to
 * ImageAdapter. Tapping a cell opens zoomActivity and passes that cell's item as a string.
 */
package com.renmelin.app.devicemanage.operatemaintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;
import com.renmelin.app.utility.SessionHelper;

import java.util.ArrayList;

public class operatemaintenance_BrowserActivity extends Activity {
	private TextView alarmImageTitle;
	private TextView alarm_image_addr;
	private static String URL = "" ;
	private static String DNS_URL = "";

	private ArrayList<String> urls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_image_browser);
	
		//服务器地址初始化  start
		LocalAddress mAddress=AppLocalData.getLocalAddress(this);
		// URL is static, so every instance shares it; each onCreate rebuilds it from the stored
		// host and port.
		URL  ="http://"+mAddress.getDeviceServer()+":"+mAddress.getDevicePort()+"/czbamobileweb/servlet/alarmImage.jpg" ;// 图片下载服务器地址
		//服务器地址初始化 end。。
        
		alarmImageTitle=(TextView)findViewById(R.id.alarm_image_title);
		alarm_image_addr=(TextView)findViewById(R.id.alarm_image_addr);
		alarm_image_addr.setVisibility(View.GONE);
		Intent intent = getIntent();
		String did=intent.getStringExtra("did");
		String time=intent.getStringExtra("time");
		// Drops the last two characters of the time extra, so a ten-character value becomes eight.
		// The time must have at least two characters. The trimmed value is used both as the title
		// and as the time query parameter.
		time=time.substring(0, time.length()-2);
		alarmImageTitle.setText(time);
		int picNum=intent.getIntExtra("picNum", 0);
		Log.i("TAG", "did: "+did+", time: "+time+", picNum: "+picNum);
			// A count of zero or less only shows a toast. The loop below then adds nothing, and
			// the grid stays empty.
			if (picNum <= 0) {
				Toast.makeText(this, "没有图片!",
						Toast.LENGTH_SHORT).show();
			}		
			
			urls = new ArrayList<String>();
			// seq counts from 1 to picNum, so picNum 3 gives three URLs ending in seq=1, seq=2 and
			// seq=3. The device id comes from SessionHelper; the did extra is only logged.
			for (int i = 1; i <= picNum; i++) {
				String path = URL + "?did=" + SessionHelper.getDeviceId() +"&time=" + time + "&seq=" + i;
				Log.d("TAG", path);
				urls.add(path);
			}      
			
			GridView gridview = (GridView) findViewById(R.id.gridview);
					// The adapter gets the URL list, and the click handler casts each item back to
					// String.
					gridview.setAdapter(new ImageAdapter(urls, gridview));
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id)
						{
							Toast.makeText(operatemaintenance_BrowserActivity.this, ""+position, Toast.LENGTH_SHORT).show();
							final Intent intent=new Intent();
							Log.d("debug",((String)parent.getItemAtPosition(position)));
							// The zoom screen receives the cached image file of the tapped cell
							// under the "path" key.
							intent.putExtra("path", (String)parent.getItemAtPosition(position));
							intent.setClass(operatemaintenance_BrowserActivity.this,zoomActivity.class);
							startActivity(intent);
						}
					});			
	}
}
