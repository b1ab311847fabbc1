/*
 * Shows one evaluation push and lets the user write a remark for it. initData resolves the
 * Push_Evalute from a stored PushMessage found by "id" or from the "message" JSON, restores any
 * earlier remark from the stored respond field, and lists the fields with EvaluateItemAdapter. For
 * an unread stored message it also sends a receipt through EvaluteReceiptTask. Confirm writes the
 * remark to the matching database row, or inserts a new read row when none matches, then opens
 * MessageActivity on tab 0. Back marks an unread message read and posts a MessageEvent.
 */
package com.android.jpush.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.jpush.entity.Evalute_Remark;
import com.android.jpush.entity.PushMessage;
import com.android.jpush.entity.Push_Evalute;
import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.MessageEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.widget.LinearListView;

public class Noti_EvaluteActivity extends Activity {
	public static final int Beizhu_Max_Length = 100;
	private int id;
	private PushMessage pushMessage;
	private Evalute_Remark remark;
	private Push_Evalute evalute;
	private String message,pid;
	private LinearListView verifi_lv;
	private EvaluateItemAdapter verifiAdapter;
	private DBManager dbManager;
	private EditText remark_edit;
	private Button autoinput_back, autoinput_confirm;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.autoinput_back:
				checkData();
				finish();
				break;
			case R.id.autoinput_ok:
				// Only an empty string is rejected; text made only of whitespace passes.
				remark.setRemark(remark_edit.getText().toString());
				if (evalute != null)
					remark.setPid(evalute.getPid());
				if (remark.getRemark() == null
						|| "".equals(remark.getRemark())) {
					Toast.makeText(Noti_EvaluteActivity.this,
							"请填写处理内容，不能为空！ ", Toast.LENGTH_SHORT).show();
					// Leaving the switch here keeps the screen open for correction.
					break;
				}
				PushMessage newPush = null;
				// The row is matched by send time and pid rather than id, so a message opened from
				// raw JSON still finds its stored copy.
				if (evalute != null) {
					newPush = dbManager.queryPushMessageByStr(
							evalute.getSendTime(), evalute.getPid());
				}
				if (newPush != null) {
					// The respond field holds the remark JSON, which initData reads back through
					// RemarkFromJson on the next open.
					newPush.setRespond(PushMessage.RemarkToJson(remark));
					if (newPush.getStatus() == PushMessage.Status.UnRead)
						newPush.setStatus(PushMessage.Status.Read);
					dbManager.modifyPushMessage(newPush);
					Toast.makeText(Noti_EvaluteActivity.this, "评价已更新",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(Noti_EvaluteActivity.this,
							MessageActivity.class);
					// Position 0 selects the first tab, the one that holds evaluations.
					intent.putExtra("position", 0);
					startActivity(intent);
					finish();
				} else {
					// With no matching row, a new one is stored as already read, holding the raw
					// message JSON and the remark.
					PushMessage save = new PushMessage();
					save.setMessage(message);
					save.setStatus(PushMessage.Status.Read);
					save.setType(PushMessage.Type.Evalute);
					save.setRespond(PushMessage.RemarkToJson(remark));
					if (evalute != null) {
						save.setPid(evalute.getPid());
						save.setTime(evalute.getSendTime());
					}
					dbManager.insertPushMessage(save);
					Toast.makeText(Noti_EvaluteActivity.this, "评价已保存",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(Noti_EvaluteActivity.this,
							MessageActivity.class);
					intent.putExtra("position", 0);
					startActivity(intent);
					finish();
				}

			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);
	}

	private void initData(Intent intent) {
		id = intent.getIntExtra("id", 0);
		message = intent.getStringExtra("message");
		// These are reset on every intent so onNewIntent does not mix data from the previous
		// message.
		remark = null;
		pushMessage = null;
		evalute = null;
		if (id > 0) {
			pushMessage = dbManager.queryPushMessageByID(id + "");
			if (pushMessage != null)
				evalute = PushMessage.EvaluteFromJson(pushMessage.getMessage());
		} else {
			evalute = PushMessage.EvaluteFromJson(message);
		}
		if (pushMessage != null && pushMessage.getRespond() != null)
			remark = PushMessage.RemarkFromJson(pushMessage.getRespond());
		// A fresh remark ensures getRemark and the confirm handler always have an object.
		if (remark == null) {
			remark = new Evalute_Remark();
		}
		if (evalute == null) {
			Toast.makeText(this, "消息内容错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		// The views are looked up on every initData call, including calls from onNewIntent.
		autoinput_back = (Button) findViewById(R.id.autoinput_back);
		autoinput_confirm = (Button) findViewById(R.id.autoinput_ok);
		verifi_lv = (LinearListView) findViewById(R.id.evaluate_list);
		remark_edit = (EditText) findViewById(R.id.remark_edit);
		if (remark.getRemark() == null || "".equals(remark.getRemark()))
			remark_edit.setText("");
		else
			remark_edit.setText(remark.getRemark());
		if (evalute != null) {
			verifiAdapter = new EvaluateItemAdapter(Noti_EvaluteActivity.this,
					evalute);
			verifi_lv.setAdapter(verifiAdapter);
		}
		// Upload status makes the screen read-only: the remark field is disabled and the confirm
		// button hidden.
		if (pushMessage != null
				&& pushMessage.getStatus() == PushMessage.Status.Upload) {
			remark_edit.setEnabled(false);
			autoinput_confirm.setVisibility(View.INVISIBLE);
		}
		if (pushMessage != null
				&& pushMessage.getStatus() == PushMessage.Status.UnRead) {
			SharedPreferences sharedPrefs = getSharedPreferences(
					"androidpn_client", MODE_PRIVATE);
			String role = sharedPrefs.getString("role",
					"0");
			String uid = sharedPrefs.getString("userId",
					"0");
			LocalAddress address=AppLocalData.getLocalAddress(this);
			// The receipt goes out only when the saved role is "18". It sends the user id and the
			// evaluation pid.
			if ("18".equals(role)) {
				pid = evalute != null ? evalute.getPid() : null;
				EvaluteReceiptTask task = new EvaluteReceiptTask(address.getLabelServer(), address.getLabelPort());
				task.execute(uid, pid);
			}
		}
	}

	private void setClickListener() {
		autoinput_back.setOnClickListener(listener);
		autoinput_confirm.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, and every other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(
				keyCode, event);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluaterecord_activity);
		dbManager = new DBManager(this);
		// dbManager must exist before initData queries it. Click listeners come after, because the
		// buttons are found inside initData.
		initData(getIntent());
		setClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void checkData() {
		// The same fallback lookup by send time and pid covers evaluations opened from raw JSON.
		if (pushMessage == null && evalute != null) {
			pushMessage = dbManager.queryPushMessageByStr(evalute.getSendTime(),
					evalute.getPid());
		}
		if (pushMessage != null)
			if (pushMessage.getStatus() == PushMessage.Status.UnRead) {
				pushMessage.setStatus(PushMessage.Status.Read);
				dbManager.modifyPushMessage(pushMessage);
				MessageEvent event = new MessageEvent();
				event.setId(pushMessage.getId());
				event.setType(PushMessage.Type.Evalute);
				AppBus.getInstance().post(event);
			}
	}

	@Override
	public void onBackPressed() {
		checkData();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (dbManager != null)
			dbManager.close();
		super.onDestroy();
	}

}
