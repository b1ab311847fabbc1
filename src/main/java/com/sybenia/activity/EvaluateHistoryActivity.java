/*
 * Lists the evaluation records stored locally with type 2, lets the user open one, select records
 * and delete the selection. The adapter holds both the full list and the selected list. A
 * DeleteListHandler is built over those two lists and handed back to the adapter, so row
 * selections and the select-all button change the same lists the adapter draws from. The activity
 * registers itself as the DeleteCallback of both the handler and the delete task. The database
 * helper is opened in onCreate and closed in onDestroy.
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
import android.widget.ListView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.EvaluateHistoryAdapter;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteEvaluateTask;
import com.sybenia.task.DeleteListHandler;

import java.util.ArrayList;

/**
 * 评价历史记录界面
 */
public class EvaluateHistoryActivity extends Activity implements DeleteCallback {
	private DBManager dbManager;
	private ListView evaluateListview;// 记录清单

	private ArrayList<EvaluateRecord> operaRecordList;

	private Button HBackButton;// 后退键
	private Button delete;// 删除键
	private Button deleteAll;// 全选键

	private DeleteListHandler<String> delHandler;
	private EvaluateHistoryAdapter evaluateHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operarecord_activity);

		dbManager = new DBManager(this);
		// Type 2 is the type EvaluateRecordActivity gives a record when it saves it, so this list
		// shows saved evaluations.
		operaRecordList = dbManager.queryEvaluateRecords(2);

		evaluateListview = (ListView) findViewById(R.id.history_list);

		HBackButton = (Button) findViewById(R.id.operarecord_back_bt);// 后退键
		delete = (Button) findViewById(R.id.operarecord_delete_bt);
		deleteAll = (Button) findViewById(R.id.operarecord_deleteall_bt);

		evaluateHistoryAdapter = new EvaluateHistoryAdapter(this, operaRecordList);

		// The handler works on the adapter's own list objects, so a selection it changes is seen
		// by the adapter without copying.
		delHandler = new DeleteListHandler<String>(evaluateHistoryAdapter.getTotalList(),
				evaluateHistoryAdapter.getDeleteList());
		delHandler.setDeleteCallback(this);

		evaluateHistoryAdapter.setDelHandler(delHandler);

		evaluateListview.setAdapter(evaluateHistoryAdapter);

		// 历史记录清单
		evaluateListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The record is read from the adapter's current list at the tapped position. Its
				// pid and Type are sent so EvaluateRecordActivity can query the same record again.
				intent.putExtra("pid", ((EvaluateRecord) evaluateHistoryAdapter.getList().get(position)).pid);
				intent.putExtra("Type", ((EvaluateRecord) evaluateHistoryAdapter.getList().get(position)).Type);
				intent.setClass(EvaluateHistoryActivity.this, EvaluateRecordActivity.class);
				startActivity(intent);
			}
		});

		// 删除
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation dialog appears only when at least one record is selected; with
				// nothing selected the button does nothing.
				if (evaluateHistoryAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(EvaluateHistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The task gets the shared adapter and database helper so it can
							// remove the selected records from both. It reports back through this
							// activity as its callback.
							DeleteEvaluateTask task = new DeleteEvaluateTask(EvaluateHistoryActivity.this,
									evaluateHistoryAdapter, dbManager);
							task.setDeleteCallback(EvaluateHistoryActivity.this);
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
		deleteAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all is ignored on an empty list.
				if (evaluateHistoryAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
			}
		});

		// 后退键
		HBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// The menu key is consumed so it has no effect here; every other key keeps its default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * When all is true every record is selected, so the button offers to cancel the selection
	 * ("取消全选"); otherwise it goes back to "全选". Both branches refresh the adapter so the selection
	 * marks are redrawn.
	 */
	public void update(boolean all) {
		if (all) {
			this.deleteAll.setText("取消全选");
			this.evaluateHistoryAdapter.notifyDataSetChanged();
		} else {
			this.deleteAll.setText("全选");
			this.evaluateHistoryAdapter.notifyDataSetChanged();
		}
	}
}
