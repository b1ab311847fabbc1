/*
 * Lists installation work orders and routes the user to scanning, searching and checked-task
 * screens. The mode comes from the "type" intent extra, read in initView, and it decides both the
 * startup query in onCreate and what the operation and refresh controls do. Queries run as
 * InstallQueryTask or InstallLocalQueryTask, and their results come back through callBack or
 * localCallBack. Those callbacks swap the adapter's list, update the count labels and cache the
 * remote total in the "androidpn_client" preferences for the next launch. InstallcallBack forwards
 * the checked task items it receives to InstallDetailsActivity.
 */
package com.sybenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.adapter.InstallRecordAdapter;
import com.sybenia.entity.InstallRecord;
import com.sybenia.entity.Install_Task_Check;
import com.sybenia.entity.SearchItem;
import com.sybenia.task.InstallCheckCallBack;
import com.sybenia.task.InstallLocalQueryCallBack;
import com.sybenia.task.InstallLocalQueryTask;
import com.sybenia.task.InstallQueryCallBack;
import com.sybenia.task.InstallQueryTask;
import com.renmelin.app.widget.popwindow.InstallCheckRemoteDialog;
import com.renmelin.app.widget.popwindow.InstallLocalDialog;
import com.renmelin.app.widget.popwindow.InstallRemoteDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the three callback interfaces so query tasks can hand results back to this screen;
 * each task is given this activity as its callback before execute().
 */
