/*
 * Lists the verification task records stored on the device, shows how many there are in total and
 * how many are uploaded, and supports batch deletion. The adapter supplies the total and
 * delete-selection lists to a DeleteListHandler that drives selection. Both that handler and
 * DeleteVerificationTask are given this activity as their DeleteCallback, and update relabels the
 * select-all button and recounts. Records are reloaded from DBManager on every onResume, so
 * returning from a record screen shows current data.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.VerificationUpdateAdapter;
import com.sybenia.entity.Verification_Task_Record;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.DeleteVerificationTask;

import java.util.ArrayList;

public class VerificationHistoryActivity extends Activity implements DeleteCallback {

	private ListView autoRecoderListView;
	private Button HBackButton, deleteAll, delete;
	private VerificationUpdateAdapter autoRecorderAdapter;
	private DBManager dbManager;
	private ArrayList<Verification_Task_Record> autoRecorderList = new ArrayList<Verification_Task_Record>();
	private Context context;
	private TextView total_TV, update_TV;
	private DeleteListHandler<String> delHandler;

	int total = 0;
	int update = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_history_activity);
		dbManager = new DBManager(VerificationHistoryActivity.this);
		context = VerificationHistoryActivity.this;

		autoRecoderListView = (ListView) findViewById(R.id.history_list);
		HBackButton = (Button) findViewById(R.id.history_back_bt);
		deleteAll = (Button) findViewById(R.id.history_deleteall_bt);
		delete = (Button) findViewById(R.id.history_delete_bt);

		total_TV = (TextView) findViewById(R.id.record_total);
		update_TV = (TextView) findViewById(R.id.record_update);

		HBackButton.setOnClickListener(listener);
		deleteAll.setOnClickListener(listener);
		delete.setOnClickListener(listener);

		autoRecorderList = new ArrayList<Verification_Task_Record>();
		autoRecorderAdapter = new VerificationUpdateAdapter(VerificationHistoryActivity.this, autoRecorderList);

		// The handler receives the lists returned by the adapter's getTotalList and getDeleteList;
		// the delete button later reads getDeleteList to decide whether to ask for confirmation.
		delHandler = new DeleteListHandler<String>(autoRecorderAdapter.getTotalList(), autoRecorderAdapter
				.getDeleteList());

		delHandler.setDeleteCallback(VerificationHistoryActivity.this);
		autoRecorderAdapter.setDelHandler(delHandler);
		autoRecoderListView.setAdapter(autoRecorderAdapter);

		autoRecoderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
				Verification_Task_Record autoRecorder = (Verification_Task_Record) autoRecorderAdapter.getItem(arg2);
				Intent intent = new Intent();
				// A record with a positive task_id opens VerificationRecordActivity, while zero or
				// a negative value opens VerificationRecordNewActivity. Either screen receives
				// only the record's id.
				if (autoRecorder.task_id > 0) {
					intent.setClass(context, VerificationRecordActivity.class);
				} else {
					intent.setClass(context, VerificationRecordNewActivity.class);
				}
				intent.putExtra("record_id", autoRecorder.id);
				context.startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		// The list is re-queried on every resume rather than once in onCreate, so edits made on
		// the record screens show up on return.
		autoRecorderList = dbManager.queryVerificationTaskRecords();
		autoRecorderAdapter.setList(autoRecorderList);
		setTotalListTitle(autoRecorderList);
		autoRecorderAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Recounts from scratch on each call and also stores the results in total and update. For
	 * example, 5 records of which 2 have status "已上传" display a total of 5 and an uploaded count
	 * of 2; any other status, including null, is not counted.
	 */
	public void setTotalListTitle(ArrayList<Verification_Task_Record> autoRecorderList) {

		total = autoRecorderList.size();
		// 设置总计数据变量
		update = 0;
		for (int i = 0; i < total; i++) {
			if ("已上传".equals(autoRecorderList.get(i).status)) {
				update++;
			}
		}
		
		total_TV.setText("总计:    " + total);
		update_TV.setText("已上传:  " + update);

	}

	@Override
	protected void onDestroy() {
		// The shared DBManager stays open for list reloads and delete tasks until the activity is
		// destroyed.
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
	}
	

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.history_back_bt: {
				VerificationHistoryActivity.this.finish();
				break;
			}
			case R.id.history_deleteall_bt: {
				// Select-all is ignored when the list is empty.
				if (autoRecorderAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
				break;
			}
			case R.id.history_delete_bt: {

				// The confirmation dialog appears only when at least one record is marked;
				// otherwise pressing delete does nothing.
				if (autoRecorderAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							VerificationHistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletion runs through DeleteVerificationTask with the
									// adapter and database, and the task reports back through this
									// activity's update method.
									DeleteVerificationTask deleteTask = new DeleteVerificationTask(
											VerificationHistoryActivity.this, autoRecorderAdapter
													,dbManager);
									deleteTask
											.setDeleteCallback(VerificationHistoryActivity.this);
									deleteTask.execute();
								}
							});

					// The negative button needs no action of its own, because the dialog closes
					// itself when any of its buttons is pressed.
					dialog.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					dialog.show();
				}
				break;

			}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key stops its default handling; all other keys go to Activity as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_MENU) { // 屏蔽菜单键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called with true when all records are selected and false otherwise. The button then shows
	 * the opposite action, and the counts are recomputed from the adapter's current list.
	 */
	@Override
	public void update(boolean isSelectAll) {

		if (isSelectAll) {
			deleteAll.setText("取消全选");
			autoRecorderAdapter.notifyDataSetChanged();
		} else {
			deleteAll.setText("全选");
			autoRecorderAdapter.notifyDataSetChanged();
		}
		setTotalListTitle(autoRecorderAdapter.getList());

	}


}
