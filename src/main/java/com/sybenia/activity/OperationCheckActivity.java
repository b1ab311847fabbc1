/*
 * Lists check records loaded from the database, opens a detail screen for a tapped row, and lets
 * the user mark rows and delete them after a confirmation. The adapter and a DeleteListHandler are
 * built over the adapter's total and delete lists. The handler and the background DeleteCheckTask
 * both hold this activity as their callback, so either can call update, which relabels the
 * select-all button and redraws the rows. The DBManager opened in onCreate is shared with the task
 * and closed in onDestroy.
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
import com.sybenia.adapter.OperationCheckAdapter;
import com.sybenia.entity.OperaRecord;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteCheckTask;
import com.sybenia.task.DeleteListHandler;

import java.util.ArrayList;

public class OperationCheckActivity extends Activity implements DeleteCallback {
	private Button HBackButton, delete, deleteAll;
	private OperationCheckAdapter operationCheckAdapter;
	private DBManager dbManager;
	private DeleteListHandler<String> delHandler;
	private ListView operaCheckListView;
	private ArrayList<OperaRecord> operaCheckList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opercheck_activity);
		// Kept in a field because the delete task reuses this same instance; onDestroy closes it.
		dbManager = new DBManager(this);
		operaCheckList = dbManager.queryOperaChecks();
		operaCheckListView = (ListView) findViewById(R.id.operacheck_list);
		HBackButton = (Button) findViewById(R.id.operacheck_back);

		delete = (Button) findViewById(R.id.operacheck_delete);
		deleteAll = (Button) findViewById(R.id.operacheck_deletedall);

		delete.setOnClickListener(listener);
		deleteAll.setOnClickListener(listener);

		operationCheckAdapter = new OperationCheckAdapter(OperationCheckActivity.this, operaCheckList);
		// The raw ArrayList casts let the adapter's lists pass into a handler declared over
		// String, whatever element type those lists carry.
		delHandler = new DeleteListHandler<String>((ArrayList) operationCheckAdapter.getTotalList(), (ArrayList) operationCheckAdapter.getDeleteList());
		delHandler.setDeleteCallback(this);
		// The adapter gets the same handler instance, so row selections and the select-all button
		// act on one shared selection state.
		operationCheckAdapter.setDelHandler(delHandler);
		operaCheckListView.setAdapter(operationCheckAdapter);
		operaCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Intent intent = new Intent();
				intent.setClass(OperationCheckActivity.this, OperaCheckActivity.class);
				// Only the tapped record's id travels in the intent, under the key record_id.
				intent.putExtra("record_id", ((OperaRecord) (operationCheckAdapter.getItem(arg2))).id);
				startActivity(intent);
			}
		});
		HBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operacheck_delete:

				// The confirmation dialog appears only when at least one row is marked; with
				// nothing marked the tap does nothing.
				if (operationCheckAdapter.getDeleteList().size() > 0) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(OperationCheckActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The task receives the adapter and the shared DBManager; setting this
							// activity as its callback lets it call update.
							DeleteCheckTask task = new DeleteCheckTask(OperationCheckActivity.this, operationCheckAdapter, dbManager);
							task.setDeleteCallback(OperationCheckActivity.this);
							task.execute();
						}
					});
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();

				}
				break;
			case R.id.operacheck_deletedall:
				// Select-all is attempted only when the adapter holds rows.
				if (operationCheckAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
				break;
			default:
				break;
			}
		}
	};

	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so the system does not handle it; every other key
		// gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Called through DeleteCallback: true sets the deselect-all label and false the select-all
	 * label, and both branches redraw the rows so the check marks match the current selection.
	 */
	public void update(boolean selectall) {

		if (selectall) {
			deleteAll.setText("取消全选");
			operationCheckAdapter.notifyDataSetChanged();
		} else {

			deleteAll.setText("全选");
			operationCheckAdapter.notifyDataSetChanged();

		}
	}

}
