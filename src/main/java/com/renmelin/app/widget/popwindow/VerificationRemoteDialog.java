/*
 * Shows a title-less dialog with two auto-complete fields, address and building name, for querying
 * verification tasks through VerificationQueryTask. The constructor builds the items, inflates a
 * row per item at its pos into search_layout, and wires the search button. On click, every field
 * is copied into its item and non-empty ones are stored in SharedPreferences. If at least one
 * field was filled, the task runs over the full list with the host activity as its callback and
 * the dialog closes. Otherwise a toast asks for input and the dialog stays. The host must be a
 * VerificationTaskActivity.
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
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.activity.VerificationTaskActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.entity.SearchItem;
import com.sybenia.task.VerificationQueryTask;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
@TargetApi(8)
public class VerificationRemoteDialog
{

	private View mMenuView;
	private Dialog dialog;

	private LayoutInflater inflater;
	private LinearLayout search_layout;

	private ArrayList<SearchItem> itemList;

	private Button btn_search;
	private SharedPreferences sp;

	private VerificationTaskActivity activity;
	private Context context;

	public VerificationRemoteDialog(Activity context)
	{
		this.context = context;
		// Throws ClassCastException unless the host is a VerificationTaskActivity.
		activity = (VerificationTaskActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.search_install_dialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = dialog.getWindow();

		win.getDecorView().setPadding(10, 0, 10, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);// 设置点击屏幕Dialog消失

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

				// Becomes true once any field holds text, and stays false only when both fields
				// are empty.
				boolean blank = false;
				for (SearchItem item : itemList)
				{
					MyAutoCompleteTextView content = (MyAutoCompleteTextView) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.search_content);
					item.content = content.getText().toString();
					if (item.content != null && !"".equals(item.content))
					{
						blank = true;
						saveSearchItem(item);
					}
				}
				if (!blank)
				{
					// This branch saves nothing and runs no query. The dialog and keyboard stay
					// open for another try.
					Toast.makeText(context, "不能输入都为空",
							Toast.LENGTH_SHORT).show();
				} else
				{
					// An empty field stays in the list, with empty content, next to the filled
					// one.
					VerificationQueryTask task = new VerificationQueryTask(context,
							itemList);
					task.setVerificationQueryCallBack(activity);
					task.execute();
					
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mMenuView.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
					dialog.dismiss();
				}
			}
		});

	}

	// List index equals pos for both items: address first, building name second, the reverse of
	// the local dialog's order.
	private void initSearchList()
	{

		itemList = new ArrayList<SearchItem>();

		// 地址
		SearchItem address = new SearchItem();
		address.key = "address";
		address.pos = 0;
		address.text = "地址:";
		itemList.add(0, address);
		// 楼盘
		SearchItem buildingName = new SearchItem();
		buildingName.key = "buildingName";
		buildingName.pos = 1;
		buildingName.text = "楼盘:";
		itemList.add(1, buildingName);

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

			AutoCompleteAdapter itemAdapter = new AutoCompleteAdapter(context,
					item.key);
			content.setAdapter(itemAdapter);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every row here uses the same 25 margin, unlike the local dialog's 15/45 split.
			params.topMargin = 25;
			search_layout.addView(container, item.pos, params);
		}
	}

	// 保存搜索关键字
	private void saveSearchItem(SearchItem item)
	{

		// Works like the local dialog's version, on the same preference file, so address and
		// buildingName entries from either dialog are stored under the same keys.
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
