/*
 * Shows install check results handed over by the starting screen: an address, a building name and
 * a parcelable list of Install_Task_Check rows, all read from the intent in onCreate. The rows are
 * shown through an InstallConfirmAdapter. When the list is missing or empty, only a toast is shown
 * and no adapter is set. The back button finishes the activity, and the menu key is swallowed.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.adapter.InstallConfirmAdapter;
import com.sybenia.entity.Install_Task_Check;

import java.util.ArrayList;

public class InstallDetailsActivity extends Activity {

	private TextView check_addressTextView;
	private TextView check_buildingNameTextView;
	private Button back;
	private ListView record_lv;
	private InstallConfirmAdapter installAdapter;

	private ArrayList<Install_Task_Check> checkList;
	// 查询小区号
	private String check_address;
	// 查询楼号
	private String check_buildingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.installdetails_activity);

		check_addressTextView = (TextView) this.findViewById(R.id.check_address);
		check_buildingNameTextView = (TextView) this.findViewById(R.id.check_buildingName);
		record_lv = (ListView) this.findViewById(R.id.record_list);
		back = (Button) this.findViewById(R.id.operadetail_back_bt);
		Intent intent = this.getIntent();
		// The keys check_Task_List, check_address and check_buildingName must match those the
		// caller puts in; a missing string extra leaves its TextView empty.
		checkList = intent.getParcelableArrayListExtra("check_Task_List");
		check_address = intent.getStringExtra("check_address");
		check_buildingName = intent.getStringExtra("check_buildingName");
		check_addressTextView.setText(check_address);
		check_buildingNameTextView.setText(check_buildingName);
		back.setOnClickListener(back_listener);
		// Null and empty are handled alike: the user is told nothing matched and the ListView
		// stays without an adapter.
		if (checkList == null || checkList.size() == 0) {
			Toast.makeText(this, "没有查询到满足条件的结果！", Toast.LENGTH_SHORT).show();
		} else {
			installAdapter = new InstallConfirmAdapter(this, checkList);
			record_lv.setAdapter(installAdapter);

		}

	}

	// 返回按钮的监听事件
	private View.OnClickListener back_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InstallDetailsActivity.this.finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key so no options menu opens; other keys fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
