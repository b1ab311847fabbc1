/*
 * Shows a title-less, full-width dialog with five autocomplete fields (building name, address,
 * building, registration code, internal number) and starts a local query with whatever was typed.
 * Rows are built from itemList in the constructor and read back by their pos index when search is
 * pressed. Each non-empty field is added to its history in the "androidpn_client" preferences. An
 * InstallLocalQueryTask then runs with the hosting InstallRecordActivity as its callback, even
 * when every field is empty. After that the keyboard is hidden and the dialog dismissed.
 */
package com.renmelin.app.widget.popwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.activity.InstallRecordActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.entity.SearchItem;
import com.sybenia.task.InstallLocalQueryTask;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class InstallLocalDialog {

	private SharedPreferences sp;
	private InstallRecordActivity activity;
	private Dialog dialog;
	private View mMenuView;
	private Button btn_search;
	private LinearLayout search_layout;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<SearchItem> itemList;

	@SuppressWarnings("deprecation")
	public InstallLocalDialog(Activity context) {
		this.context = context;
		// The cast means only an InstallRecordActivity can host this dialog; the same reference
		// becomes the query task's callback.
		this.activity = (InstallRecordActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.search_local_dialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// 去掉白边
		win.getDecorView().setPadding(10, 0, 10, 0);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// 点击周围可以取消退出
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(mMenuView);
		// 获取id
		btn_search = (Button) mMenuView.findViewById(R.id.btn_search);
		search_layout = (LinearLayout) mMenuView
				.findViewById(R.id.search_layout);

		sp = context.getSharedPreferences("androidpn_client",
				Context.MODE_PRIVATE);

		// initSearchList must run before addSearchItems, which inflates one row per itemList
		// entry; the click handler depends on those rows existing.
		initSearchList();
		addSearchItems();

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is copied into each SearchItem before the task starts, so itemList carries
				// the current contents, empty strings included.
				for (SearchItem item : itemList) {
					MyAutoCompleteTextView content = (MyAutoCompleteTextView) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.search_content);
					item.content = content.getText().toString();
					// Empty fields are left out of the history so blank entries are not stored.
					if (!"".equals(item.content)) {
						saveSearchItem(item);
					}
				}
				// No field is required here, unlike the remote dialogs; the task receives the full
				// five-item list.
				InstallLocalQueryTask task = new InstallLocalQueryTask(context,
						itemList);
				task.setInstallLocalQueryCallBack(activity);
				task.execute();
				
				InputMethodManager m1 = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m1.hideSoftInputFromWindow(mMenuView.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}

	// The trailing spaces pad the shorter labels toward the width of the four-character labels so
	// the input fields start at a similar position.
	private void initSearchList() {
		itemList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		item.key = "buildingName";
		item.pos = 0;
		item.text = "楼盘:        ";
		itemList.add(0, item);

		item = new SearchItem();
		item.key = "address";
		item.pos = 1;
		item.text = "地址:        ";
		itemList.add(1, item);

		item = new SearchItem();
		item.key = "building";
		item.pos = 2;
		item.text = "栋:            ";
		itemList.add(2, item);

		item = new SearchItem();
		item.key = "registCode";
		item.pos = 3;
		item.text = "注册代码:";
		itemList.add(3, item);

		item = new SearchItem();
		item.key = "useNumber";
		item.pos = 4;
		item.text = "内部编号:";
		itemList.add(4, item);
	}

	private void addSearchItems() {
		for (int i = 0; i < itemList.size(); i++) {
			SearchItem item = itemList.get(i);
			View view = inflater.inflate(R.layout.install_search_item, null);
			TextView textView = (TextView) view.findViewById(R.id.search_text);
			textView.setText(item.text);
			MyAutoCompleteTextView editText = (MyAutoCompleteTextView) view
					.findViewById(R.id.search_content);
			AutoCompleteAdapter adapter = new AutoCompleteAdapter(context,
					item.key);
			editText.setAdapter(adapter);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Row 3 (registCode) gets a 45 top margin instead of 15, setting the two code fields
			// apart from the three location fields above them.
			if (item.pos == 3) {
				params.topMargin = 45;
			} else {

				params.topMargin = 15;
			}
			// pos is the insertion index, which the click handler reuses with getChildAt;
			// reordering items requires keeping pos in step.
			search_layout.addView(view, item.pos, params);
		}
	}

	// Loads the history string for item.key, parses it with StringHelper.String2MyList, combines
	// it with the new content via StringHelper.saveMyList, and commits the result synchronously
	// under the same key.
	private void saveSearchItem(SearchItem item) {
		String listStr = sp.getString(item.key, "");
		List<String> myList = StringHelper.String2MyList(listStr);
		SharedPreferences.Editor mEditor = sp.edit();
		mEditor.putString(item.key, StringHelper.saveMyList(myList, item.content));
		mEditor.commit();
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
}
