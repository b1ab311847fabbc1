/*
 * Runs one maintenance operation for a code cut from the start URL extra, in two phases chosen by
 * whether the database already holds a record for that code (myId nonzero). In the start phase,
 * MaintainListActivity returns the detail text for request 0, and onActivityResult rewrites the
 * code's last-operation row, deletes older records and their images, inserts the open record and
 * closes. In the finish phase, the end button reveals the remarks panel and submit stamps the end
 * time and position, updates the record and its location, then uploads or opens RecordsActivity.
 * The upload callback also leads to RecordsActivity.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.pelvitra.service.LocationManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.DispatchItem;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.task.OperationUploadTask;
import com.sybenia.task.UpdateCallBack;
import com.sybenia.util.CheckFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OperationActivity extends Activity implements UpdateCallBack {
	
private Button operaStart;
private Button operaEnd;
private Button operaBack;
private Button operaDetail;

private LinearLayout opera_layout;
private LinearLayout ps_layout;

private EditText psEditText;

private Spinner operaKind;
private Spinner eleType;
private Button submit;
/**
 * Server address and port for the upload task, read in onCreate from AppLocalData.
 */
private LocalAddress address;
/**
 * Its isUpdate flag decides in submit whether to upload right away or only keep the record
 * locally.
 */
private LocalCheck check;

private ArrayAdapter<CharSequence> operaKindAdapter;
private ArrayAdapter<CharSequence> eleTypeAdapter;

/**
 * Positions of "ZYT" in urlString and endUrlString; the code and the start and end position
 * characters are read at fixed offsets from these.
 */
private int index1;
private int index2;
/**
 * A single in-memory record shared by every listener and by onActivityResult; submit replaces it
 * with the row reloaded from the database.
 */
private OperaRecord operaRecord;

private String urlString=null;
private String endUrlString=null;
private String imgPath="";
private String threedscanning="";
private String codeID;
private DBManager dbManager;

private  DispatchItem item;

/**
 * id of an existing record for this code, or 0 when none exists, which selects the start phase.
 */
