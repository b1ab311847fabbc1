/*
 * Shows the operation history from the database and opens a detail screen for a tapped row. The
 * intent carries that record's fields plus fields of the latest operation found for the same
 * normalized code. Marked rows are removed by a background DeleteOperationTask after confirmation;
 * a DeleteListHandler works over the adapter's total and delete lists, and the handler and task
 * both report through update. The activity also listens on the app event bus for install events
 * and sets the status of a record with a matching code to the uploaded-and-passed label. Bus
 * registration happens in onCreate and is undone in onDestroy, after the DBManager is closed.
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
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.InstallEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.OperationRecordAdapter;
import com.sybenia.entity.OperaRecord;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.DeleteOperationTask;
import com.sybenia.util.CheckFormat;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class OperationHistoryActivity extends Activity implements DeleteCallback {
	private Button HBackButton, delete, deleteAll;
	private OperationRecordAdapter operationRecordAdapter;
	private DBManager dbManager;
	private String startPosString, endPosString;
	private DeleteListHandler<String> delHandler;
	private ListView operaRecordListview;
	private ArrayList<OperaRecord> operaRecordList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the adapter is created, which is why onInstallEvent checks
		// both fields for null before using them.
		AppBus.getInstance().register(this);
		setContentView(R.layout.operarecord_activity);

		dbManager = new DBManager(this);

		// onInstallEvent edits entries of this list in place and then asks the adapter to refresh.
		operaRecordList = dbManager.queryOperaRecords();

		operaRecordListview = (ListView) findViewById(R.id.history_list);
		HBackButton = (Button) findViewById(R.id.operarecord_back_bt);

		delete = (Button) findViewById(R.id.operarecord_delete_bt);
		deleteAll = (Button) findViewById(R.id.operarecord_deleteall_bt);

		operationRecordAdapter = new OperationRecordAdapter(this, operaRecordList);
		delHandler = new DeleteListHandler<String>((ArrayList) operationRecordAdapter.getTotalList(), (ArrayList) operationRecordAdapter.getDeleteList());
		delHandler.setDeleteCallback(this);
		operationRecordAdapter.setDelHandler(delHandler);
		operaRecordListview.setAdapter(operationRecordAdapter);

		operaRecordListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// All ten fields are read from the item at the same position arg2.
				String codeId = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).codeID;
				String startPos = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).startPos;
				String endPos = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).endPos;
				String startTime = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).startTime;
				String endTime = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).endTime;
				String isFinished = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).isFinished;
				String statu = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).statu;
				String operaKind = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).operaKind;
				String operaPs = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).ps;
				String threedscanning = ((OperaRecord) (operationRecordAdapter.getItem(arg2))).threedscanning;

				startPosString = "";
				endPosString = "";

				// A position code of "0" maps to the car label and "1" to the machine-room label;
				// any other value keeps the empty string set just above, e.g. "2" sends "".
				if (startPos.equals("0"))
					startPosString = "轿厢";
				else if (startPos.equals("1"))
					startPosString = "机房";

				if (endPos.equals("0"))
					endPosString = "轿厢";
				else if (endPos.equals("1"))
					endPosString = "机房";

				OperaRecord opreaLast = null;
				// The code is normalized with CheckFormat.getCode before the lookup, and only the
				// first returned record is used; with an empty result the four last-operation
				// extras are left out of the intent.
				ArrayList<OperaRecord> opreaLastList = dbManager.queryLastOperaById(CheckFormat.getCode(codeId));
				if (opreaLastList.size() > 0) {
					opreaLast = opreaLastList.get(0);
				}
				Intent intent = new Intent();
				intent.setClass(OperationHistoryActivity.this, OperaDetailsActivity.class);
				// containsAlarm is always false when the details are opened from this screen.
				intent.putExtra("containsAlarm", false);
				intent.putExtra("codeId", codeId);
				intent.putExtra("startPos", startPosString);
				intent.putExtra("endPos", endPosString);
				intent.putExtra("startTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("threedscanning", threedscanning);

				if (opreaLast != null) {
					intent.putExtra("lastStartTime", opreaLast.startTime);
					intent.putExtra("lastEndTime", opreaLast.endTime);
					intent.putExtra("ywDetail", opreaLast.ywDetail);
					intent.putExtra("eleType", opreaLast.eleType);
				}

				intent.putExtra("isFinished", isFinished);
				intent.putExtra("statu", statu);
				intent.putExtra("operaKind", operaKind);
				intent.putExtra("operaPs", operaPs);

				startActivity(intent);
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The confirmation appears only when at least one row is marked.
				if (operationRecordAdapter.getDeleteList().size() > 0) {

					AlertDialog.Builder dialog = new AlertDialog.Builder(OperationHistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The task gets the adapter and the shared DBManager; setting this
							// activity as its callback lets it call update.
							DeleteOperationTask task = new DeleteOperationTask(OperationHistoryActivity.this, operationRecordAdapter, dbManager);
							task.setDeleteCallback(OperationHistoryActivity.this);
							task.execute();
						}
					});
					dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();

				}
			}
		});

		deleteAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Select-all is attempted only when the adapter holds rows.
				if (operationRecordAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
			}
		});

		HBackButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}
		});

	}

	/**
	 * Both codes pass through CheckFormat.getCode before comparing, so they match on the
	 * normalized form. Only the first matching record is changed, after which the loop stops, so
	 * later records with the same code keep their old status.
	 */
	@Subscribe
	public void onInstallEvent(InstallEvent installEvent) {
		if (operaRecordList != null && operationRecordAdapter != null) {
			Iterator<OperaRecord> iterator = operaRecordList.iterator();
			OperaRecord operaRecord = null;
			while (iterator.hasNext()) {
				operaRecord = iterator.next();
				if (CheckFormat.getCode(operaRecord.codeID).equals(CheckFormat.getCode(installEvent.getCodeID()))) {
					operaRecord.statu = "已上传,通过";
					operationRecordAdapter.updateEvent();
					operationRecordAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	protected void onResume() {

		super.onResume();
	}

	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
		// Unregistering ends delivery from the bus, which would otherwise keep a reference to this
		// activity and could call onInstallEvent after it is destroyed.
		AppBus.getInstance().unregister(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key; every other key gets the default handling.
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
			operationRecordAdapter.notifyDataSetChanged();
		} else {

			deleteAll.setText("全选");

			operationRecordAdapter.notifyDataSetChanged();

		}
	}

}
