/*
 * Shows a title-less, full-width dialog with one inflated input row and hands the entered value to
 * an InstallEditCallback. The constructor builds the item list, inflates a row per item into
 * search_layout at the item's pos, then finds rows again by that pos to attach listeners, so the
 * two build calls must run before those lookups. The search button copies the text into the item,
 * checks its length, reports it to the callback and dismisses. Cancelling the dialog instead
 * finishes the host activity. The callback can be set after construction because the listeners
 * read callBack only when they fire.
 */
package com.renmelin.app.widget.popwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

/*
 * 电梯编号编辑对话框
 */
@SuppressLint({ "ViewConstructor", "SimpleDateFormat", "InlinedApi" })
@TargetApi(8)
public class OperationEditDialog
{

	private View mMenuView;
	private Dialog dialog;

	private LayoutInflater inflater;
	private LinearLayout search_layout;

	private ArrayList<SearchItem> itemList;

	private Button btn_search;

	private Activity mActivity;
	private Context context;
	// Read only inside listeners. When it is null, the touch hook does nothing and the button
	// dismisses without reporting the value.
	private InstallEditCallback callBack;

	public OperationEditDialog(Activity context)
	{
		this.mActivity = context;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.edit_install_dialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = dialog.getWindow();

		win.getDecorView().setPadding(10, 0, 10, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

		// Outside touches do not cancel, so the cancel listener below runs only on other cancels,
		// such as the back key.
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失

		dialog.setContentView(mMenuView);

		btn_search = (Button) mMenuView.findViewById(R.id.btn_search);
		search_layout = (LinearLayout) mMenuView
				.findViewById(R.id.search_layout);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{

				// A cancel ends the whole host activity. The search button's dismiss() does not go
				// through this listener.
				mActivity.finish();
			}
		});

		// Order matters: rows must be added before getChildAt(pos) below, or that call returns
		// null.
		initEditList();
		addSearchItems();
		// 第二次点击电梯编号输入框时通知回调
		for (SearchItem it : itemList)
		{
			EditText content = (EditText) search_layout.getChildAt(it.pos)
					.findViewById(R.id.edit_content);
			if (it.key.equals("regNum") )
			{
				content.setOnTouchListener(new View.OnTouchListener()
				{
					// Counts every MotionEvent delivered to the field, not taps, so a single DOWN
					// then UP already makes two. The callback fires once, when the count reaches
					// exactly 2, and never again.
					int touch_flag = 0;

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						touch_flag++;
						if (touch_flag == 2)
						{
							if (callBack != null)
								callBack.scrollDown();
						}
						// Returning false leaves the event to the EditText, so focus and the
						// keyboard still work.
						return false;
					}
				});
			}
		}

		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				for (SearchItem item : itemList)
				{
					EditText content = (EditText) search_layout.getChildAt(
							item.pos).findViewById(R.id.edit_content);
					item.content = content.getText().toString();
					if (item.key.equals("regNum") )
					{
						// Only length is tested: six characters of any kind pass. Five or seven
						// show the toast and return early, which leaves the dialog and keyboard
						// open.
						if (item.content != null && (item.content.equals("")
								|| item.content.length() != 6))
						{
							Toast.makeText(context, "请输入正确标签，标签应为6位数字",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (callBack != null)
						{
							callBack.editCallback(item.content);
							// The break sits inside the null check, so without a callback the loop
							// just runs on. Either way the keyboard is then hidden and the dialog
							// dismissed.
							break;
						}
					}
				}
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mMenuView.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				dialog.dismiss();
			}
		});
	}

	private void initEditList()
	{

		itemList = new ArrayList<SearchItem>();

		// 电梯编号
		SearchItem regNum = new SearchItem();
		regNum.key = "regNum";
		regNum.pos = 0;
		regNum.text = "电梯编号:";
		itemList.add(0, regNum);

	}

	private void addSearchItems()
	{
		for (int i = 0; i < itemList.size(); ++i)
		{
			SearchItem item = itemList.get(i);

			View container = inflater.inflate(R.layout.install_edit_item, null);

			TextView text = (TextView) container.findViewById(R.id.edit_text);
			text.setText(item.text);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 25;
			// Inserting at item.pos keeps each child index equal to its pos, which the getChildAt
			// lookups rely on.
			search_layout.addView(container, item.pos, params);
		}
	}

	public void show()
	{
		if (dialog != null)
			dialog.show();
	}

	public void setInstallEditCallback(InstallEditCallback callBack)
	{
		this.callBack = callBack;
	}

}
