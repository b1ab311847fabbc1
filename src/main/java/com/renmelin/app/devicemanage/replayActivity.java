/*
 * Lists the entry points for image replay of the current device: a root-directory row always, and
 * a search row when the starting intent sets the "remote" extra. Choosing the root row opens the
 * local file browser. Choosing search reads the device's saved online flag, initialises the
 * application's device connection with it, warns once about mobile data, then opens a search popup
 * over that connection. The on-screen back button closes that connection only for remote sessions,
 * while the back key closes it whenever one exists, and both finish the activity.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppContext;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicecom.NetManager;
import com.renmelin.app.devicemanage.imagereplay.LocalRootFileAccessActivity;
import com.renmelin.app.utility.FileManager;
import com.renmelin.app.utility.PrefSaver;
import com.renmelin.app.utility.SysApplication;
import com.renmelin.app.widget.popwindow.SearchPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class replayActivity extends Activity{
	private ImageButton back;
	private String device_curid=deviceIdActivity.device_nowid;
	private Boolean net_on;
	private NetManager netM;
	/**
	 * Makes the mobile-data toast appear at most once per activity instance; init_Data sets it to
	 * false.
	 */
	private Boolean netM_show;
	private boolean remote;
	private TextView title;
	/**
	 * Each row is a map with a single "filename" key, which the SimpleAdapter binds and the click
	 * handler compares against the row labels.
	 */
	private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.imagereplay);
		FileManager.createRootFile();
		// Must run before the adapter is built, because it fills mData and creates netM, which the
		// search click relies on.
		init_Data();
		title=(TextView) this.findViewById(R.id.imagereplaytextView);
		title.setText(deviceIdActivity.titleString);
		ListView lv=(ListView) findViewById(R.id.imagereplaylistView);
		back = (ImageButton) findViewById(R.id.back);
		SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.file_item, new String[]{"filename"}, new int[]{R.id.filename});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String filename=mData.get(position).get("filename").toString();
				if(filename.equals("搜索")){
					//读取在线状态
					PrefSaver prefSaver=new PrefSaver(replayActivity.this);
					// The online flag is stored per device under the device id plus "_net_on",
					// e.g. "A1_net_on" for device A1.
					net_on = (Boolean) prefSaver.read(device_curid+"_net_on", "Boolean");
					((AppContext)replayActivity.this.getApplication()).initDeviceCom(net_on,device_curid);
					// netM was created in init_Data during onCreate, so it exists by the time a
					// row can be clicked.
					if(netM.isMobileState()&&(!netM_show)){
						netM_show=true;
						Toast.makeText(replayActivity.this, "温馨提示，数据流量已打开",Toast.LENGTH_SHORT).show();
					}
				SearchPopupWindow.start(replayActivity.this, findViewById(R.id.main),((AppContext) replayActivity.this.getApplication()).devicecom,device_curid,net_on);
				}else if(filename.equals("根目录")){
					Intent intent=new Intent();
					intent.setClass(replayActivity.this, LocalRootFileAccessActivity.class);
					startActivity(intent);
				}
			}
			
        });	
		back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
    			if(remote&&(((AppContext)getApplication()).devicecom!=null)){
    				((AppContext)getApplication()).devicecom.close();
    			}
        		finish();		
        	}
        });
		super.onCreate(savedInstanceState);
	}
	private void init_Data() {
		// remote defaults to false when the extra is missing, which leaves only the root row and
		// makes the back button skip closing the connection.
		remote=getIntent().getBooleanExtra("remote", false);
		Map<String,Object> map_root = new HashMap<String,Object>(); 
		map_root.put("filename", "根目录");
		mData.add(map_root);
		if (remote){
			Map<String,Object> map_remote = new HashMap<String,Object>(); 
			map_remote.put("filename", "搜索");
			mData.add(map_remote);
		}
		netM = new NetManager(replayActivity.this);
		netM_show=false;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(((AppContext)getApplication()).devicecom!=null)) {
			((AppContext) getApplication()).devicecom.close();
			finish();	
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	    	
	}

}
