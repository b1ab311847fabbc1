/*
 * Shows a title-less dialog of six auto-complete fields used to filter verification tasks held on
 * the device. The constructor builds the item list, inflates a row per item into search_layout at
 * its pos, and wires the search button. On click, each field is copied into its item and every
 * non-empty entry is stored in SharedPreferences. A VerificationLocalQueryTask then runs over the
 * whole list, with the host activity as its callback. The host must be a VerificationTaskActivity,
 * because the constructor casts to it.
 */
package com.renmelin.app.widget.popwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.activity.VerificationTaskActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.entity.SearchItem;
import com.sybenia.task.VerificationLocalQueryTask;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/*
 * 检验任务本地条件查询对话框
 */
@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
@TargetApi(8)
public class VerificationLocalDialog
{

	private View mMenuView;
	private Dialog dialog;

	private LayoutInflater inflater;
	private LinearLayout search_layout;

	private ArrayList<SearchItem> itemList;

	private Button btn_search;
	// Opened on the same preference file name that VerificationRemoteDialog uses. Each item.key
	// names one stored entry.
	private SharedPreferences sp;

	private VerificationTaskActivity activity;
	private Context context;

	public VerificationLocalDialog(Activity context)
	{
		this.context = context;
		// Throws ClassCastException if the host is any other Activity.
		activity = (VerificationTaskActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.search_local_dialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = dialog.getWindow();

		win.getDecorView().setPadding(10, 0, 10, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		// Touching outside closes the dialog without running a query.
		dialog.setCanceledOnTouchOutside(true);

		dialog.setContentView(mMenuView);

		btn_search = (Button) mMenuView.findViewById(R.id.btn_search);
		search_layout = (LinearLayout) mMenuView
				.findViewById(R.id.search_layout);

		sp = context.getSharedPreferences("androidpn_client", 0);

		initSearchList();
		addSearchItems();
		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				for (SearchItem item : itemList)
				{
					MyAutoCompleteTextView content = (MyAutoCompleteTextView) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.search_content);
					item.content = content.getText().toString();
					// Empty fields are not saved, but they stay in itemList with empty content and
					// still reach the task.
					if (!"".equals(item.content))
					{
						saveSearchItem(item);
					}
				}

				// The full list goes to the task, not just the filled fields, so an all-empty form
				// still starts a query. The false flag is passed through as given.
				VerificationLocalQueryTask task=new  VerificationLocalQueryTask(context, itemList, false);
				task.setVerificationLocalQueryCallBack(activity);
				task.execute();
							
			
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mMenuView.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				dialog.dismiss();
			}
		});

	}

	// Builds six items whose list index equals pos. addSearchItems and the click handler both
	// depend on that match, so a new item needs the next pos at the same index.
	private void initSearchList()
	{

		itemList = new ArrayList<SearchItem>();
		
		//楼盘名称
		SearchItem buildingName=new SearchItem();
		buildingName.key="buildingName";
		buildingName.pos=0;
		buildingName.text="楼盘:        ";
		itemList.add(0,buildingName);
		
					
		// 地址
		SearchItem address = new SearchItem();
		address.key = "address";
		address.pos = 1;
		address.text = "地址:        ";
		itemList.add(1, address);

		// 楼栋
		SearchItem building = new SearchItem();
		building.key = "building";
		building.pos = 2;
		building.text = "栋:            ";
		itemList.add(2, building);

		// 注册代码
		SearchItem registCode = new SearchItem();
		registCode.key = "Regist_number";
		registCode.pos = 3;
		registCode.text = "注册代码:";
		itemList.add(3, registCode);
		
		//内部编号
		SearchItem useNumber = new SearchItem();
		useNumber.key = "useNumber";
		useNumber.pos = 4;
		useNumber.text = "内部编号:";
		itemList.add(4, useNumber);
		
		//电梯编号
		SearchItem regNum = new SearchItem();
		regNum.key = "regNum";
		regNum.pos = 5;
		regNum.text = "电梯编号:";
		itemList.add(5, regNum);
	
	}

	private void addSearchItems()
	{
		for (int i = 0; i < itemList.size(); ++i)
		{
			SearchItem item = itemList.get(i);

			View container = inflater.inflate(R.layout.install_search_item,
					null);

			TextView text = (TextView) container.findViewById(R.id.search_text);
			text.setText(item.text);

			MyAutoCompleteTextView content = (MyAutoCompleteTextView) container
					.findViewById(R.id.search_content);

			// Each field's adapter gets item.key, the same key saveSearchItem writes under.
			AutoCompleteAdapter itemAdapter = new AutoCompleteAdapter(context,
					item.key);
			content.setAdapter(itemAdapter);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The fourth row (pos 3, the Regist_number row) gets 45 instead of 15, which opens a
			// larger gap above it.
			if(item.pos==3){
				params.topMargin=(int)45;
			}else{
			params.topMargin = 15;}
			search_layout.addView(container, item.pos, params);
		}
	}

	// 保存搜索关键字
	private void saveSearchItem(SearchItem item)
	{

		// This is a read-modify-write. The stored string for this key is turned into a list,
		// StringHelper.saveMyList combines it with the new content, and the result replaces the
		// old value. commit() writes synchronously on the calling thread.
		List<String> keyList = StringHelper.String2MyList(sp.getString(
				item.key, ""));
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString(item.key, StringHelper.saveMyList(keyList,
				item.content));
		mEditor.commit();
	}

	// 显示窗口
	public void show()
	{
		if (dialog != null)
			dialog.show();
	}
}