private int myId;
private SharedPreferences sp;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_activity);
		urlString=getIntent().getStringExtra("urlString");
		endUrlString=getIntent().getStringExtra("endUrlString");
		imgPath=getIntent().getStringExtra("imgPath");
		threedscanning=getIntent().getStringExtra("threedscanning");
		Log.e("OperationActivity","threedscanning :"+threedscanning);
		
		 sp = getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
		address=AppLocalData.getLocalAddress(this);
		check=AppLocalData.getLocalCheck(this);
		// Both URL extras must be non-null and long enough. A null throws NullPointerException,
		// and a string shorter than the "ZYT" index plus 31 throws
		// StringIndexOutOfBoundsException. For example, with "ZYT" at index 10, codeID is
		// characters 17 through 40, 24 characters long.
		index1=urlString.indexOf("ZYT");
		index2=endUrlString.indexOf("ZYT");
		codeID=urlString.subSequence(index1+7, index1+31).toString();
		operaStart=(Button) findViewById(R.id.operation_start);
		operaEnd=(Button) findViewById(R.id.operation_end);
		operaBack=(Button) findViewById(R.id.operation_back_bt);
		operaDetail=(Button) findViewById(R.id.operadetail_bt);
		
		opera_layout=(LinearLayout) findViewById(R.id.opera_layout);
		ps_layout=(LinearLayout) findViewById(R.id.ps_layout);
		
		operaKind=(Spinner) findViewById(R.id.sp_opreakind);
		eleType=(Spinner) findViewById(R.id.sp_eletype);
		submit=(Button) findViewById(R.id.submit);
		psEditText=(EditText) findViewById(R.id.ps);
		psEditText.setText("");
		opera_layout.setVisibility(View.VISIBLE);
		ps_layout.setVisibility(View.GONE);
		
		
		operaRecord=new OperaRecord();
		operaRecord.codeID=codeID;
		// Defaults for a new start; the resume branch below overwrites startTime and operaKind
		// from the stored record.
		operaRecord.kind="0";
		operaRecord.startTime=getTime();
		operaRecord.isFinished="未完成";
		operaRecord.statu="未上传";
		operaRecord.imgPath=imgPath;
		operaRecord.threedscanning=threedscanning;
		operaRecord.operaKind="半月保";
		
		operaKindAdapter=ArrayAdapter.createFromResource(this, R.array.opreakind, R.layout.my_simple_spinner_item);
		operaKindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operaKind.setAdapter(operaKindAdapter);
		
		eleTypeAdapter=ArrayAdapter.createFromResource(this, R.array.eletype, R.layout.my_simple_spinner_item);
		eleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eleType.setAdapter(eleTypeAdapter);
		
		//判断是否已开始 获取 id
		dbManager=new DBManager(this);
		myId=0;
		// An id of 0 on the returned record marks "no record yet". lastRecordList is looked up
		// with the normalized code and supplies eleType and ywDetail only when it is non-empty.
		OperaRecord LastRecord =dbManager.queryOperaByLikeId(operaRecord.codeID);
		ArrayList<OperaRecord> lastRecordList=dbManager.queryLastOperaById(CheckFormat.getCode(codeID));
		
		myId=LastRecord.id;
		operaRecord.id=myId;
		if(myId==0){
			operaStart.setEnabled(true);
			operaEnd.setEnabled(false);
			operaEnd.setBackgroundDrawable(getResources().getDrawable(R.drawable.operation_bt_off));
			   // When a dispatch item exists, its task type is preselected in the kind spinner
			   // (index 0 if absent from the array), and its element type picks position 1 or 0.
			   item=DispatchItem.getDispatchItemBycodeId(this, CheckFormat.getCode(codeID));
		    if(item!=null){
		    	operaRecord.operaKind=item.getTaskType();
		    	operaKind.setSelection(getOpreakindIndex(item.getTaskType()));
		    	eleType.setSelection(geteletypeIndex(item.getEleType()));
		    }else{
		    	operaKind.setSelection(0);
		    	eleType.setSelection(0);
		    }
		}else{
			operaRecord.startTime=LastRecord.startTime; 
			operaRecord.operaKind=LastRecord.operaKind; 
			if(lastRecordList!=null&&lastRecordList.size()>0){
				operaRecord.eleType=lastRecordList.get(0).eleType; 
				operaRecord.ywDetail=lastRecordList.get(0).ywDetail; 
			}
			// In the resume phase, start is disabled, the kind/type panel is hidden and the image
			// file passed in is deleted; a delete failure only prints the stack trace.
			operaStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.operation_bt_off));
			operaStart.setEnabled(false);
			operaEnd.setEnabled(true);
			opera_layout.setVisibility(View.GONE);
			if(imgPath!=null&&!"".equals(imgPath)){
		    	try{
		    	File img=new File(imgPath);
			    img.delete();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	    	
		    }
		}
		
		operaStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(OperationActivity.this, "开始运维...", Toast.LENGTH_SHORT).show();
				operaRecord.kind="0";
				operaRecord.startTime=getTime();
				// startPos is the single character at index1+14, which is the eighth character of
				// codeID (offset 7 from its start at index1+7). Nothing is saved here; the record
				// is stored only when MaintainListActivity returns RESULT_OK for request 0.
				operaRecord.startPos=urlString.subSequence(index1+14, index1+15).toString();
				operaRecord.operaKind=(String) operaKind.getSelectedItem();
				operaRecord.eleType=(String) eleType.getSelectedItem();
				
				Intent intent = new Intent();
	            intent.setClass(OperationActivity.this, MaintainListActivity.class);
	            intent.putExtra("eleType", (String) eleType.getSelectedItem());
	            intent.putExtra("operaKind", operaRecord.operaKind);
	            
	            startActivityForResult(intent,0);
			}
		});
		
		operaEnd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The remarks panel is shown only by this button, and the button is enabled only
				// in the resume phase, when operaRecord.id came from the database.
				opera_layout.setVisibility(View.GONE);
				ps_layout.setVisibility(View.VISIBLE);
				operaDetail.setVisibility(View.VISIBLE);
			}
		});
		
		operaBack.setOnClickListener(new OnClickListener() {
				
			@Override
				public void onClick(View v) {
				// Leaving discards the captured image; a failing delete is silently ignored here.
				if(imgPath!=null&&!"".equals(imgPath)){
				    	try{
				    	File img=new File(imgPath);
					    img.delete();
				    	}catch(Exception e){
				    		
				    	}
				    }
					OperationActivity.this.finish();		
				}
			});
		
		operaDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
		            intent.setClass(OperationActivity.this, MaintainListActivity.class);
		            intent.putExtra("eleType", operaRecord.eleType);
		            intent.putExtra("operaKind", operaRecord.operaKind);
		            intent.putExtra("ywDetail", operaRecord.ywDetail);
		           
		            // Request 1 only updates ywDetail in memory; the value reaches the database
		            // when submit calls modifyOperaDetail.
		            startActivityForResult(intent,1);
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				operaRecord.endTime=getTime();
				// endPos is read from the end URL at the same offset as startPos, counted from
				// that URL's own index2.
				operaRecord.endPos=endUrlString.subSequence(index2+14, index2+15).toString();
				operaRecord.isFinished="已完成";
				operaRecord.ps=psEditText.getText().toString();
				
				// For threedscanning "0" or "1", the value stored in the database for this id
				// replaces the one from the intent before saving.
				if("0".equals(threedscanning)||"1".equals(threedscanning)){
					OperaRecord op= dbManager.queryOperaThreedscanning(operaRecord.id);
					operaRecord.threedscanning=op.threedscanning;
				}
				
				// The record is updated and its detail written first. Next, the location for the
				// start-to-end window is attached to the last-operation row. Only then is
				// operaRecord reloaded by id, so the upload task gets the saved row.
				dbManager.updateOperaRecord(operaRecord);
				dbManager.modifyOperaDetail(operaRecord);
				LocationManager locManager=new LocationManager(OperationActivity.this);
				UploadLocs locs=locManager.getLocationByTime(operaRecord.startTime, operaRecord.endTime);
				dbManager.modifyLastOprea(operaRecord.codeID,locs);
				operaRecord=dbManager.queryOperaByLikeId_2(operaRecord.id);
				
				String userId= sp.getString("userId", "0");
				String companyType=sp.getString("companyType", "0");
				boolean check_update=check.isUpdate();
				// Uploads only when the update flag is set and a userId other than the default "0"
				// is stored. Otherwise RecordsActivity opens on tab 1 for kind "0" or tab 2 for
				// kind "1", with no tab extra for any other kind.
				if(check_update&&!userId.equals("0")){
					
				
		        OperationUploadTask task=new OperationUploadTask(OperationActivity.this, address.getLabelServer(), address.getLabelPort(),operaRecord);
		        task.setUpdateCallBack(OperationActivity.this);
				task.execute(new String[] {userId });
				}else{
					OperaRecord op= dbManager.queryOperaThreedscanning(operaRecord.id);
					 Intent intent = new Intent();
			         intent.setClass(OperationActivity.this, RecordsActivity.class);
			         if("0".equals(op.kind)){
		                  intent.putExtra("tab", 1);
			         }else if("1".equals(op.kind)){
		                  intent.putExtra("tab", 2);
			         }
			         intent.putExtra("version", "main3");
			 		 intent.putExtra("companyType", companyType);
		            
		             startActivity(intent);
					Toast.makeText(OperationActivity.this, "运维记录已保存，请及时上传", Toast.LENGTH_SHORT).show();
					 finish();
				}
			}
		});
		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
			// Without data, ywDetail stays empty; with data lacking the extra, it is null.
			String ywDetail="";
		    if(data!=null){
			   ywDetail=data.getStringExtra("ywDetail");
		    }
	
		    if(requestCode==0){
		      switch (resultCode) {
			       case Activity.RESULT_OK:
		    	   // For a request 0 result, the first record whose status is one of the two
		    	   // uploaded states becomes the source for the last-operation row.
		    	   ArrayList<OperaRecord> operaRecords=dbManager.queryOperaByCodeAll(operaRecord.codeID);
		    	   OperaRecord lastOpera=null;
		    	   for(int i=0;i<operaRecords.size();i++){
		    		   if("已上传,通过".equals(operaRecords.get(i).statu)||"已上传,审核中".equals(operaRecords.get(i).statu)){
		    			   lastOpera=operaRecords.get(i);
		    			   break;
		    		   }
		    	   }
		    	   
		    	   // The last-operation rows are read before being deleted, so the first entry's
		    	   // start and end times are still in memory for the new row when no uploaded
		    	   // record was found.
		    	   ArrayList<OperaRecord> opreaLastList=dbManager.queryLastOperaById(CheckFormat.getCode(operaRecord.codeID));	
	    		   for(OperaRecord opera:opreaLastList){
	    			   
	    			   dbManager.deleteLastOpera(opera);
	    		   }
	    		   if(lastOpera!=null){
	    			   lastOpera.ywDetail=ywDetail;
	    			   lastOpera.operaKind=operaRecord.operaKind;   
		    		   lastOpera.eleType=operaRecord.eleType;   
	    			   dbManager.insertLastOpera(lastOpera);
	    		   }
	    		   else{
	    		   OperaRecord newOprea=new OperaRecord();
	    		   newOprea.ywDetail=ywDetail;
	    		   newOprea.codeID=CheckFormat.getCode(operaRecord.codeID);
	    		   newOprea.kind=operaRecord.kind;   
	    		   newOprea.operaKind=operaRecord.operaKind;   
	    		   newOprea.eleType=operaRecord.eleType;
	    		   if(opreaLastList.size()>0){
	    			   newOprea.startTime= opreaLastList.get(0).startTime; 
	    			   newOprea.endTime=opreaLastList.get(0).endTime; 
	    		   }
	    		   
	    		   
	    		   dbManager.insertLastOpera(newOprea);
	    		   }
	    		   // Every earlier record for this code and its image file are deleted before the
	    		   // new open record is inserted and the activity closes.
	    		   for(int i=0;i<operaRecords.size();i++){
	    			   if(operaRecords.get(i).imgPath!=null&&!operaRecords.get(i).imgPath.equals("")){
	    			    try{
	    			     File img=new File(operaRecords.get(i).imgPath);
	    				 img.delete();
	    			    }catch(Exception e){
	    			    	e.printStackTrace();
	    			    }
	    			   }
	    			   Log.e("deleteOperaRecord", operaRecords.get(i).id+"");
	    			   dbManager.deleteOperaRecord(operaRecords.get(i));
	    		   }
	    		   
	    		   dbManager.insertOperaRecord(operaRecord);
	    		   
	    		   
	    		   finish();
	              
	                break;
			 
	          }
	        }
		  if(requestCode==1){
		      switch (resultCode) {
		    
			       case Activity.RESULT_OK:
			    	   operaRecord.ywDetail=ywDetail;
                break;
		     }
	       }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back deletes the captured image and still falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if(imgPath!=null&&!"".equals(imgPath)){
			    	try{
			    	File img=new File(imgPath);
				    img.delete();
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
		    }
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {//屏蔽menu键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 上传完成后跳转到记录列表
	 */
	@Override
	public void update(String result, String ywstatusFlag) {
		OperaRecord op= dbManager.queryOperaThreedscanning(operaRecord.id);
		Intent intent = new Intent();
        intent.setClass(this, RecordsActivity.class);
        if("0".equals(op.kind)){
            intent.putExtra("tab", 1);
   }else if("1".equals(op.kind)){
            intent.putExtra("tab", 2);
   }
        intent.putExtra("version", "main3");
        intent.putExtra("companyType", sp.getString("companyType", "0"));
        startActivity(intent);
			 
		finish();
	
	}
	private String getTime(){
        // Times have minute precision in "yyyy-MM-dd HH:mm" form, so two operations within the
        // same minute get equal times.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",    Locale.CHINA);     
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

	/**
	 * Linear search of the kind array. An unmatched name yields 0, the first item, and a null name
	 * throws NullPointerException.
	 */
	private int getOpreakindIndex(String opreakind){
		int index=0;
		String[] kinds=getResources().getStringArray(R.array.opreakind);
		for(int i=0;i<kinds.length;i++){
			if(opreakind.equals(kinds[i])){
				index=i;
				break;
			}
		}
		return index;
	}
	/**
	 * Only the one literal type string maps to position 1; any other value, including null, maps
	 * to 0.
	 */
	private int geteletypeIndex(String type){
		int index=0;
		if("扶梯".equals(type)){
			index=1;
		}
		return index;
	}
}