public class InstallRecordActivity extends Activity implements
		InstallQueryCallBack,InstallLocalQueryCallBack,InstallCheckCallBack {

	/**
	 * 返回
	 */
	private Button back_bt;

	/**
	 * 操作按钮
	 */
	private Button operation_bt;

	/**
	 * 新增工单
	 */
	private Button new_bt;

	/**
	 * 当前状态值,0:默认状态，1:某一具体状态
	 */
	private int Type = 0; 

	/**
	 * 默认入口
	 */
	public static final int Search_Type = 0;
	/**
	 * 某一具体状态入口
	 */
	public static final int Refresh_Type = 1;
	/**
	 * 所有工单
	 */
	public static final int All_Type = 2;

	private ListView record_lv;

	/**
	 * Backs record_lv; result callbacks replace its list through setNewList, and item clicks read
	 * rows back through getList, so a clicked position refers to the adapter's current list.
	 */
	private InstallRecordAdapter installAdapter;

	private SharedPreferences sp;

	private DBManager dbManager;

	/**
	 * Starts empty and is handed to the adapter in initView; later results reach the adapter
	 * through setNewList instead of this field.
	 */
	private List<InstallRecord> installList = new ArrayList<InstallRecord>();

	// 该计数器用于记录上次获取到的总任务量（缓存在SharedPreferences中）
	private int total_num = 0;

	// 该计数器用于记录当前列表显示的任务数
	private int cur_num = 0;

	// 默认入口，成员变量 搜索键
	private ImageView record_search;
	// 某一具体状态入口，成员变量 刷新键
	private ImageView record_refresh;

	/**
	 * Shows the cached total in Search_Type and is overwritten by callBack with the total a query
	 * reports.
	 */
	private TextView record_total;

	/**
	 * Starts from cur_num, which stays 0, and callBack sets it to the size of each non-empty
	 * result.
	 */
	private TextView record_cur;
	
	/**
	 * 查询所有已检查任务项的按钮
	 */
	private Button check_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_record_activity);

		// The same preferences file holds the login userId and companyId read by the query
		// builders, plus the total_num cache written by callBack.
		sp = getSharedPreferences("androidpn_client", MODE_PRIVATE);

		// Cached total from the previous remote query, which initView shows in Search_Type before
		// any new result arrives.
		total_num = sp.getInt("total_num", 0);

		// initView must run before the listeners are attached, since it fills in the view fields,
		// and before the Type check below, since it reads Type from the intent.
		initView();
		back_bt.setOnClickListener(listener);
		operation_bt.setOnClickListener(listener);
		new_bt.setOnClickListener(listener);
		check_bt.setOnClickListener(listener);
		record_search.setOnClickListener(listener);
		record_refresh.setOnClickListener(listener);

		List<SearchItem> searchList = null;

		// Only Refresh_Type passes a userId filter; in Search_Type and other modes the task gets a
		// null list.
		if (Type == 1) {
			searchList = constructRefreshList();
		}
		// No query runs without a stored userId; the last flag is false here and true for queries
		// started from the buttons.
		if (!"".equals(sp.getString("userId", ""))) {
			InstallQueryTask task = new InstallQueryTask(this, searchList,
					Type, false);
			task.setInstallQueryCallBack(this);
			task.execute();
		} else {
			Toast.makeText(this, "未登陆，无法获取任务列表", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 窗口销毁时回调 1.数据库工具类关闭
	 */
	@Override
	protected void onDestroy() {
		if (dbManager != null) {
			// Releases the DBManager opened in initView.
			dbManager.close();
		}
		super.onDestroy();
	}

	/**
	 * 获取当前时间的字符串格式
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTime() {

		// Minute precision in the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		String str = formatter.format(curDate);

		return str;
	}

	/**
	 * onClick 界面元素监听器实现
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.back:
					InstallRecordActivity.this.finish();
					break;
				// 刷新或搜索
				case R.id.operation:
					// In Refresh_Type the button re-runs the user's query, in Search_Type it opens
					// the remote search dialog, and with All_Type it does nothing.
					if (Type == Refresh_Type) {
						List<SearchItem> searchList = constructRefreshList();
						InstallQueryTask task = new InstallQueryTask(
								InstallRecordActivity.this, searchList, Type,
								true);
						task.setInstallQueryCallBack(InstallRecordActivity.this);
						task.execute();
						
					} else if (Type == Search_Type) {
						InstallRemoteDialog installDialog = new InstallRemoteDialog(
								InstallRecordActivity.this);
						installDialog.show();
					}

					break;
				case R.id.new_item:
					// Opens the scanner with index "install" and no install_id; the item click
					// below adds the id of an existing order.
					Intent intent = new Intent();
					intent.putExtra("index", "install");
					intent.setClass(InstallRecordActivity.this,
							CaptureActivity.class);
					InstallRecordActivity.this.startActivity(intent);
					break;
				case R.id.install_check:
					InstallCheckRemoteDialog checkDialog = new InstallCheckRemoteDialog(
							InstallRecordActivity.this);
					checkDialog.show();
					break;
				case R.id.record_search:
					InstallLocalDialog searchDialog = new InstallLocalDialog(
							InstallRecordActivity.this);
					searchDialog.show();
					break;
				case R.id.record_refresh:
					// Refresh_Type reloads through the local query task with no filter, while
					// other modes fetch the whole company's orders as All_Type. Type itself is not
					// changed, so callBack still handles the result according to the activity's
					// mode.
					if(Type == Refresh_Type){
						InstallLocalQueryTask task = new InstallLocalQueryTask(
								InstallRecordActivity.this, null);
						task.setInstallLocalQueryCallBack(InstallRecordActivity.this);
						task.execute();
						
					}else{
						List<SearchItem> searchList = constructCompanyRefreshList();
						InstallQueryTask task = new InstallQueryTask(
								InstallRecordActivity.this, searchList, All_Type,
								true);
						task.setInstallQueryCallBack(InstallRecordActivity.this);
						task.execute();
					}
					break;
			}
		}
	};

	private void initView() {
		back_bt = (Button) findViewById(R.id.back);
		operation_bt = (Button) findViewById(R.id.operation);
		new_bt = (Button) findViewById(R.id.new_item);
		check_bt = (Button) findViewById(R.id.install_check);
		record_lv = (ListView) findViewById(R.id.record_list);

		record_total = (TextView) findViewById(R.id.record_total);
		record_cur = (TextView) findViewById(R.id.record_cur);

		record_search = (ImageView) findViewById(R.id.record_search);
		record_refresh = (ImageView) findViewById(R.id.record_refresh);

		dbManager = new DBManager(this);

		// A missing extra falls back to Search_Type. A value of All_Type matches neither branch,
		// so the button keeps its layout text and the total label keeps its layout visibility.
		Type = getIntent().getIntExtra("type", Search_Type);

		if (Type == Refresh_Type) {
			operation_bt.setText("刷新");
		} else if (Type == Search_Type) {
			operation_bt.setText("搜索");
			record_total.setVisibility(View.VISIBLE);
			record_total.setText("剩余任务 : " + total_num);
		}

		record_cur.setText("当前任务 : " +cur_num);
		installAdapter = new InstallRecordAdapter(this, installList);
		record_lv.setAdapter(installAdapter);
		record_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
						// 点击任务进入装载界面，只有状态为未上传的任务可以再次装载
						if (!"已上传"
								.equals(installAdapter.getList().get(position).status)) {
							Intent intent = new Intent();
							intent.putExtra("index", "install");
							// install_id carries the clicked record's id; the new_item button
							// sends the same extras without it.
							intent.putExtra("install_id", installAdapter.getList().get(position).id);
							intent.setClass(InstallRecordActivity.this,
									CaptureActivity.class);
							InstallRecordActivity.this.startActivity(intent);
						}
				
					}
			});
	}

	/**
	 * 刷新列表时构造参数列表
	 * 
	 * @return
	 */
	private List<SearchItem> constructRefreshList() {
		List<SearchItem> searchList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		// Falls back to "0" when no userId is stored, whereas onCreate skips its query in that
		// case; the operation button calls this without that check.
		String userId = sp.getString("userId", "0");
		item.key = "userId";
		item.content = userId;
		searchList.add(item);
		return searchList;
	}

	/**
	 * 刷新公司所有安装工单列表时构造参数表
	 * @return
	 */
	private List<SearchItem> constructCompanyRefreshList() {
		// Builds five filters: the stored companyId under key "ywcompayId", and empty address,
		// buildingName, building and unit, so nothing narrows the query below the company. Because
		// i equals the list size before each add, add(i++, item) simply appends in this order.
		List<SearchItem> searchList = new ArrayList<SearchItem>();
		
		int i = 0;
		
		SearchItem item = new SearchItem();
		String companyId = sp.getString("companyId", "");
		item.key = "ywcompayId";
		item.content = companyId;
		searchList.add(i++, item);
		
		SearchItem item1 = new SearchItem();
		item1.key = "address";
		item1.content = "";
		searchList.add(i++, item1);
		
		SearchItem item2 = new SearchItem();
		item2.key = "buildingName";
		item2.content = "";
		searchList.add(i++, item2);
		
		SearchItem item3 = new SearchItem();
		item3.key = "building";
		item3.content = "";
		searchList.add(i++, item3);
		
		SearchItem item4 = new SearchItem();
		item4.key = "unit";
		item4.content = "";
		searchList.add(i++, item4);
		
		return searchList;
		
	}

	/**
	 * 回调函数，显示查询到的数据
	 */
	@Override
	public void callBack(List<InstallRecord> queryList, int Total) {
		// A null or empty result leaves the previous rows and the current count on screen.
		if (queryList != null && queryList.size() > 0) {
			installAdapter.setNewList(queryList);
			record_cur.setText("当前任务 : " + queryList.size());
		}
		// Type is the activity's mode, not the mode of the task that produced the result, so a
		// Search_Type screen also records totals from the company refresh. A Total of -1 or less
		// skips the update. Example: Total 12 shows "总的任务 : 12" and stores total_num 12, which the
		// next Search_Type launch shows as "剩余任务 : 12".
		if (Type == Search_Type || Type == All_Type) {
			if (Total > -1) {
				record_total.setText("总的任务 : " + Total);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("total_num", Total);
				editor.commit();
			}
		}
	}

	/**
	 * 去掉菜单按键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the menu key so the default handling never sees it; every other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 本地查询回调方法
	 */
	@Override
	public void localCallBack(List<InstallRecord> queryList) {
		// Same rule as callBack: a null or empty result keeps the current list, and the count
		// labels are not touched here.
		if(queryList!=null && queryList.size() >0){
			installAdapter.setNewList(queryList);
		}
	}

	/**
	 * 当前安装工单已检查的任务项回调用函数
	 */
	@Override
	public void InstallcallBack(ArrayList<Install_Task_Check> checkList,String check_address,String check_buildingName) {
		// Passes the checked items as a parcelable list, together with the address and building
		// name, to InstallDetailsActivity.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("check_Task_List", checkList);
		intent.putExtra("check_address", check_address);
		intent.putExtra("check_buildingName", check_buildingName);
		intent.setClass(this, InstallDetailsActivity.class);
		startActivity(intent);
	}
}
