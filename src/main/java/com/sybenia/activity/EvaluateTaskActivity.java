/*
 * Shows the evaluation list in the shared record-list layout. On creation a local query task fills
 * the list, and the refresh icon starts a server query. Both tasks report back through the two
 * callbacks, which replace the adapter's list and update the count label. Tapping a row opens
 * EvaluateRecordActivity for that row's pid. The server callback ignores a null result, so a
 * failed refresh leaves the shown list as it was.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.adapter.EvaluateTaskAdapter;
import com.sybenia.entity.EvaluateRecord;
import com.sybenia.task.EvaluateLocalQueryCallBack;
import com.sybenia.task.EvaluateLocalQueryTask;
import com.sybenia.task.EvaluateQueryCallBack;
import com.sybenia.task.EvaluateQueryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表界面：打开时载入本地评价信息，刷新时从服务端获取本公司电梯的评价，
 * 点击一条进入评价处理（EvaluateRecordActivity）。
 */
public class EvaluateTaskActivity extends Activity implements
		EvaluateQueryCallBack,EvaluateLocalQueryCallBack {

	private Button back_bt;
	private ListView record_lv;
	private TextView record_cur;
	private ImageView record_refresh;
	private List<EvaluateRecord> evaluateList = new ArrayList<EvaluateRecord>();
	private EvaluateTaskAdapter evaluateAdapter;

	private void initView() {
		back_bt = (Button) findViewById(R.id.back);
		record_lv = (ListView) findViewById(R.id.record_list);
		record_cur = (TextView) findViewById(R.id.record_cur);
		record_refresh = (ImageView) findViewById(R.id.record_refresh);
		// 评价没有搜索、扫描和粘贴查询
		findViewById(R.id.operation).setVisibility(View.GONE);
		findViewById(R.id.new_item).setVisibility(View.GONE);
		findViewById(R.id.install_check).setVisibility(View.GONE);
		findViewById(R.id.record_search).setVisibility(View.GONE);
		findViewById(R.id.record_search_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.record_title)).setText("评价");
		// The label starts at zero until a callback reports the loaded list's size.
		record_cur.setText("评价数: 0");
		// The adapter starts on the empty evaluateList; later results replace it through
		// setNewList rather than through this field.
		evaluateAdapter = new EvaluateTaskAdapter(this, evaluateList);
		record_lv.setAdapter(evaluateAdapter);
		record_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				// Reads the row from the adapter's current list, because setNewList swaps that
				// list in and evaluateList may no longer be what is shown; Type 1 is passed to
				// EvaluateRecordActivity as is.
				intent.putExtra("pid", evaluateAdapter.getList().get(position).pid);
				intent.putExtra("Type", 1);
				intent.setClass(EvaluateTaskActivity.this,
						EvaluateRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_record_activity);
		initView();
		back_bt.setOnClickListener(listener);
		record_refresh.setOnClickListener(listener);
		// The local query runs once per creation, and the activity itself receives its result
		// through localCallBack.
		EvaluateLocalQueryTask task = new EvaluateLocalQueryTask(EvaluateTaskActivity.this);
		task.setEvaluateLocalQueryCallBack(EvaluateTaskActivity.this);
		task.execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.record_refresh: //从服务端获取评价信息
				EvaluateQueryTask task = new EvaluateQueryTask(EvaluateTaskActivity.this);
				task.setEvaluateQueryCallBack(EvaluateTaskActivity.this);
				task.execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void callBack(List<EvaluateRecord> inRecordList) {
		// 获取失败或没有评价时为null，列表不变
		if (inRecordList != null) {
			localCallBack(inRecordList);
		}
	}

	@Override
	public void localCallBack(List<EvaluateRecord> inRecordList) {
		// Expects a non-null list: callBack filters out null before delegating here, while the
		// local task calls this method directly.
		evaluateAdapter.setNewList(inRecordList);
		record_cur.setText("评价数: " + inRecordList.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the menu key so it does nothing on this screen; every other key gets the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
