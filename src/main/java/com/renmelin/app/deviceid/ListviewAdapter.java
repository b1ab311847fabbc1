/*
 * Binds a list of string maps to rows inflated from layoutID, pairing each key in flag with the
 * view ID at the same index in ItemIDs. Text views get the map value for their key in white. The
 * views keyed "wifi_set" and "Item_onlineText" also get a click listener that opens
 * WifiSettingActivity with the row's device_id. Rows whose Item_workMode equals
 * DeviceType.Web_Camera get an intent with no target class, so their click does nothing and a
 * toast is shown instead.
 */
package com.renmelin.app.deviceid;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class ListviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, String>> list;
	private int layoutID;
	private String[] flag;
	private int[] ItemIDs;
	private Context context;

	public ListviewAdapter(Context context, List<Map<String, String>> list,
			int layoutID, String[] flag, int[] IDs) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = IDs;
		this.context = context;

	}

	/**
	 * Only swaps the reference; nothing here notifies the attached list view, so the rows change
	 * only when the view next asks the adapter for data.
	 */
	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is never reused, so the camera
		// toast below appears again each time that row is drawn, for example while scrolling.
		View v = mInflater.inflate(layoutID, null);
		
		// One intent per row, captured by the click listener below; its component stays null for
		// camera rows, and the listener relies on that.
		final Intent intent = new Intent();
		
		String work_Mode = list.get(position).get("Item_workMode");
		if ( DeviceType.Web_Camera.equals( work_Mode ) )
		{
			Toast.makeText( context, "该设备无法进行点对点设置！", Toast.LENGTH_SHORT ).show();
		}
		else 
		{
			intent.setClass(context, WifiSettingActivity.class);
		}
		
		intent.putExtra("device_id", list.get(position).get("ItemText"));

		// flag and ItemIDs are read at the same index, so ItemIDs must be at least as long as
		// flag.
		for (int i = 0; i < flag.length; i++) {
			if (v.findViewById(ItemIDs[i]) instanceof ImageView) {
				continue;
			}
			
			if (v.findViewById(ItemIDs[i]) instanceof TextView) {
				TextView tv = (TextView) v.findViewById(ItemIDs[i]);
				
				// "wifi_set" has no entry in the row map, so it only gets the click listener and
				// keeps its layout text; "Item_onlineText" gets both the listener and its text.
				if (flag[i].equals("wifi_set") || flag[i].equals("Item_onlineText"))
				{
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// web cameras have no settings screen to open
							if (intent.getComponent() != null) {
								context.startActivity(intent);
							}
						}
					});
					
					if ( flag[i].equals("Item_onlineText") )
					{						
						tv.setText(list.get(position).get(flag[i]));
						tv.setTextColor(Color.WHITE);
					}
				}
				else
				{
					tv.setText(list.get(position).get(flag[i]));
					tv.setTextColor(Color.WHITE);
				}
			}
		}

		return v;
	}

}
