/*
 * Binds each row map's timeFormat and textString values to the itemTitle and itemText views of
 * opera_list_item. ClickableButtonListAdapter then tags the row's button with its position.
 */
package com.renmelin.app.devicemanage.operatemaintenance;

import android.content.Context;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.remotemanage.ClickableButtonListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 运维记录列表：每行显示时间和运维类型、维护时长，"查看图片"按钮经doClick打开该次运维的图片。
 */
public class OperaListViewAdapter extends ClickableButtonListAdapter {

	public OperaListViewAdapter(Context context,
			ArrayList<HashMap<String, Object>> listInfo) {
		super(context, listInfo, R.layout.opera_list_item, new String[] {
				"timeFormat", "textString" }, new int[] { R.id.itemTitle,
				R.id.itemText });
	}
}
