package com.renmelin.app.devicemanage.remotemanage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.pelvitra.app.R;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter whose rows may hold a button (id itemButton, android:onClick="doClick"); the button
 * gets the row position as an Integer tag, so the activity's doClick knows which row was tapped.
 * Rows without the button are shown as plain SimpleAdapter rows.
 */
public class ClickableButtonListAdapter extends SimpleAdapter {

	public ClickableButtonListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View button = view.findViewById(R.id.itemButton);
		if (button != null) {
			// The tag is set on every getView call because SimpleAdapter may hand back a recycled
			// convertView. Without this, the button would still carry the position of the row it
			// was first made for.
			button.setTag(Integer.valueOf(position));
		}
		return view;
	}
}
