/*
 * Shows one inspection record read-only. The label, start position, start time, status and
 * previous start time all come from the launching intent's extras, and the back button just
 * finishes the screen.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.util.CheckFormat;

/**
 * 巡检详情
 *
 */
public class OperaCheckDetailsActivity extends Activity {
    

    private TextView iDTextView,startPosTextView,startTimeTextView,stutTextView,lastStartTimeTextView;
    private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operacheck_details_activity);
		iDTextView = (TextView) this.findViewById(R.id.operacheck_id);
		startPosTextView = (TextView) this.findViewById(R.id.operacheck_startPos);
		startTimeTextView = (TextView) this.findViewById(R.id.operacheck_startTime);
		stutTextView = (TextView) this.findViewById(R.id.operacheck_statu);
		lastStartTimeTextView = (TextView) this.findViewById(R.id.last_operacheck_startTime);
		back = (Button) this.findViewById(R.id.operacheck_back_bt);
		
		Intent intent = getIntent();
		
		final String ID = intent.getStringExtra("codeId");
        String startPos = intent.getStringExtra("startPos");
        String startTime = intent.getStringExtra("startTime");
        String lastStartTime = intent.getStringExtra("lastStartTime");
        String statu = intent.getStringExtra("statu");
 
        // The codeId extra is shown through CheckFormat.getCode, not as raw text.
        iDTextView.setText(CheckFormat.getCode(ID));
        startPosTextView.setText(startPos);
        startTimeTextView.setText(startTime);
        stutTextView.setText(statu);
        // Without a previous start time, the view keeps its layout text.
        if(lastStartTime!= null){
        	lastStartTimeTextView.setText(lastStartTime);
        }
        back.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is swallowed; other keys behave normally.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
