/*
 * Builds a title-less, full-width dialog with two autocomplete search rows, address and building
 * name, and starts a remote install check from what the user types. The constructor inflates the
 * layout and sizes the window. It then builds itemList and inflates one row per item into
 * search_layout at that item's pos. On the search button, each row's text is copied into its
 * SearchItem, and non-empty values are added to the history kept in the "androidpn_client"
 * preferences. If at least one field was filled, an InstallCheckTask runs with the hosting
 * activity as its callback, then the keyboard is hidden and the dialog closed.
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
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.activity.InstallRecordActivity;
import com.sybenia.adapter.AutoCompleteAdapter;
import com.sybenia.entity.SearchItem;
import com.sybenia.task.InstallCheckTask;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class InstallCheckRemoteDialog {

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
	public InstallCheckRemoteDialog(Activity context) {
		this.context = context;
		// The cast means only an InstallRecordActivity can host this dialog; any other Activity
		// throws ClassCastException here. This reference is later handed to the task as its
		// callback.
		this.activity = (InstallRecordActivity) context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.search_install_dialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// 去掉白边
		win.getDecorView().setPadding(10, 0, 10, 0);
		// FILL_PARENT width together with the 10 px side padding on the decor view makes the
		// dialog span the screen minus a small margin.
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

		// initSearchList must run before addSearchItems, which walks itemList to build the rows;
		// the click handler relies on both having run.
		initSearchList();
		addSearchItems();

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean flag = false;
				// Each row is looked up again with getChildAt(item.pos), so pos must stay equal to
				// the row's child index inside search_layout.
				for (SearchItem item : itemList) {
					MyAutoCompleteTextView content = (MyAutoCompleteTextView) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.search_content);
					item.content = content.getText().toString();
					if (item.content != null && !"".equals(item.content)) {
						// flag records whether any field had text; with both fields empty no task
						// starts, a toast is shown and the dialog stays open.
						flag = true;
						saveSearchItem(item);
					}
				}
				if (!flag) {
					Toast.makeText(context, "不能输入都为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					InstallCheckTask task = new InstallCheckTask(context,
							itemList);
					task.setInstallCheckCallBack(activity);
					task.execute();

					// The keyboard is hidden through mMenuView's window token before dismiss,
					// while the view is still attached to the dialog window.
					InputMethodManager m1 = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m1.hideSoftInputFromWindow(mMenuView.getWindowToken(), 0);
					dialog.dismiss();
				}
			}
		});
	}

	// Fixed field list: key names the preferences history entry and is passed to
	// AutoCompleteAdapter, pos is the row index in search_layout, text is the label.
	private void initSearchList() {
		itemList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		item.key = "address";
		item.pos = 0;
		item.text = "地址:";
		itemList.add(0, item);

		item = new SearchItem();
		item.key = "buildingName";
		item.pos = 1;
		item.text = "楼盘:";
		itemList.add(1, item);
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
			params.topMargin = 25;
			search_layout.addView(view, item.pos, params);
		}
	}

	// Reads the stored history string for item.key, turns it into a list with
	// StringHelper.String2MyList, lets StringHelper.saveMyList combine it with the new content,
	// and writes the result back under the same key; commit writes synchronously, before the task
	// is started.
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
