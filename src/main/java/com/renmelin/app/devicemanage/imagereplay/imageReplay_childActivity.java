/*
 * Shows the images of one device folder in a grid and opens zoomActivity on a tap. The folder
 * comes from the filename extra, and the device comes from deviceIdActivity.device_nowid. The
 * paths are kept in the static imagePaths and the tapped index in the static curposition, while
 * the zoom intent carries no extras.
 */
package com.renmelin.app.devicemanage.imagereplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.pelvitra.app.R;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.ImageAndText;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.ImageAndTextListAdapter;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;

import java.util.ArrayList;
import java.util.List;

public class imageReplay_childActivity extends Activity {
	public static List<String> imagePaths = null;
	/**
	 * Read when the activity object is built, so later changes to device_nowid do not affect this
	 * instance.
	 */
	private String deviceid = deviceIdActivity.device_nowid;
	private ImageButton back;
	public static int curposition=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The activity must be started with extras; getExtras returns null otherwise and this line
		// throws.
		String filename = extras.getString("filename");
		imagePaths = SDcardImageService.getImagesFromSD(filename, deviceid);
		setContentView(R.layout.imagereplay_child);
		GridView gridView = (GridView) findViewById(R.id.picgridview);
		back = (ImageButton) findViewById(R.id.back);
        List<ImageAndText> list = new ArrayList<ImageAndText>();
     
		String[] a=new String[imagePaths.size()];
		for (int i = 0; i < imagePaths.size(); i++) {
			// Each path gets a /mnt prefix. getImagesFromSD keeps only paths of 56 or more
			// characters, so these strings are at least 60 long and substring(39) stays in range.
			a[i] = (new StringBuilder("/mnt")).append(imagePaths.get(i).toString())
					.toString();
			Log.e("\u9365\u5267\u5896\u74ba\ue21a\u7dde", a[i]);
			Log.e("\u9365\u5267\u5896\u935a\u5d87\u041e", a[i].substring(39));
	
		}
		for (int i = 0; i < imagePaths.size(); i++) {
			list.add(new ImageAndText(a[i], a[i].substring(39)));
		}
		 
		 gridView.setAdapter(new ImageAndTextListAdapter(imageReplay_childActivity.this, list,gridView));   
		//图片列表的监听 
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				curposition=position;
		
				Intent newintent=new Intent();
				newintent.setClass(imageReplay_childActivity.this, zoomActivity.class);
				startActivity(newintent);			
			}
		});
	
		
		//返回列表的监听
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		
	}
}
