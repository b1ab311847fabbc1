/*
 * Shows one evaluation record, found by the pid and Type extras, and lets the user enter a
 * processing remark and save it. initParam must load the record before initView and
 * setClickListener run, because both use it; if no record is found, the activity finishes instead.
 * Saving a type 1 record stores it as type 2: it is inserted when no type 2 record with that pid
 * exists, or overwritten after the user confirms. A record of any other type is updated in place.
 * After any save, a stored version of "main3" also opens RecordsActivity on tab 3 before this
 * screen finishes.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.adapter.EvaluateRecordAdapter;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.widget.LinearListView;

public class EvaluateRecordActivity extends Activity {

	private Button autoinput_back;
	private Button autoinput_confirm;

	private LinearListView verifi_lv;
	private EvaluateRecordAdapter verifiAdapter;

	private EditText remark_edit;

	private int pid;
	private int Type;
	private DBManager dbManager;
	private EvaluateRecord evaluateRecord;
	public static final int Beizhu_Max_Length = 100;
	/**
	 * 点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				finish();
				break;
			case R.id.autoinput_ok:
				// The remark is copied into the record before it is checked. An empty remark shows
				// a toast and leaves the switch without saving.
				evaluateRecord.process_remark = remark_edit.getText().toString();
				if (evaluateRecord.process_remark == null || "".equals(evaluateRecord.process_remark)) {
					Toast.makeText(EvaluateRecordActivity.this, "请填写处理内容，不能为空！ ", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Both settings come from the "androidpn_client" preferences. They default to
				// "main" and "0" when not stored, and are only forwarded to RecordsActivity.
				String version = getSharedPreferences("androidpn_client", MODE_PRIVATE).getString("version", "main");
				String companyType = getSharedPreferences("androidpn_client", MODE_PRIVATE).getString("companyType", "0");
				if (Type == 1) {
					// Looks for a type 2 record with the same pid. This decides between inserting
					// a new record and asking to overwrite the existing one.
					if (!dbManager.queryEvaluateRecordExist(evaluateRecord.pid, 2)) {
						// The saved copy becomes type 2 with Status 1. Status 1 leaves the remark
						// editable when the record is reopened; Status 2 would make it read-only.
						evaluateRecord.Type = 2;
						evaluateRecord.Status = 1;
						dbManager.insertEvaluateRecord(evaluateRecord);
						Toast.makeText(EvaluateRecordActivity.this, "记录已保存", Toast.LENGTH_SHORT).show();
						if("main3".equals(version)){//转到正式版界面
							Intent intent = new Intent();
							intent.setClass(EvaluateRecordActivity.this,RecordsActivity.class);
					    	intent.putExtra("version", version);
					    	intent.putExtra("companyType", companyType);
					    	intent.putExtra("tab", 3);
							startActivity(intent);
						}
						finish();
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(EvaluateRecordActivity.this);
						dialog.setCancelable(true);
						dialog.setMessage("本地已有该评价记录，是否覆盖吗？");
						// The overwrite happens only on "是". Choosing "否" or cancelling saves
						// nothing and keeps the screen open for further edits.
						dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								evaluateRecord.Type = 2;
								evaluateRecord.Status = 1;
								dbManager.modifyEvaluateRecord(evaluateRecord);
								Toast.makeText(EvaluateRecordActivity.this, "评价已存在，覆盖评价信息", Toast.LENGTH_SHORT).show();
								if("main3".equals(version)){//转到正式版界面
									Intent intent = new Intent();
									intent.setClass(EvaluateRecordActivity.this,RecordsActivity.class);
							    	intent.putExtra("version", version);
							    	intent.putExtra("companyType", companyType);
							    	intent.putExtra("tab", 3);
									startActivity(intent);
								}
								finish();
							}
						});
						dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog.show();
					}
				} else {
					// Records that are not type 1 are updated as they are, keeping their Type and
					// Status.
					dbManager.modifyEvaluateRecord(evaluateRecord);
					Toast.makeText(EvaluateRecordActivity.this, "评价已修改，更新评价信息", Toast.LENGTH_SHORT).show();
					if("main3".equals(version)){//转到正式版界面
						Intent intent = new Intent();
						intent.setClass(EvaluateRecordActivity.this,RecordsActivity.class);
				    	intent.putExtra("version", version);
				    	intent.putExtra("companyType", companyType);
				    	intent.putExtra("tab", 3);
						startActivity(intent);
					}
					finish();
				}
				break;

			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		verifi_lv = (LinearListView) findViewById(R.id.evaluate_list);

		remark_edit = (EditText) findViewById(R.id.remark_edit);
		// The remark box starts with the stored remark, so editing a saved record begins from its
		// previous text.
		remark_edit.setText(evaluateRecord.process_remark);
		verifiAdapter = new EvaluateRecordAdapter(this, evaluateRecord);

		verifi_lv.setAdapter(verifiAdapter);

		// Status 2 makes the record read-only: the remark cannot be edited and the confirm button
		// is hidden.
		if (evaluateRecord.Status == 2) {
			remark_edit.setEnabled(false);
			autoinput_confirm.setVisibility(Button.INVISIBLE);
		}

		// A type 1 record that already has a remark is also read-only. Example: Type 1 with remark
		// "ok" is locked, while Type 1 with an empty remark can still be filled in and saved as
		// type 2.
		if (evaluateRecord.process_remark != null && !"".equals(evaluateRecord.process_remark)
				&& evaluateRecord.Type == 1) {
			remark_edit.setEnabled(false);
			autoinput_confirm.setVisibility(Button.INVISIBLE);
		}
	}

	/**
	 * 初始化参数
	 */
	private boolean initParam() {
		boolean flag = false;
		dbManager = new DBManager(EvaluateRecordActivity.this);

		// Missing extras default to 0 and are passed to the query unchanged. If no record matches,
		// the method shows a toast and returns false.
		pid = getIntent().getIntExtra("pid", 0);
		Type = getIntent().getIntExtra("Type", 0);

		evaluateRecord = dbManager.queryEvaluateRecord(pid, Type);

		if (evaluateRecord == null) {
			Toast.makeText(EvaluateRecordActivity.this, "没有评价信息载入....,结束展示！", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 设置点击监听
	 */
	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
	}

	/**
	 * 监听菜单按钮
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluaterecord_activity);

		// Views and listeners are set up only when a record was loaded. Otherwise initView would
		// read fields of a null record.
		if (initParam()) {
			initView();
			setClickListener();
		} else {
			finish();
		}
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
}
