/*
 * Suggests earlier inputs for an auto-complete field. The filter reads the saved history string
 * for prefKey from the androidpn_client preferences, keeps the entries that contain the typed
 * text, and publishes them as the adapter's items. getView shows each item in the platform's
 * one-line dropdown row. The filter is created once and reused.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sybenia.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入历史的自动完成适配器：历史记录由StringHelper保存在androidpn_client的prefKey下，
 * 提示其中包含已输入文字的条目
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private String prefKey;
	private SharedPreferences sp;
	/**
	 * Replaced wholesale by publishResults; it starts empty, so the adapter shows nothing before
	 * the first filtering.
	 */
	private List<String> items = new ArrayList<String>();
	private HistoryFilter filter;

	public AutoCompleteAdapter(Context context, String prefKey) {
		this.context = context;
		this.prefKey = prefKey;
		sp = context.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(items.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new HistoryFilter();
		}
		return filter;
	}

	private class HistoryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// 每次都重新读取，保存后的历史马上可以提示
			List<String> history = StringHelper.String2MyList(sp.getString(prefKey, ""));
			// A null constraint counts as empty text, and since every string contains "", empty
			// input suggests every non-empty history entry.
			String input = constraint == null ? "" : constraint.toString().trim();
			List<String> list = new ArrayList<String>();
			for (String s : history) {
				// An entry equal to the input is left out, because suggesting it would change
				// nothing; for example, history A12, B12, 12 with input 12 gives A12 and B12.
				if (s != null && !"".equals(s) && s.contains(input) && !s.equals(input)) {
					list.add(s);
				}
			}
			FilterResults results = new FilterResults();
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			items = (List<String>) results.values;
			// With no matches the adapter is marked invalid, so the dropdown closes instead of
			// showing an empty list.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
