/*
 * Lists stored install records and lets the user open one or delete a selection of them. Each
 * onResume reloads the records through queryNewAutoRecords and recounts how many are uploaded. A
 * DeleteListHandler over the adapter's total and delete lists tracks the marked rows. The handler
 * and the DeleteInstallTask report back through update, which relabels the select-all button,
 * redraws the rows and recounts. A row tap opens InstallSecretActivity or InstallActivity,
 * depending on the record's registration number.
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
import com.sybenia.adapter.NewAutoRecorderAdapter;
import com.sybenia.entity.NewAutoRecorder;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteInstallTask;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

public class InstallHistoryActivity extends Activity implements DeleteCallback {

	private Context context;
	private ListView autoRecoderListView;
	private DBManager dbManager;
	private NewAutoRecorderAdapter autoRecorderAdapter;
	private ArrayList<NewAutoRecorder> autoRecorderList = new ArrayList<NewAutoRecorder>();

	private Button HBackButton;
	private Button deleteAll;
	private Button delete;
	private TextView total_TV;
	private TextView update_TV;
	int total = 0;
	int update = 0;

	/**
	 * Handed to the adapter in onCreate; it keeps the rows marked for deletion and calls update on
	 * this activity when the marks change.
	 */
	private DeleteListHandler<String> delHandler;

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.history_deleteall_bt:
				// With no records the button does nothing; otherwise the handler marks the rows
				// and reports the new state through update.
				if (autoRecorderAdapter.getList().size() > 0) {
					delHandler.selectAll();
				}
				break;
			case R.id.history_delete_bt:

				// Only a non-empty mark list opens the confirmation; with nothing marked the tap
				// is ignored.
				if (autoRecorderAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							InstallHistoryActivity.this);
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");

					dialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The task shares this activity's adapter and DBManager and
									// calls back into update, which refreshes the button label and
									// counts.
									DeleteInstallTask task = new DeleteInstallTask(
											InstallHistoryActivity.this,
											autoRecorderAdapter, dbManager);
									task.setDeleteCallback(InstallHistoryActivity.this);
									task.execute();
								}

							});
					// Answering no just dismisses the dialog and leaves the marks as they are.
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
				InstallHistoryActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_history_activity);
		// The same DBManager is used by the onResume query and the delete task, and is closed in
		// onDestroy.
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
		autoRecorderList = new ArrayList<NewAutoRecorder>();
		autoRecorderAdapter = new NewAutoRecorderAdapter(this, autoRecorderList);

		// Built over the adapter's own total and delete lists, so marks set through the handler
		// are the ones the delete button checks.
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
				NewAutoRecorder autoRecorder = (NewAutoRecorder) autoRecorderAdapter
						.getItem(arg2);
				Intent intent = new Intent();
				// Records whose regNum passes CheckFormat.isSecret open in InstallSecretActivity;
				// all others open in InstallActivity. Both receive the id under "record_id".
				if (CheckFormat.isSecret(autoRecorder.regNum)) {
					intent.setClass(context, InstallSecretActivity.class);
				} else {
					intent.setClass(context, InstallActivity.class);
				}
				intent.putExtra("record_id", autoRecorder.id);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, including the first one after onCreate, so returning from a
		// detail screen shows the stored state.
		autoRecorderList = dbManager.queryNewAutoRecords();
		autoRecorderAdapter.setList(autoRecorderList);
		setTotalListTitle(autoRecorderList);
		autoRecorderAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts rows whose status equals "已上传" and fills the two header fields; for example 4 records
	 * with 1 uploaded show 总计 4 and 已上传 1. The list must be non-null; a null status is simply
	 * counted as not uploaded.
	 */
	public void setTotalListTitle(ArrayList<NewAutoRecorder> autoRecorderList) {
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
		// Skips closing if the manager was never assigned, and closes it before the superclass
		// teardown.
		if (dbManager != null) {
			dbManager.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so no options menu appears; every other key goes to the default
		// handler.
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
