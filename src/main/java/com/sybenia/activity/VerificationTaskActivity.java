/*
 * Shows the list of verification tasks, loads them with VerificationLocalQueryTask on creation and
 * on refresh, and keeps a "task count / unfinished" summary in record_cur. Both query callbacks
 * replace the adapter's list and recount the tasks, treating a task as done when its status is
 * "已审核" or "已完成". The buttons open a remote search dialog, a local search dialog or the zxing
 * CaptureActivity scanner. Tapping a row opens VerificationRecordActivity for that task unless the
 * task is already "已完成". The two counters are shared by both callbacks and are reset on each
 * result.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.VerificationTaskAdapter;
import com.sybenia.entity.SearchItem;
import com.sybenia.entity.Verification_Task;
import com.sybenia.task.VerificationLocalQueryCallBack;
import com.sybenia.task.VerificationLocalQueryTask;
import com.sybenia.task.VerificationQueryCallBack;
import com.renmelin.app.widget.popwindow.VerificationLocalDialog;
import com.renmelin.app.widget.popwindow.VerificationRemoteDialog;

import java.util.ArrayList;
import java.util.List;

public class VerificationTaskActivity extends Activity implements
		VerificationQueryCallBack,VerificationLocalQueryCallBack {

	private Button back_bt;
	private Button new_bt;
	private Button operation_bt;
	private Button install_check; //在核查中不显示
	private ListView record_lv;
	private TextView record_cur;
	private TextView record_total; //在核查中不显示
	private ImageView record_search;
	private ImageView record_refresh;
	/**
	 * Backing list handed to the adapter in initView; later results reach the adapter through its
	 * setNewList, not through this field.
	 */
	private List<Verification_Task> verifiList = new ArrayList<Verification_Task>();
	private VerificationTaskAdapter verifiAdapter;
	private int cur_num = 0; //总任务数
	private int shenhe_num = 0; //已审核数量
	
	private void initView() {
		back_bt = (Button) findViewById(R.id.back);
		operation_bt = (Button) findViewById(R.id.operation);
		new_bt = (Button) findViewById(R.id.new_item);
		install_check = (Button) findViewById(R.id.install_check);
		record_lv = (ListView) findViewById(R.id.record_list);
		record_cur = (TextView) findViewById(R.id.record_cur);
		record_search = (ImageView) findViewById(R.id.record_search);
		record_total = (TextView) findViewById(R.id.record_total);
		record_refresh = (ImageView) findViewById(R.id.record_refresh);
		install_check.setVisibility(View.GONE);
		record_total.setVisibility(View.GONE);
		// The layout is install_record_activity, so its generic buttons are relabelled here as
		// search and scan.
		operation_bt.setText("搜索");
		// Both counters are still 0 here, so the label shows zero tasks and zero unfinished until
		// the first query result arrives.
		record_cur.setText("任务数 : "+this.cur_num+"\n未完成: "+(this.cur_num-this.shenhe_num));
		new_bt.setText("扫描");
		verifiAdapter = new VerificationTaskAdapter(this, verifiList);
		record_lv.setAdapter(verifiAdapter);
		record_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows whose status is "已完成" ignore the tap; any other status opens the record
				// screen with the row's task_id in the "task_id" extra.
				if(!"已完成".equals(verifiAdapter.getList().get(position).status)){
				Intent intent = new Intent();
				intent.putExtra("task_id", verifiAdapter.getList()
						.get(position).task_id);
				intent.setClass(VerificationTaskActivity.this,
						VerificationRecordActivity.class);
				startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_record_activity);
		initView();
		back_bt.setOnClickListener(listener);
		operation_bt.setOnClickListener(listener);
		new_bt.setOnClickListener(listener);
		record_search.setOnClickListener(listener);
		record_refresh.setOnClickListener(listener);
		// Passes an empty SearchItem list, like the refresh button, but with true as the third
		// argument where refresh passes false; this activity is registered to receive the result
		// in localCallBack.
		List<SearchItem> searchList = new ArrayList<SearchItem>();
		VerificationLocalQueryTask task = new VerificationLocalQueryTask(
				VerificationTaskActivity.this, searchList,true);
		task.setVerificationLocalQueryCallBack(VerificationTaskActivity.this);
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.operation://远程搜索
				VerificationRemoteDialog verifiDialog = new VerificationRemoteDialog(VerificationTaskActivity.this);
				verifiDialog.show();
				break;
			case R.id.new_item:
				Intent intent = new Intent();
				intent.setClass(VerificationTaskActivity.this, CaptureActivity.class);
				intent.putExtra("index", "verifi");
				startActivity(intent);
				break;
			case R.id.record_search: //本地搜索
				VerificationLocalDialog localDialog = new VerificationLocalDialog(VerificationTaskActivity.this);
				localDialog.show();
				break;
			case R.id.record_refresh: //刷新所有任务信息
				// Same query as in onCreate but with false as the third argument; the result again
				// arrives in localCallBack.
				List<SearchItem> searchList = new ArrayList<SearchItem>();
				VerificationLocalQueryTask task = new VerificationLocalQueryTask(
						VerificationTaskActivity.this, searchList,false);
				task.setVerificationLocalQueryCallBack(VerificationTaskActivity.this);
				task.execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void callBack(List<Verification_Task> queryList) {
		// A null result leaves the current list and counts untouched.
		if(queryList != null) {
			verifiAdapter.setNewList(queryList);
			// The counters are reset before recounting so repeated results don't add up; e.g. 5
			// tasks with 2 "已审核" and 1 "已完成" give cur_num 5, shenhe_num 3 and "未完成: 2".
			shenhe_num = 0;
			cur_num = 0;
			for(int i = 0; i < queryList.size(); i ++){
				if("已审核".equals(queryList.get(i).status) || "已完成".equals(queryList.get(i).status)){
					shenhe_num ++;
				}
				cur_num ++;
			}
			record_cur.setText("任务数: "+cur_num+"\n未完成: "+(cur_num-shenhe_num));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so it has no effect; every other key keeps its
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void localCallBack(List<Verification_Task> queryList,boolean first) {
		// Performs the same update as callBack and also logs the regNum of each counted task; the
		// first flag is not read here.
		if(queryList != null){
			verifiAdapter.setNewList(queryList);
			shenhe_num = 0;
			cur_num = 0;
			for(int i = 0; i < queryList.size(); i ++){
				if("已审核".equals(queryList.get(i).status) || "已完成".equals(queryList.get(i).status)){
					Log.e("localCallBack", queryList.get(i).regNum);
					shenhe_num ++;
				}
				cur_num ++;
			}
			record_cur.setText("任务数: "+cur_num+"\n未完成: "+(cur_num-shenhe_num));
		}
	}

}
