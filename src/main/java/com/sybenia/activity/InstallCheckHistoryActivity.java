/*
 * Lists stored install-check records and lets the user open one or delete a selection of them.
 * Each onResume reloads the records from DBManager into the adapter and recounts the header
 * totals. Row selection is kept by a DeleteListHandler built over the adapter's total and delete
 * lists. That handler and the delete task report back through update, which relabels the
 * select-all button, redraws the rows and recounts. Deleting runs a DeleteInstallCheckTask after a
 * yes/no dialog, and tapping a row starts InstallCheckActivity with that record's id.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.InstallCheckAdapter;
import com.sybenia.entity.InstallCheckRecorder;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteInstallCheckTask;
import com.sybenia.task.DeleteListHandler;

import java.util.ArrayList;

public class InstallCheckHistoryActivity extends Activity implements DeleteCallback {

	private Context context;
	private ListView autoRecoderListView;
	private DBManager dbManager;
	private InstallCheckAdapter autoRecorderAdapter;
	private ArrayList<InstallCheckRecorder> autoRecorderList = new ArrayList<InstallCheckRecorder>();

	private Button HBackButton;
	private Button deleteAll;
	private Button delete;
	private TextView total_TV;
	private TextView update_TV;
	int total = 0;
	int update = 0;

	/**
	 * Shared with the adapter through setDelHandler in onCreate; it holds which rows are marked
	 * for deletion and calls update on this activity.
	 */
	private DeleteListHandler<String> delHandler;

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.history_deleteall_bt:
				// An empty list makes the button do nothing; otherwise marking the rows is left to
				// the handler, which reports back through update.
				if (autoRecorderAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
				break;
			case R.id.history_delete_bt:

				// The confirmation only appears when at least one row is marked; with none marked
				// the button silently does nothing.
				if (autoRecorderAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							InstallCheckHistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");

					dialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The task is handed the adapter, the activity's own DBManager
									// and this activity as its callback, so the list and counts
									// are refreshed through update.
									DeleteInstallCheckTask task = new DeleteInstallCheckTask(
											InstallCheckHistoryActivity.this,
											autoRecorderAdapter, dbManager);
									task.setDeleteCallback(InstallCheckHistoryActivity.this);
									task.execute();
								}

							});
					// Declining only closes the dialog; nothing in this code clears the marked
					// rows.
					dialog.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}

							});
					dialog.show();
				}
				break;
			case R.id.history_back_bt:
				InstallCheckHistoryActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_history_activity);
		// Created here and closed in onDestroy, so the same DBManager serves the query in onResume
		// and any delete task started from this screen.
		dbManager = new DBManager(this);
		context = this;
		autoRecoderListView = (ListView) findViewById(R.id.history_list);
		HBackButton = (Button) findViewById(R.id.history_back_bt);
		deleteAll = (Button) findViewById(R.id.history_deleteall_bt);
		delete = (Button) findViewById(R.id.history_delete_bt);
		total_TV = (TextView) findViewById(R.id.record_total);
		update_TV = (TextView) findViewById(R.id.record_update);
		HBackButton.setOnClickListener(listener);
		deleteAll.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		autoRecorderList = new ArrayList<InstallCheckRecorder>();
		autoRecorderAdapter = new InstallCheckAdapter(this, autoRecorderList);

		// The handler works on the adapter's own total and delete lists, so rows it marks are what
		// the delete button checks and the task receives.
		delHandler = new DeleteListHandler<String>(
				autoRecorderAdapter.getTotalList(),
				autoRecorderAdapter.getDeleteList());
		delHandler.setDeleteCallback(this);
		autoRecorderAdapter.setDelHandler(delHandler);
		autoRecoderListView.setAdapter(autoRecorderAdapter);
		autoRecoderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				InstallCheckRecorder autoRecorder = (InstallCheckRecorder) autoRecorderAdapter
						.getItem(arg2);
				Intent intent = new Intent();
				intent.setClass(context, InstallCheckActivity.class);
				// The detail screen gets only the record id, under the key "record_id".
				intent.putExtra("record_id", autoRecorder.id);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the front, so changes made while another
		// screen was on top show up here.
		autoRecorderList = dbManager.queryInstallCheckRecorders();
		autoRecorderAdapter.setList(autoRecorderList);
		setTotalListTitle(autoRecorderList);
		autoRecorderAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts rows whose status is exactly "已上传" and writes both numbers to the header; for example
	 * 5 records with 2 of them "已上传" show 总计 5 and 已上传 2. The list must be non-null, while the
	 * constant-first equals lets a null status count as not uploaded.
	 */
	public void setTotalListTitle(ArrayList<InstallCheckRecorder> autoRecorderList) {
		total = autoRecorderList.size();
		update = 0;
		for (int i = 0; i < total; i++) {
			if ("已上传".equals(autoRecorderList.get(i).status)) {
				update++;
			}
		}
		total_TV.setText("总计:    " + total);
		update_TV.setText("已上传:  " + update);
	}

	protected void onDestroy() {
		// The null check skips closing when the manager was never assigned; closing happens before
		// super.onDestroy.
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the menu key so no options menu opens; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void update(boolean all) {
		if (all) {
			deleteAll.setText("取消全选");
			autoRecorderAdapter.notifyDataSetChanged();
		} else {
			deleteAll.setText("全选");
			autoRecorderAdapter.notifyDataSetChanged();
		}

		setTotalListTitle(autoRecorderAdapter.getList());
	}

}
