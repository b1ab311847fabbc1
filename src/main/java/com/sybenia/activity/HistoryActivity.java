/*
 * Lists locally stored scan records, opens a tapped record in either a detail screen or a plain
 * result screen, and supports filtering by title and deleting selected records. The "version"
 * extra chooses which query fills the list. As in the evaluation history, a DeleteListHandler
 * shares the adapter's full and selected lists. The activity is the DeleteCallback for the handler
 * and the delete task, and update relabels the select-all button and redraws the list. The title
 * filter replaces the adapter's list with a new query result.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.HistoryRecordAdapter;
import com.sybenia.appliction.AppContext;
import com.sybenia.entity.ScanRecord;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.DeleteScanTask;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

/**
 * 扫描历史记录界面
 */
public class HistoryActivity extends Activity implements DeleteCallback {
	private DBManager dbManager;

	private ArrayList<ScanRecord> scanRecordList;
	private ListView scanRecordListview;// 记录清单

	private Button HBackButton;// 后退键
	private Button delete_bt;// 删除键
	private Button deleteAll_bt;// 全选键
	private Button filter_bt;

	private DeleteListHandler<String> delHandler;
	private HistoryRecordAdapter scanRecordAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		AppContext app = (AppContext) getApplication();
		// Sets the application-wide visibility field to "invisiable" as soon as this screen is
		// created.
		app.visibility = "invisiable";

		String version = getIntent().getStringExtra("version");

		dbManager = new DBManager(this);
		// Only "main3" uses queryScanRecords_3. Any other value, including a missing extra (null),
		// uses queryScanRecords, because the comparison is made on the constant.
		if("main3".equals(version)){
			scanRecordList = dbManager.queryScanRecords_3();//main3版本查出所有记录
		}else{
			scanRecordList = dbManager.queryScanRecords();//其他版本查出所有扫描内容记录
		}

		scanRecordListview = (ListView) findViewById(R.id.history_list);

		HBackButton = (Button) findViewById(R.id.history_back_bt);// 后退键

		scanRecordAdapter = new HistoryRecordAdapter(this, scanRecordList);

		delHandler = new DeleteListHandler<String>(scanRecordAdapter.getTotalList(), scanRecordAdapter.getDeleteList());
		delHandler.setDeleteCallback(this);

		scanRecordAdapter.setDelHandler(delHandler);

		scanRecordListview.setAdapter(scanRecordAdapter);

		// 历史记录清单
		scanRecordListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the adapter's current list, so after filtering the position refers
				// to the filtered records.
				String urlString = ((ScanRecord) scanRecordAdapter.getItem(position)).urlString;
				String title = ((ScanRecord) scanRecordAdapter.getItem(position)).title;
				// A record opens the detail screen only if its URL contains "ZYT" and either
				// passes CheckFormat.isFormat or is exactly 13 characters long. Example:
				// InputCodeActivity saves "ZYT0000" plus six characters, giving 3+4+6 = 13, so
				// typed codes always take this branch.
				if(urlString.indexOf("ZYT") != -1 && (CheckFormat.isFormat(urlString) || urlString.length() == 13)){
					Intent intent = new Intent();
					intent.setClass(HistoryActivity.this, ScanDetailsActivity.class);
					// Opened from history, the detail screen is told there is no alarm.
					intent.putExtra("containsAlarm", false);
					intent.putExtra("urlString", urlString);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(HistoryActivity.this, ScanResultActivity.class);
					intent.putExtra("result", urlString);
					// The raw scanned text is shown with scanResultEnable off.
					intent.putExtra("scanResultEnable", false);
					startActivity(intent);
				}

			}
		});

		// 后退键
		HBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//删除
		delete_bt = (Button) findViewById(R.id.history_delete_bt);
		deleteAll_bt = (Button) findViewById(R.id.history_deleteall_bt);
		delete_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is confirmed only when something is selected; otherwise the button does
				// nothing.
				if (scanRecordAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(HistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task removes the selected records through the shared adapter and
							// database helper, then reports back to this activity.
							DeleteScanTask task = new DeleteScanTask(HistoryActivity.this, scanRecordAdapter,
									dbManager);
							task.setDeleteCallback(HistoryActivity.this);
							task.execute();
						}
					});
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			}
		});

		// 全选
		deleteAll_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all is ignored when the list is empty.
				if (scanRecordAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
			}
		});
		//筛选
		filter_bt = (Button) findViewById(R.id.history_filter_bt);
		filter_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText eText = new EditText(HistoryActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				builder.setTitle("请输入筛选标题");
				builder.setView(eText);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The entered text is trimmed before it is used as the title filter.
						String title = eText.getText().toString().trim();
						//根据输入的关键字筛选扫描记录
						scanRecordList = dbManager.queryScanRecordsByTitle(title);
						// The adapter is given the new list and redrawn, so the filter result
						// replaces what is shown until the screen is recreated.
						scanRecordAdapter.setList(scanRecordList);
						scanRecordAdapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog ad = builder.create();
				ad.show();
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
	}

	/**
	 * 监听菜单按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is swallowed; other keys keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The button reads "取消全选" when every record is selected and "全选" otherwise. Both branches
	 * redraw the list so the selection marks match.
	 */
	public void update(boolean all) {
		if (all) {
			this.deleteAll_bt.setText("取消全选");
			this.scanRecordAdapter.notifyDataSetChanged();
		} else {
			this.deleteAll_bt.setText("全选");
			this.scanRecordAdapter.notifyDataSetChanged();
		}
	}
}
