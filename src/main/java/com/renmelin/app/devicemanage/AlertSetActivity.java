/*
 * Lets the user pick one of three alert sound options and keeps the choice in PrefSaver under the
 * key alert_Voice_type. onCreate reads the stored label and checks the matching radio button. It
 * falls back to the third button when nothing is stored or the label is unknown. Only then does it
 * attach mChangeRadio, which writes the checked button's text back on each change. The stored
 * value is the button's visible text, so the layout labels and the literals compared in onCreate
 * must stay identical.
 */
package com.renmelin.app.devicemanage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.utility.PrefSaver;

public class AlertSetActivity extends Activity{

	private RadioGroup mRadioGroup1;
    private RadioButton mRadio0, mRadio1, mRadio2;
    private String alert_Voicetype;
    private String alert_Choice;
    private TextView tv1;
    
    /**
     * 监听RadioGroup，选项变化时保存所选的提示音类型
     */
    private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRadio0.getId()) {
				alert_Voicetype = mRadio0.getText().toString();
				Log.i("", alert_Voicetype);
				
			} else if (checkedId == mRadio1.getId()) {
				alert_Voicetype = mRadio1.getText().toString();
				Log.i("", alert_Voicetype);
				
			} else if (checkedId == mRadio2.getId()) {
				alert_Voicetype = mRadio2.getText().toString();
				Log.i("", alert_Voicetype);
			}
			//持久化保存的数据
			PrefSaver prefSaver = new PrefSaver(AlertSetActivity.this);
			prefSaver.write("alert_Voice_type", alert_Voicetype, "String");
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_set);

        // 初始化RadioGroup
        mRadioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        mRadio0 = (RadioButton) findViewById(R.id.radio0);
        mRadio1 = (RadioButton) findViewById(R.id.radio1);
        mRadio2 = (RadioButton) findViewById(R.id.radio2);
        tv1 = (TextView) findViewById(R.id.timeValue);
        PrefSaver prefSaver = new PrefSaver(AlertSetActivity.this);
        if(prefSaver.read("alert_Voice_type", "String") != null)
        {
        	alert_Choice = (String) prefSaver.read("alert_Voice_type","String");
        	// Each stored label is matched against a literal; a label renamed in the layout would
        	// no longer match and would land in the final else branch.
        	if (alert_Choice.equals("提示音")) {
        		mRadioGroup1.check(R.id.radio0);
        	}else if(alert_Choice.equals("蜂鸣器")){
        		mRadioGroup1.check(R.id.radio1);
        	}else if(alert_Choice.equals("静音")){
        		mRadioGroup1.check(R.id.radio2);
			}else {
				Log.e("check2", "2");
				mRadioGroup1.check(R.id.radio2);
			}
        }else {
        	
        	Log.e("check22", "2");
        	mRadioGroup1.check(R.id.radio2);
		}
        // The listener is attached after the initial check so that restoring the saved choice does
        // not immediately write it back.
        mRadioGroup1.setOnCheckedChangeListener(mChangeRadio);
		
	}
	
}
