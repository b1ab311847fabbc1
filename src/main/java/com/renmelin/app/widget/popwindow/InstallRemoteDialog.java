/*
 * Shows a title-less, full-width dialog with four autocomplete fields (address, building name,
 * building, unit) and starts a remote install query. On the search button every non-empty field is
 * added to its history in the "androidpn_client" preferences, and building name is then required.
 * A fifth item carrying the stored companyId is appended to itemList. An InstallQueryTask then
 * runs with the hosting InstallRecordActivity as its callback. The keyboard is hidden and the
 * dialog dismissed only once the task has been started.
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
import com.sybenia.task.InstallQueryTask;
import com.sybenia.util.StringHelper;
import com.sybenia.widget.MyAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class InstallRemoteDialog {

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
	public InstallRemoteDialog(Activity context) {
		this.context = context;
		// The cast means only an InstallRecordActivity can host this dialog; the same reference
		// becomes the query task's callback.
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

		// initSearchList must run before addSearchItems, which builds one row per itemList entry;
		// the click handler reads those rows back.
		initSearchList();
		addSearchItems();

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// History is saved for every filled field before validation, so an empty building
				// name still records the other entries.
				for (SearchItem item : itemList) {
					MyAutoCompleteTextView content = (MyAutoCompleteTextView) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.search_content);
					item.content = content.getText().toString();
					if (!"".equals(item.content)) {
						saveSearchItem(item);
					}
				}

				for(SearchItem item:itemList){
					if("buildingName".equals(item.key)){
						// Returning here keeps the dialog open and skips adding the company item,
						// so itemList keeps only its four input items.
						if(item.content==null||"".equals(item.content)){
							Toast.makeText(context, "楼盘不能输入为空", Toast.LENGTH_SHORT)
							.show();
							return;
						}
					}
				}
				// The company item has no input row; its content is the stored companyId, or an
				// empty string when none is stored.
				SearchItem item = new SearchItem();
				item.key = "ywcompayId";
				item.pos = 4;
				item.text = "公司:";
				item.content = sp.getString("companyId", "");
				// add(4, ...) appends to the four-item list and relies on initSearchList having
				// produced exactly four items, since a shorter list would throw
				// IndexOutOfBoundsException.
				itemList.add(4, item);

				InstallQueryTask task = new InstallQueryTask(context, itemList,
						0, true);
				task.setInstallQueryCallBack(activity);
				task.execute();

				InputMethodManager m1 = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m1.hideSoftInputFromWindow(mMenuView.getWindowToken(), 0);
				dialog.dismiss();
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

		item = new SearchItem();
		item.key = "building";
		item.pos = 2;
		item.text = "栋:    ";
		itemList.add(2, item);

		item = new SearchItem();
		item.key = "unit";
		item.pos = 3;
		item.text = "单元:";
		itemList.add(3, item);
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
