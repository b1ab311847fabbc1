/*
 * Shows one maintenance item's title and content with an editable result field, and reports back
 * to the hosting activity through BackOnClickListener. UpdateDetail must store the item before
 * onCreateView runs, because initView reads the item only once, when the view is built. The back
 * button writes the edited text into that same item object and then calls OnBackClick.
 */
package com.sybenia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.sybenia.entity.MaintainItem;

/**
 * 第2层 维保项目详情的Fragment
 */
public class MaintainDetailsFragment extends Fragment {
	private TextView title;// 试验项目标题
	private TextView content;// 试验项目内容
	private EditText content_fill;// 试验填写结果
	private Button back;// 返回
	private MaintainItem item;
	
	/**
	 * Set in onAttach by casting the hosting activity, so that activity is expected to implement
	 * BackOnClickListener.
	 */
	private BackOnClickListener clickListener;// 回调函数
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			clickListener = (BackOnClickListener) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintainitem_fragment, null);
		initView();
		setOnClickListener();
		return view;
	}
	
	// 初始化界面
	private void initView() {
		title = (TextView) view.findViewById(R.id.maintain_title);
		content = (TextView) view.findViewById(R.id.maintain_content);
		content_fill = (EditText) view
				.findViewById(R.id.maintain_content_fill);
		back = (Button) view.findViewById(R.id.m_back_bt);
		
		if (item != null) {
			title.setText(item.getItem_title());
			content.setText(item.getItem_content());
			if (item.getItem_Fillcontent() != null) {
				content_fill.setText(item.getItem_Fillcontent());
			}
		}
		
		// 从传来的参数获取 statu
		String statu = getArguments().getString("statu");
		// For any of the three 已上传 statuses, both the result field and the back button are
		// disabled, so the item's fill content cannot be changed from this screen.
		if (statu != null) {
			if ("已上传,审核中".equals(statu) ||
					"已上传,通过".equals(statu) ||
					"已上传,无效".equals(statu)) {
				back.setEnabled(false);
				content_fill.setEnabled(false);
			}
		}
	}
	
	// 设置监听事件
	private void setOnClickListener() {
		// Text holding & or = is rejected because MaintainItemsFragment joins results as
		// index=value pairs separated by & and later splits them on those characters. For example,
		// a value a=b for item 2 would be written as 2=a=b.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 验证填写内容是否有 &或=
				if (content_fill.getText().toString().indexOf("&") != -1 ||
						content_fill.getText().toString().indexOf("=") != -1) {
					Toast.makeText(getActivity(), "不能输入&或者=这样的符号", 0).show();
				} else {
					// Writing into the item object is how the result reaches the list, since
					// nothing else is passed to OnBackClick.
					if (item != null) {
						item.setItem_Fillcontent(content_fill.getText().toString());
					}
					// 执行回调函数
					clickListener.OnBackClick();
				}
			}
		});
	}
	
	public void UpdateDetail(MaintainItem item) {
		this.item = item;
    }
}
