/*
 * Shows one stored maintenance record passed in through intent extras, and adds the dispatch
 * address when a dispatch item matches the record's code. The detail button opens
 * MaintainListActivity with request code 0. When that screen returns RESULT_OK with data, the
 * returned ywDetail is written to the database for this code and the screen closes. The map image
 * looks up the last stored location for the raw ID and opens MapActivity only when both
 * coordinates are positive.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.DispatchItem;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.map.MapActivity;
import com.sybenia.util.CheckFormat;

public class OperaDetailsActivity extends Activity {
	private TextView iDTextView;
	private TextView startPosTextView;
	private TextView endPosTextView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private TextView isFinishedTextView;
	private TextView stutTextView;
	private TextView operaKind;
	private TextView operaPs;
	
	private TextView lastStartTimeTextView;
	private TextView lastEndTimeTextView;
	
    private ImageView opera_Map;
	
	private TextView addressTextView;
	
	/**
	 * Raw code string from the "codeId" extra. CheckFormat derives the shown code, the secret form
	 * and the lookup key from it, while the map query uses it unchanged.
	 */
	private String ID;
	private String threedscanning;
    /**
     * Upload status text from the launching intent, both displayed and forwarded to
     * MaintainListActivity.
     */
    private String statu;
	
	private LinearLayout address_layout;
	private Button back;
	private Button detail;
	private DispatchItem item;
	private DBManager dbManager;
	
	/**
	 * These three values are passed unchanged to MaintainListActivity by the detail button;
	 * ywDetail here is not updated from that screen's result.
	 */
	private String eleType;
    private String ywKind;
    private String ywDetail;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operadetails_activity);
		iDTextView=(TextView)findViewById(R.id.opera_id);
		startPosTextView=(TextView)findViewById(R.id.opera_startPos);
		endPosTextView=(TextView)findViewById(R.id.opera_endPos);
		startTimeTextView=(TextView)findViewById(R.id.opera_startTime);
		endTimeTextView=(TextView)findViewById(R.id.opera_endTime);
		isFinishedTextView=(TextView)findViewById(R.id.opera_isFinished);
		stutTextView=(TextView)findViewById(R.id.opera_statu);
		operaKind=(TextView)findViewById(R.id.opera_kind);
		operaPs=(TextView)findViewById(R.id.opera_ps);
		
		lastStartTimeTextView=(TextView)findViewById(R.id.opera_lastStartTime);
		lastEndTimeTextView=(TextView)findViewById(R.id.opera_lastEndTime);
		
		address_layout=(LinearLayout)findViewById(R.id.opera_address_layout);
		addressTextView=(TextView)findViewById(R.id.opera_Adress);
		
		opera_Map=(ImageView) findViewById(R.id.opera_Map);
		back=(Button)findViewById(R.id.operadetail_back_bt);
		detail=(Button)findViewById(R.id.operadetail_bt);

		Intent intent=getIntent();
		ID=intent.getStringExtra("codeId");
		String startPos=intent.getStringExtra("startPos");
		String endPos=intent.getStringExtra("endPos");
		String startTime=intent.getStringExtra("startTime");
		String endTime=intent.getStringExtra("endTime");
		String isFinished=intent.getStringExtra("isFinished");
		statu=intent.getStringExtra("statu");
		threedscanning=intent.getStringExtra("threedscanning");
		ywKind=intent.getStringExtra("operaKind");
	    String ps=intent.getStringExtra("operaPs");
	    String lastStartTime=intent.getStringExtra("lastStartTime");
	    String lastEndTime=intent.getStringExtra("lastEndTime");
	    
	    ywDetail=intent.getStringExtra("ywDetail");
	    eleType=intent.getStringExtra("eleType");
	    
	    SharedPreferences sharedPreferences = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
	    String loca_threedscan=sharedPreferences.getString("threedscanning", "0");
		
		dbManager=new DBManager(this);
	    // The dispatch lookup uses the normalized code, not the raw ID. With no match the address
	    // row becomes INVISIBLE, so it keeps its space in the layout.
	    item=DispatchItem.getDispatchItemBycodeId(this, CheckFormat.getCode(ID));
		if(item!=null){
			addressTextView.setText(item.getAddress());
			
		}else{
			address_layout.setVisibility(View.INVISIBLE);
		}
		if(CheckFormat.isSecret(ID)){
			iDTextView.setText(CheckFormat.getSecretCode(ID));
		}else{
			iDTextView.setText(CheckFormat.getCode(ID));
		}
		startPosTextView.setText(startPos);
		endPosTextView.setText(endPos);
		startTimeTextView.setText(startTime);
		endTimeTextView.setText(endTime);
		isFinishedTextView.setText(isFinished);
		// A not-uploaded record is flagged in red only when its own threedscanning extra is
		// neither "0" nor "1" (null included) and the stored preference is not "0". For example,
		// extra "2" with preference "1" gives the red warning, while extra "2" with preference "0"
		// or no stored preference shows the plain status.
		if("未上传".equals(statu)){
			if("0".equals(threedscanning)||"1".equals(threedscanning)){
				stutTextView.setText(statu);
			}else{
				if("0".equals(loca_threedscan)){
					stutTextView.setText(statu);
				}else{
					stutTextView.setText("未上传，数据异常");
					stutTextView.setTextColor(Color.RED);
				}
			}
		}else{
			stutTextView.setText(statu);
		}
		operaKind.setText(ywKind);
		operaPs.setText(ps);
		// Both last times must be present; if either is null, neither view is set and both keep
		// their layout text.
		if(lastStartTime!=null&&lastEndTime!=null){
			lastStartTimeTextView.setText(lastStartTime);
			lastEndTimeTextView.setText(lastEndTime);
		}
		
		back.setOnClickListener(back_listener);
		detail.setOnClickListener(detail_listener);
		opera_Map.setOnClickListener(map_listener);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The requestCode is not checked and a null data Intent is ignored, so only RESULT_OK with
		// data saves. The local ywDetail shadows the field.
		if(data!=null){
			   String ywDetail=data.getStringExtra("ywDetail");
			switch (resultCode) {
			case Activity.RESULT_OK:
				OperaRecord operaRecord=new OperaRecord();
				// Only codeID and ywDetail are set, so the record passed to modifyOperaDetail
				// carries just the key and the new detail text.
				operaRecord.codeID=CheckFormat.getCode(ID);
				operaRecord.ywDetail=ywDetail;
			    dbManager.modifyOperaDetail(operaRecord);
			    finish();
				break;
			}
		}

	    
	}
	 private OnClickListener back_listener=new OnClickListener() {
 	    
 	    @Override
 	    public void onClick(View v) {
 	  
 	    	OperaDetailsActivity.this.finish();
 	    	
 	    }
 	};
 	private OnClickListener map_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Unlike the dispatch lookup, the location query gets the raw ID. A zero or negative
			// X0 or Y0 counts as having no coordinates, and a toast is shown instead.
			UploadLocs locs= dbManager.queryLastOperaOfLoc(ID);
			 
			if(locs!=null&&locs.map_X0>0&&locs.map_Y0>0){
				Intent intent =new Intent(OperaDetailsActivity.this,MapActivity.class);
				intent.putExtra("X0", locs.map_X0);
				intent.putExtra("Y0", locs.map_Y0);
			    startActivity(intent);
			}else{
				Toast.makeText(OperaDetailsActivity.this, "没有坐标，无法确定位置", Toast.LENGTH_SHORT).show();
				
			}

			
			
			
		}
	};
private OnClickListener detail_listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
            intent.setClass(OperaDetailsActivity.this, MaintainListActivity.class);
            intent.putExtra("eleType", eleType);
            intent.putExtra("operaKind", ywKind);
            intent.putExtra("statu", statu);
            intent.putExtra("ywDetail", ywDetail);
           
            // Request code 0 routes the result back to onActivityResult above.
            startActivityForResult(intent,0);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {//屏蔽menu键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
