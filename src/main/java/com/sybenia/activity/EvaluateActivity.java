/*
 * Rating screen for one code: onCreate builds upload and download URLs from the locally stored
 * label server and port, and reads the code id from the launching intent. Submit and history each
 * run a network call on a new thread, which reports a result code to the handler; the handler
 * updates the UI on the main thread. Downloaded remarks build up in allMessages, and show_msg
 * decides whether a reload shows a toast.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 质量评价聊天界面
 */
public class EvaluateActivity extends Activity {
	// 申明控件
	private Button historyButton;
	private Button sumbitButton;
	private Button backButton;
	private RadioGroup rankGroup;
	private RadioButton goodRadioButton;
	private RadioButton normalRadioButton;
	private RadioButton badRadioButton;
	private TextView histotyMessages;
	private EditText messageEditText;

	private String codeId;
	private String rankLevel;
	private String messages;

	private String uploadUrl="";
	private String downloadUrl="";

	private String remarkLevel;
	private String remarkInfo;
	private String remarkDate;
	private boolean show_msg=true;
	private String allMessages="";
	
	/**
	 * Built during field setup, so it handles messages on the main thread. Codes: 0 submit
	 * rejected, 1 submit accepted, 2 history ready, 3 no history, 4 exception.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
				case 0:
					Toast.makeText(EvaluateActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
					sumbitButton.setEnabled(false);
					// After a successful submit the history reloads without the success toast;
					// case 2 sets the flag back to true.
					show_msg=false;
					downloadMessages();
					break;
				case 2:
					histotyMessages.setText(allMessages);
					if(show_msg)
						Toast.makeText(EvaluateActivity.this, "获取成功", Toast.LENGTH_SHORT).show();
					else
						show_msg=true;
					// Clearing lets the next download build its text from scratch.
					allMessages = "";
					break;
				case 3:					
					Toast.makeText(EvaluateActivity.this, "获取失败，该设备可能还没有评价信息，快来第一个评价吧", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(EvaluateActivity.this, "网络访问异常，请检查网络连接设置", Toast.LENGTH_SHORT).show();
					break;					
			}
			super.handleMessage(msg);
		}
	};

	// 申明控件点击事件监听器，进行判断的地方
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back: // 点击返回界面
				EvaluateActivity.this.finish();
				break;
			case R.id.submit: // 点击提交评价信息
				uploadMessages();
				break;
			case R.id.history: // 点击获取历史评价信息
				downloadMessages();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.evaluate_activity);
		LocalAddress address=AppLocalData.getLocalAddress(this); 
		uploadUrl="http://"+address.getLabelServer()+":"+address.getLabelPort()+"/twoCodemobileweb/sjba/remarkAddMobile2.do?";
		downloadUrl="http://"+address.getLabelServer()+":"+address.getLabelPort()+"/twoCodemobileweb/sjba/remarkListMobile.do?";
		

		// 获取控件
		historyButton = (Button) this.findViewById(R.id.history);
		sumbitButton = (Button) this.findViewById(R.id.submit);
		backButton = (Button) this.findViewById(R.id.back);
		rankGroup = (RadioGroup) this.findViewById(R.id.rank_radiogroup);
		goodRadioButton = (RadioButton) this.findViewById(R.id.rank_good);
		normalRadioButton = (RadioButton) this.findViewById(R.id.rank_normal);
		badRadioButton = (RadioButton) this.findViewById(R.id.rank_bad);
		messageEditText = (EditText) this.findViewById(R.id.message);
		histotyMessages = (TextView) this.findViewById(R.id.historymessages);
		// The launching intent must carry a codeId extra; with no extras at all getExtras()
		// returns null.
		codeId = getIntent().getExtras().getString("codeId");

		// 给控件设置监听
		backButton.setOnClickListener(listener);
		sumbitButton.setOnClickListener(listener);
		historyButton.setOnClickListener(listener);
		// The change listener is only set in onResume, so this first check does not fire it and
		// rankLevel is set by hand to match.
		rankGroup.check(R.id.rank_good);
		rankLevel = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Maps the chosen button to "0" good, "1" normal, "2" bad; a new listener replaces the old
		// one on each resume.
		rankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 获取满足评价等级
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rank_good) {
					rankLevel = "0";
				} else if (checkedId == R.id.rank_normal) {
					rankLevel = "1";
				} else if (checkedId == R.id.rank_bad) {
					rankLevel = "2";
				}
			}
		});
	}

	public void uploadMessages() {
		new Thread(){
			public void run() {
				try
				{
					// Comment text and rankLevel are read when the thread runs, not when the
					// button is pressed.
					messages = messageEditText.getText().toString();
					Log.e("remarkInfo", rankLevel+"等级");
					String url = uploadUrl;
					String result = MyHttpUtil.setInfoByMessages(url, codeId,rankLevel,messages);
					// Only the exact reply "1" counts as success; any other reply, null included,
					// gives code 0.
					if ("1".equals(result)) {
						Message message=handler.obtainMessage();
						message.what=1;
						handler.sendMessage(message);
					}else{
						Message message=handler.obtainMessage();
						message.what=0;
						handler.sendMessage(message);
					}
				}catch(Exception ex){
					Message message=handler.obtainMessage();
					message.what=4;
					handler.sendMessage(message);
				}
			}
		}.start();				
	}

	public void downloadMessages() {

		new Thread(){
			public void run() {
				try{
					String codeId1;
					Log.e("remarkInfo", "111");
					codeId1 = codeId;
					String result = MyHttpUtil.getInfoByCode(downloadUrl, codeId1);
					// An empty reply gives code 3 without parsing.
					if (!"".equals(result)) {
						Log.e("remarkInfo", "222"+result);
						JSONArray jsonArray = new JSONArray(result);
						int i = 0;
						Log.e("remarkInfo", "长度：" + jsonArray.length());
						Log.e("remarkInfo", "数组：" + jsonArray.toString());
						while (i < jsonArray.length()) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							remarkLevel = jsonObject.getString("remarkLevel");
							remarkInfo = jsonObject.getString("remarkInfo");
							remarkDate = jsonObject.getString("remarkDate");
							// Level "0" and "1" map to their labels; any other value is shown as
							// 不满意.
							if(remarkLevel.equals("0")){
								remarkLevel="满　意";
							}else if(remarkLevel.equals("1")){
								remarkLevel="一　般";								
							}else{
								remarkLevel="不满意";
							}
							// Each remark becomes one line of level, date and text separated by
							// full-width spaces.
							allMessages +=remarkLevel+"　"+remarkDate+"　"+remarkInfo+"\n";
							i++;
						}
						// An empty JSON array leaves nothing appended, so it also gives code 3.
						if (allMessages == null || allMessages.length() == 0) {
							Message message=handler.obtainMessage();
							message.what=3;
							handler.sendMessage(message);
						} else {
							Message message=handler.obtainMessage();
							message.what=2;
							handler.sendMessage(message);							
						}
					} else {
						Message message=handler.obtainMessage();
						message.what=3;
						handler.sendMessage(message);						
					}
				} catch (Exception e) {
					Message message=handler.obtainMessage();
					message.what=4;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event){    
	    // Consuming the menu key keeps the options menu from opening.
	    if(keyCode==KeyEvent.KEYCODE_MENU)
	    { 	        	
	    	return true;	    	
	    }  
	    return super.onKeyDown(keyCode, event);
    }    
}
