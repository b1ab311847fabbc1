/*
 * Shows the app's version information and can trigger an online update. When the "version" extra
 * is "main3", it swaps in that variant's title, project and content strings. The update button
 * starts CheckUpdateAsyncTask with the label server host and port from AppLocalData and the
 * version number read through Config_URL. The back button closes the screen.
 */
package com.renmelin.app.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.widget.MyTextView;
import com.renmelin.app.CheckUpdateAsyncTask;

public class VerInfoActivity extends Activity {
	private Button back,update;
	private TextView title,project;
	private MyTextView content;
	private LocalAddress address;//用来保存更新什么参数的，例如ip and port
	private String version;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verinfo);
		back=(Button)findViewById(R.id.back);
		update=(Button)findViewById(R.id.update);
		title=(TextView)findViewById(R.id.title);
		content=(MyTextView)findViewById(R.id.content);
		project=(TextView)findViewById(R.id.project);
		
		//得到传过来的值
		version=getIntent().getStringExtra("version");
		// The constant-first comparison means a missing extra simply keeps the layout's default
		// texts.
		if("main3".equals(version)){
			title.setText(R.string.main3_title);
			project.setText(R.string.main3_project);
			content.setText(R.string.main3_content);
		}
		
		back.setOnClickListener(listener2);
		update.setOnClickListener(listener1);
		// The address is read once per creation, so later edits made in ServersSetActivity only
		// apply after this screen is recreated.
		address=AppLocalData.getLocalAddress(this);//获取本地更新的ip,port
		// From here on, the field holds the version property, not the intent extra, and that
		// property is what the update task receives.
		version=Config_URL.getVersionConfigProperties().getProperty("version");//获取本地的版本号
		
	}
	
	// 单击事件
	private View.OnClickListener listener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 //在线更新程序
			 CheckUpdateAsyncTask task=new CheckUpdateAsyncTask(VerInfoActivity.this, address.getLabelServer(), address.getLabelPort(), version, true);
			 task.execute();
		}
	};
	// 单击事件 
	private View.OnClickListener listener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
