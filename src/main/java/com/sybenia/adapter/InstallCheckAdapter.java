/*
 * Binds install-check records to rows showing the registration number, the time, an icon, a delete
 * checkbox and an upload button. The delete selection works through deleteList, totalList and
 * DeleteListHandler. The upload button is enabled only for one fixed status string. When the user
 * confirms, executeUpdate starts an InstallCheckUploadTask using the label server and port from
 * AppLocalData, and the task reports back through update(String). A result of "1" marks the record
 * uploaded in the database, reloads the rows and refreshes the activity's title. The constructor
 * casts its context to InstallCheckHistoryActivity, so it must be that activity.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.InstallCheckHistoryActivity;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.entity.LocalAddress;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.InstallCheckUploadTask;
import com.sybenia.task.InstallUpdateCallBack;
import com.sybenia.util.CheckFormat;
import com.sybenia.widget.LoginCallBack;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallCheckAdapter extends BaseAdapter implements InstallUpdateCallBack, LoginCallBack {
	
	private ArrayList<InstallCheckRecorder> list = new ArrayList<InstallCheckRecorder>();
	private Context context;
	private ArrayList<String> deleteList = new ArrayList<String>();
	private ArrayList<String> totalList = new ArrayList<String>();
	private DeleteListHandler<String> delHandler;
	private DBManager dbManager;
	private InstallCheckHistoryActivity mActivity;
	/**
	 * The record of the most recently pressed upload button, shared by executeUpdate, update and
	 * the login retry in call.
	 */
	private InstallCheckRecorder autoRecorder;
	/**
	 * Reassigned on every getView to the button of the row bound last; update restyles whichever
	 * button this holds.
	 */
	private Button button;

	public InstallCheckAdapter(Context c, ArrayList<InstallCheckRecorder> al) {
		context = c;
		mActivity = (InstallCheckHistoryActivity) c;
		list = al;
		for (int i = 0; i < list.size(); i++) {
			totalList.add(list.get(i).id + "");
		}
		dbManager = new DBManager(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	public void setDelHandler(DeleteListHandler<String> handler) {
		delHandler = handler;
	}
	
	/**
	 * Unlike setList in the scan-record adapter, this rebuilds totalList and pushes it to the
	 * handler when one is set; it does not notify the view.
	 */
	public void setList(ArrayList<InstallCheckRecorder> al) {
		list = al;
		if (delHandler != null) {
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id + "");
			}
			
			delHandler.setTotalList(totalList);
		}
	}
	
	public ArrayList<String> getDeleteList() {
		return deleteList;
	}
	
	public ArrayList<String> getTotalList() {
		return totalList;
	}
	
	public ArrayList<InstallCheckRecorder> getList() {
		return list;
	}
	
	public void clearDeleteList() {
		deleteList.clear();
	}
	
	/**
	 * Reloads from the database and, only when a handler is set, refills totalList in place and
	 * passes it on.
	 */
	public void updateAll() {
		list = dbManager.queryInstallCheckRecorders();
		if (delHandler != null) {
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id + "");
			}
			
			delHandler.setTotalList(totalList);
		}
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.autoinput_history_listitem, null);
		}

		TextView title_tv = (TextView) view.findViewById(R.id.history_item_title_tv);
		title_tv.setText(list.get(index).regNum);
		
		TextView time_tv = (TextView) view.findViewById(R.id.history_item_time_tv);
		time_tv.setText(list.get(index).time);
		
		String urlString = list.get(index).urlString;
		String registration = list.get(index).regNum;
	    
		// The item icon is shown when there is no urlString and the registration is exactly 6
		// characters, or when urlString contains "ZYT" and passes CheckFormat.isFormat. Otherwise
		// the icon depends on the URL regex. A null urlString with a null regNum would throw here.
		if (((urlString == null && registration.length() == 6)) || (urlString != null && urlString.indexOf("ZYT") != -1 && CheckFormat.isFormat(urlString))) {
			ImageView image = (ImageView) view.findViewById(R.id.history_item_image);
			image.setBackgroundResource(R.drawable.item_icon);
		} else if (isLegalUrl(list.get(index).urlString)){
			ImageView image = (ImageView) view.findViewById(R.id.history_item_image);
			image.setBackgroundResource(R.drawable.url_icon);
		} else {
			ImageView image = (ImageView) view.findViewById(R.id.history_item_image);
			image.setBackgroundResource(R.drawable.text_icon);
		}
		
		view.setBackgroundResource(R.drawable.history_item_select);
		CheckBox check = (CheckBox) view.findViewById(R.id.history_item_checkbt);
		if (deleteList.contains("" + list.get(index).id)) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
		
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					if (!deleteList.contains("" + list.get(index).id)) {
						deleteList.add("" + list.get(index).id);
					}
				} else {
					if (deleteList.contains("" + list.get(index).id)) {
						deleteList.remove("" + list.get(index).id);
					}
				}
				
				if (delHandler != null) {
					delHandler.updateSelectAll();
				}
			}
		});
		
		button = (Button) view.findViewById(R.id.history_item_upload);
		String statuString = list.get(index).status;
		// Calling equals on the literal keeps a null status safe. Only an exact match gets an
		// enabled button with white text; any other status, null included, gets a disabled button
		// with black text and a different label.
		if ("\u672a\u4e0a\u4f20".equals(statuString)) {
			statuString = "\u4e0a\u4f20";
			button.setText(statuString);
			button.setTextColor(context.getResources().getColor(R.color.white));
			button.setEnabled(true);
		} else {
			button.setText("\u5df2\u4e0a\u4f20");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
		}
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The record is stored before the dialog opens, because the confirm handler and
				// the later task callback both read autoRecorder.
				autoRecorder = list.get(index);
				AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
				uploadDialog.setTitle("\u63d0\u793a:");
				uploadDialog.setMessage("\u786e\u5b9a\u8981\u4e0a\u4f20\u5417?");
				uploadDialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						executeUpdate();
					}
				});
				uploadDialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				uploadDialog.create().show();
			}
		});
		
		return view;
	}
	
	/**
	 * The server address is read again on each call, including retries from call(). The task runs
	 * asynchronously, and its outcome arrives later in update.
	 */
	private void executeUpdate() {
		LocalAddress address = AppLocalData.getLocalAddress(context);
		InstallCheckUploadTask task = new InstallCheckUploadTask(context,
				address.getLabelServer(), address.getLabelPort(), autoRecorder);
		task.setUpdateCallBack(this);
		task.execute();
	}
	
	public boolean isLegalUrl(String text) {
		if (text == null) {
			return false;
		}
		Pattern patt = Pattern.compile(
		        "((http|https|ftp)\\://){1}[a-zA-Z0-9//.//,//?//'//+//&//://%//$//=//~//_//-//@]+"
				,  Pattern.CASE_INSENSITIVE);
		Matcher matcher = patt.matcher(text);
		
		return matcher.matches();
	}

	@Override
	public void update(String result) {
		// Only "1" counts as success; any other result leaves the row and the database as they
		// were.
		if ("1".equals(result)) {
			Log.e("result1", result);
			button.setText("\u5df2\u4e0a\u4f20");
			button.setTextColor(context.getResources().getColor(R.color.black));
			button.setEnabled(false);
			dbManager.modifyInstallCheckRecorder(autoRecorder);
			// An install_id of -1 means there is no linked install record, so only the check
			// record is written.
			if (autoRecorder.install_id != -1) {
				dbManager.modifyInstallRecordStatus(autoRecorder.install_id, "\u5df2\u4e0a\u4f20");
			}
			// The order matters: the reload comes first, so the activity title and the redrawn
			// rows both reflect the new status.
			updateAll();
			mActivity.setTotalListTitle(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void call(String reason) {
		// Reasons "1" and "3" start the upload of autoRecorder again; every other reason is
		// ignored.
		if ("3".equals(reason) || "1".equals(reason)) {
			executeUpdate();
		}
	}
}
