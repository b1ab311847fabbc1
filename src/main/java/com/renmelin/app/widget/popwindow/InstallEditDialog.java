/*
 * Shows a title-less, full-width dialog with one plain text field for an elevator number and hands
 * an accepted entry to an InstallEditCallback. The constructor builds the single-item list and
 * inflates its row into search_layout. It then attaches a touch listener to the regNum field that
 * asks the callback to scroll down. The callback is set through setInstallEditCallback. While it
 * is null, touches and confirmations are not reported, though the dialog still closes on an
 * accepted entry.
 */
package com.renmelin.app.widget.popwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.entity.SearchItem;

import java.util.ArrayList;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat", "InlinedApi" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class InstallEditDialog {

	private Dialog dialog;
	private View mMenuView;
	private Button btn_search;
	private LinearLayout search_layout;

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<SearchItem> itemList;
	private InstallEditCallback callBack;
	
	@SuppressWarnings("deprecation")
	public InstallEditDialog(Activity context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.edit_install_dialog, null);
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

		initEditList();
		addSearchItems();

		// Rows are found by getChildAt(item.pos), so this loop must run after addSearchItems has
		// added them.
		for (SearchItem item : itemList) {
			EditText content = (EditText) search_layout
					.getChildAt(item.pos).findViewById(
							R.id.edit_content);
			if(item.key.equals("regNum")){
				content.setOnTouchListener(new View.OnTouchListener() {
					// touch_flag counts every MotionEvent, not gestures, and is never reset. A tap
					// that delivers DOWN (1) then UP (2) triggers scrollDown once. Later events
					// push the count past 2, so it never fires again for this dialog.
					int touch_flag = 0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						touch_flag++;
						if (touch_flag == 2) {
							if(callBack != null){
								callBack.scrollDown();
							}
						}
						// Returning false leaves the event to the EditText, so focus and the
						// keyboard still behave normally.
						return false;
					}
				});
			}
		}
		
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (SearchItem item : itemList) {
					EditText content = (EditText) search_layout
							.getChildAt(item.pos).findViewById(
									R.id.edit_content);
					item.content = content.getText().toString();
					if(item.key.equals("regNum")){
						// Only the length is checked: any six-character text passes. Empty text or
						// any other length shows the toast and returns early, keeping the dialog
						// open.
						if(item.content!=null &&(item.content.equals("")||item.content.length()!=6)){
							Toast.makeText(context, "请输入正确标签，标签应为6位数字", Toast.LENGTH_SHORT)
							.show();
							return;
						}else{
							if(callBack != null){
								callBack.editCallback(item.content);
								// break sits inside the null check, so without a callback the loop
								// simply continues; with a single item the outcome is the same.
								break;
							}
						}
					}
				}
				InputMethodManager m1 = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m1.hideSoftInputFromWindow(mMenuView.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}

	private void initEditList() {
		itemList = new ArrayList<SearchItem>();
		SearchItem item = new SearchItem();
		item.key = "regNum";
		item.pos = 0;
		item.text = "电梯编号:";
		itemList.add(0, item);
	}

	private void addSearchItems() {
		for (int i = 0; i < itemList.size(); i++) {
			SearchItem item = itemList.get(i);
			View view = inflater.inflate(R.layout.install_edit_item, null);
			TextView textView = (TextView) view.findViewById(R.id.edit_text);
			textView.setText(item.text);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 25;
			search_layout.addView(view, item.pos, params);
		}
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	// Replaces any earlier callback; both handlers read the field when the event happens, so
	// setting it after construction still takes effect.
	public void setInstallEditCallback(InstallEditCallback callBack){
		this.callBack = callBack;
	}
}
