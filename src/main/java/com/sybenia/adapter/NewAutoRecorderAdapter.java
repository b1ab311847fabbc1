/*
 * Backs a history list of recorded entries, where each row has a delete checkbox and an upload
 * button. Selected ids and all ids are kept as strings in `deleteList` and `totalList`;
 * `totalList` is handed to a `DeleteListHandler`, which is told whenever a checkbox changes.
 * Pressing upload stores the row in `autoRecorder` and shows a confirm dialog. `executeUpdate`
 * then starts a secret or regular upload task, whose result comes back through `update`. On
 * success, `update` writes the database, promotes a matching operation record, posts an
 * `InstallEvent` and reloads. The context must be an `InstallHistoryActivity`.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.InstallEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.InstallHistoryActivity;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.entity.OperaRecord;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.InstallSecretUploadTask;
import com.sybenia.task.InstallUpdateCallBack;
import com.sybenia.task.InstallUploadTask;
import com.sybenia.util.CheckFormat;
import com.sybenia.widget.LoginCallBack;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewAutoRecorderAdapter extends BaseAdapter implements InstallUpdateCallBack,LoginCallBack{
    /**
     * Replaced wholesale by `setList` and `updateAll`, never edited in place here.
     */
    private ArrayList<NewAutoRecorder> list = new ArrayList<NewAutoRecorder>();
    /**表格上下文*/
    private Context context;
    
    private InstallHistoryActivity mActivity;
    private DBManager dbManager;
    /**
     * The record whose upload button was pressed last; `executeUpdate` and `update` both read it.
     */
    private NewAutoRecorder autoRecorder;
    /**
     * Ids are stored as `id+""` strings so they compare equal to the entries in `totalList`.
     */
    private ArrayList<String> deleteList = new ArrayList<String>();
    private ArrayList<String> totalList = new ArrayList<String>();
    private DeleteListHandler<String> delHandler;
    /**
     * Holds whichever row's button `getView` bound most recently; `update` changes this button.
     */
    private Button button;
    
    public NewAutoRecorderAdapter(Context context,ArrayList<NewAutoRecorder> list){
    	this.context = context;
    	mActivity = (InstallHistoryActivity)context;
    	this.list = list;
    	// Built here even when no handler is set yet.
    	for(int i=0;i<list.size();i++){
    		totalList.add(list.get(i).id+"");
    	}
    	dbManager = new DBManager(context);
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDelHandler(DeleteListHandler<String> delHandler){
		this.delHandler = delHandler;
	}
	
	/**
	 * `totalList` is rebuilt only when a handler exists. It is refilled in place, so the handler
	 * keeps working on the same object it was given.
	 */
	public void setList(ArrayList<NewAutoRecorder> list){
		this.list = list;
		if(delHandler != null){
			totalList.removeAll(totalList);
	    	for(int i=0;i<list.size();i++){
	    		totalList.add(list.get(i).id+"");
	    	}
			delHandler.setTotalList(totalList);
		}
	}

	public ArrayList<String> getDeleteList(){
		return deleteList;
	}
	
	public ArrayList<String> getTotalList(){
		return totalList;
	}
	
	public ArrayList<NewAutoRecorder> getList(){
		return list;
	}
	
	/**
	 * Clears the selection without notifying the view or the handler.
	 */
	public void clearDeleteList(){
		deleteList.clear();
	}
	
	/**
	 * Reloads from the database without redrawing; `update` calls `notifyDataSetChanged` itself
	 * afterwards.
	 */
	public void updateAll(){
		list = dbManager.queryNewAutoRecords();
		if(delHandler != null){
			totalList.removeAll(totalList);
			for(int i=0;i<list.size();i++){
	    		totalList.add(list.get(i).id+"");
	    	}
			delHandler.setTotalList(totalList);
		}
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.autoinput_history_listitem, null);
		}
		
		TextView title_tv = (TextView) convertView.findViewById(R.id.history_item_title_tv);
		title_tv.setText(list.get(position).regNum);
		TextView time_tv = (TextView) convertView.findViewById(R.id.history_item_time_tv);
		time_tv.setText(list.get(position).time);
		String urlContent = list.get(position).urlString;
		String regNum = list.get(position).regNum;
		if ((urlContent==null && regNum.length()== 6) || (urlContent==null && regNum.length()==7) ||
			(urlContent!=null &&urlContent.indexOf("ZYT")!=-1 && CheckFormat.isFormat(urlContent))) {
			((ImageView)convertView.findViewById(R.id.history_item_image)).setBackgroundResource(R.drawable.item_icon);
		} else if(isLegalUrl(list.get(position).urlString)){
			((ImageView)convertView.findViewById(R.id.history_item_image)).setBackgroundResource(R.drawable.url_icon);
		}else{
			((ImageView)convertView.findViewById(R.id.history_item_image)).setBackgroundResource(R.drawable.text_icon);
		}
		
		convertView.setBackgroundResource(R.drawable.history_item_select);
		
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.history_item_checkbt);
		// Checkbox state is reset from `deleteList` on every bind, because a recycled row would
		// otherwise keep the previous row's tick.
		if(deleteList.contains(list.get(position).id+"")){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		final int index = position;
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `isChecked` already reflects the toggle from this click. The `contains` checks
				// keep ids from being duplicated or removed twice.
				if(((CheckBox)v).isChecked()){
					if(!deleteList.contains(list.get(index).id+"")){
						deleteList.add(list.get(index).id+"");
					}
				}else{
					if(deleteList.contains(list.get(index).id+"")){
						deleteList.remove(list.get(index).id+"");
					}
				}
				// Lets the handler re-evaluate its select-all state after each change.
				if(delHandler != null){
					delHandler.updateSelectAll();
				}
			}
		});
		
		
		button = (Button) convertView.findViewById(R.id.history_item_upload);
		
		String statuString = list.get(position).status;
		
		// Only this exact status value enables upload; any other value, including null, shows the
		// button as uploaded and disabled.
		if("未上传".equals(statuString)){
			statuString="上传";
			button.setText(statuString);
			button.setTextColor(context.getResources().getColor(R.color.white));
			button.setEnabled(true);
		}else{
			button.setText("已上传");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
		}
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is captured at click time, since the dialog's confirm runs later.
				autoRecorder = list.get(index);
				AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
				uploadDialog.setTitle("提示:");
				uploadDialog.setMessage("确定要上传吗?");
				uploadDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								executeUpdate();
							}
						});
				uploadDialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				uploadDialog.create().show();			
			}
		});
				
		return convertView;
	}
	
	private void executeUpdate(){
		LocalAddress address = AppLocalData.getLocalAddress(context);
		// This snapshot is needed because `autoRecorder` may be overwritten by another upload
		// press before this task finishes.
		final NewAutoRecorder record = autoRecorder;
		// Each task reports back for the record it was started with.
		InstallUpdateCallBack callBack = new InstallUpdateCallBack() {
			@Override
			public void update(String result) {
				// `update` reads the shared field, so the field is pointed at this task's record
				// for the duration of the call and then restored.
				NewAutoRecorder current = autoRecorder;
				autoRecorder = record;
				NewAutoRecorderAdapter.this.update(result);
				autoRecorder = current;
			}
		};
		// Registration numbers that `isSecret` accepts go to the secret upload task; both tasks
		// use the stored label server and port.
		if(CheckFormat.isSecret(record.regNum)){
			InstallSecretUploadTask task = new InstallSecretUploadTask(context, address.getLabelServer(), address.getLabelPort(), record);
			task.setUpdateCallBack(callBack);
			task.execute();
		}else{
		   InstallUploadTask task = new InstallUploadTask(context, address.getLabelServer(), address.getLabelPort(), record);				
		   task.setUpdateCallBack(callBack);
		   task.execute();
		}
	}
	
	public boolean isLegalUrl(String urlString)
    {
		boolean isLegal;
		
		if(urlString ==null){
			isLegal =false;
		}else{
	        Pattern patt = Pattern.compile("((http|https|ftp)\\://){1}[a-zA-Z0-9//.//,//?//'//+//&//://%//$//=//~//_//-//@]+", Pattern.CASE_INSENSITIVE);  
	        Matcher matcher = patt.matcher(urlString);  
	        isLegal = matcher.matches();
		}
		
        return isLegal;
    }

	@Override
	public void update(String result) {
		// Only "1" counts as success; any other result leaves the row and the database untouched.
		if("1".equals(result)){
			button.setText("已上传");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
			// An `install_id` of -1 skips the install-record status change.
			dbManager.modifyNewAutoRecorder(autoRecorder);
			if(autoRecorder.install_id != -1){
				dbManager.modifyInstallRecordStatus(autoRecorder.install_id, "已上传");
			}
			// A matching operation record for this `regNum` in the first status is moved to the
			// second status, and only then is an `InstallEvent` posted.
			OperaRecord operaRecord = dbManager.queryOperaByStatus(autoRecorder.regNum, "已上传,补数据");
			if(operaRecord!=null){
				operaRecord.statu = "已上传,通过";
				dbManager.modifyOperaRecord(operaRecord);
				AppBus.getInstance().post(new InstallEvent(autoRecorder.regNum));				
			}
			// Reloads from the database, updates the activity's title from the new list, then
			// redraws every row.
			updateAll();
			mActivity.setTotalListTitle(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void call(String result) {
		// A login result of "3" or "1" retries the upload for the current `autoRecorder`.
		if("3".equals(result) || "1".equals(result)){
			executeUpdate();
		}
	}
}
