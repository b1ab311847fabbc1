/*
 * Lists stored scan records, with each row showing a title, a time, an icon chosen from the
 * scanned text, a selection checkbox and an edit button. Checked rows put their record id, as a
 * string, into deleteList. totalList holds the id strings of all loaded records, and a
 * DeleteListHandler reads both lists through the getters and setTotalList; updateSelectAll is
 * called after every checkbox change. The edit button opens a dialog that saves a new title to the
 * database, then reloads the rows through updateAll before notifyDataSetChanged redraws them.
 */
package com.sybenia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.ScanRecord;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

public class HistoryRecordAdapter extends BaseAdapter {
	
	/**
	 * Backing rows, replaced as a whole reference by setList and updateAll.
	 */
	private ArrayList<ScanRecord> list = new ArrayList<ScanRecord>();
	private Context context;
	/**
	 * Ids of checked records as decimal strings, so id 42 is held as "42"; entries are removed
	 * only by unchecking a row or by clearDeleteList.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * Id strings of the records, built in the constructor and rebuilt in updateAll only while a
	 * handler is set; setList leaves it as it was, so it can then disagree with list.
	 */
	private ArrayList<String> totalList = new ArrayList<String>();
	private DeleteListHandler<String> delHandler;
	private DBManager dbManager;

	public HistoryRecordAdapter(Activity c, ArrayList<ScanRecord> al) {
		context = c;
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
		// The row position serves as the item id; the record id is kept only in the two string
		// lists.
		return index;
	}
	
	public void setDelHandler(DeleteListHandler<String> handler) {
		delHandler = handler;
	}
	
	/**
	 * Swaps the rows without touching totalList or deleteList, and without notifying the view.
	 */
	public void setList(ArrayList<ScanRecord> newList) {
		list = newList;
	}
	
	public ArrayList<String> getDeleteList() {
		return deleteList;
	}
	
	public ArrayList<String> getTotalList() {
		return totalList;
	}
	
	public ArrayList<ScanRecord> getList() {
		return list;
	}
	
	public void clearDeleteList() {
		deleteList.clear();
	}
	
	/**
	 * Reloads every record from the database without notifying; callers follow it with
	 * notifyDataSetChanged.
	 */
	public void updateAll() {
		list = dbManager.queryScanRecords();
		if (delHandler != null) {
			// Removing the list from itself empties it while keeping the same object, so a
			// reference handed out earlier by getTotalList sees the rebuilt ids.
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id + "");
			}
			
			delHandler.setTotalList(totalList);
		}
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {

		// A recycled row still carries the previous record's values, so every field below is set
		// again on each bind.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.history_listitem, null);
		}

		TextView title_tv = (TextView) view.findViewById(R.id.history_item_title_tv);
		title_tv.setText(list.get(index).title);
		
		TextView time_tv = (TextView) view.findViewById(R.id.history_item_time_tv);
		time_tv.setText(list.get(index).time);
		
		String urlString = list.get(index).urlString;
		
		// A text containing "ZYT" gets the item icon when CheckFormat.isFormat accepts it or when
		// it is exactly 13 characters long, so a 13-character text containing "ZYT" gets that icon
		// even if isFormat rejects it. Otherwise an http:, https: or ftp: prefix selects the url
		// icon, and anything else the text icon.
		if (urlString.indexOf("ZYT") != -1 && (CheckFormat.isFormat(urlString) || urlString.length() == 13)) {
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
		// The checkbox state comes from deleteList on every bind, so a recycled row never shows
		// the old record's tick.
		if (deleteList.contains("" + list.get(index).id)) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
		
		final int i = index;
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					// The contains check keeps each id in the list once; remove(Object) then drops
					// the equal string rather than an index.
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
		
		Button button = (Button) view.findViewById(R.id.history_item_edit_bt);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The record is taken when the button is pressed, and its title is changed in
				// place before the database write.
				final ScanRecord scanRecode = list.get(i);

				final Dialog inputDialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
				inputDialog.setContentView(view);
				Button ok = (Button) view.findViewById(R.id.history_edit_ok);
				Button cancle = (Button) view.findViewById(R.id.history_edit_cancle);
				final EditText editText = (EditText) view.findViewById(R.id.history_edit_rename);
				TextView tv = (TextView) view.findViewById(R.id.urlstring_tv);
				tv.setText(list.get(i).urlString);
				editText.setText(list.get(i).title);
				
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String title = editText.getText().toString();
						// A blank or whitespace-only title is refused with a toast and the dialog
						// stays open; any other title is stored exactly as typed, without
						// trimming.
						if (title.trim().equals("")) {
							Toast.makeText(context, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
						} else {
							scanRecode.title = title;
							dbManager.modifyScanRecord(scanRecode);
							inputDialog.dismiss();

							updateAll();
							notifyDataSetChanged();
						}
					}
				});
				
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						inputDialog.dismiss();
					}
				});
				inputDialog.show();
			}
		});
		
		return view;
	}
	
	class ViewHolder {
		TextView tv;
	}
	
	
	public boolean isLegalUrl(String text) {
		boolean matches = false;
		if (text.startsWith("http:") || text.startsWith("https:") || text.startsWith("ftp:")) {
			matches = true;
		}
		
		return matches;
	}
}
