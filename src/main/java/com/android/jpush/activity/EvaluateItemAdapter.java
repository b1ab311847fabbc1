/*
 * Shows one evaluation push as a fixed list of text rows. getCount returns four rows, or five when
 * a warning telephone is present, and getView fills each row through getContent by its position.
 * Row 0 keeps the layout's default text style and later rows switch to the remark style.
 */
package com.android.jpush.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.jpush.entity.Push_Evalute;
import com.pelvitra.app.R;

@SuppressLint("ViewHolder")
public class EvaluateItemAdapter extends BaseAdapter {
	private Context context;
	private Push_Evalute evalute;

	public EvaluateItemAdapter(Context context, Push_Evalute evalute) {
		this.context = context;
		this.evalute = evalute;
	}

	@Override
	public int getCount() {
		// A null evaluation yields no rows, so getView and getContent are never reached with null.
		if (evalute == null)
			return 0;
		// The telephone is the last row (index 4), so it is dropped exactly when the number is
		// null or empty; for example, telephone "" gives rows 0 to 3 only.
		return ((evalute.getWarnTelephone() == null || "".equals(evalute
				.getWarnTelephone())) ? 4 : 5);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// A new row is inflated on every call and convertview is not reused.
		View view = LayoutInflater.from(context).inflate(
				R.layout.evaluaterecord_listitem, null);
		TextView content = (TextView) view.findViewById(R.id.content_tv);
		if (position > 0)
			content.setTextAppearance(context, R.style.reMarkText);
		content.setText(getContent(evalute, position));
		return view;
	}

	private String getContent(Push_Evalute evalute, int position) {
		String content = null;
		switch (position) {
		case 0:
			content = evalute.getRegistNumber();
			break;
		case 1:
			content = evalute.getSendTime();
			break;
		case 2:
			content = "地址 ： " + evalute.getFix_Addr();
			break;
		case 3:
			// Levels 0, 1 and 2 each get their own prefix label, and any other level falls back to
			// a generic label.
			if (evalute.getRemarkLevel() == 0)
				content = "满意： " + evalute.getRemarkInfo();
			else if (evalute.getRemarkLevel() == 1)
				content = "一般： " + evalute.getRemarkInfo();
			else if (evalute.getRemarkLevel() == 2)
				content = "不满意： " + evalute.getRemarkInfo();
			else
				content = "评价： " + evalute.getRemarkInfo();
			break;
		case 4:
			content = "电话 ： " + evalute.getWarnTelephone();
			break;
		}
		// A position outside 0 to 4 leaves content null.
		return content;
	}
}
