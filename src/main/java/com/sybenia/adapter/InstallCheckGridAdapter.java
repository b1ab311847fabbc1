/*
 * Shows the photos of one install-check recorder as grid cells. Positions 0, 1 and 2 map to the
 * file paths long_range, certificate and short_range. Each cell decodes its file at reduced size.
 * A tap inside the image asks the InstallCheckActivity to take that photo through
 * takepic(position); a tap elsewhere in the cell passes the path to zoompic. The constructor casts
 * its context, so it must be an InstallCheckActivity.
 */
package com.sybenia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.activity.InstallCheckActivity;
import com.sybenia.entity.InstallCheckRecorder;

public class InstallCheckGridAdapter extends BaseAdapter{
	
	private InstallCheckRecorder recorder;
	private Context context;
	private InstallCheckActivity mActivity;
	
	public InstallCheckGridAdapter(Context c, InstallCheckRecorder re) {
		context = c;
		recorder = re;
		mActivity = (InstallCheckActivity) c;
	}
	@Override
	public int getCount() {
		// A third cell, position 2, exists only when short_range is set.
		return recorder.short_range == null ? 2 : 3;
	}

	@Override
	public Object getItem(int input) {
		return input;
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		// Views are looked up once per inflated cell and cached in its tag, so recycled cells skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			holder = new Holder();
			holder.tv = (TextView) convertView.findViewById(R.id.gridview_text);
			holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
			holder.convertView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if (position == 0) {
			holder.tv.setText("\u6807\u7b7e\u8fdc\u666f");
			if (recorder.long_range != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes to
				// 2000x1500, about a quarter of the memory. With a null path or a failed decode
				// the cell keeps whatever image it already showed.
				options.inSampleSize = 2; 
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.long_range, options);
				if (bm != null) {
					holder.img.setImageBitmap(bm);
				}
			}
		} else if (position == 1) {
			holder.tv.setText("\u539f\u59cb\u8bb0\u5f55");
			if (recorder.certificate != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2; 
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.certificate, options);
				if (bm != null) {
					holder.img.setImageBitmap(bm);
				}
			}
		} else if (position == 2) {
			holder.tv.setText("\u6807\u7b7e\u8fd1\u666f");
			if (recorder.short_range != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2; 
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.short_range, options);
				if (bm != null) {
					holder.img.setImageBitmap(bm);
				}
			}
		}
		
		final Holder holderCopy = holder;
		// The listener is set again on every bind, so a recycled cell reacts for its current
		// position.
		holder.convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				
				int top = holderCopy.img.getTop();
				int left = holderCopy.img.getLeft();
				int right = holderCopy.img.getRight();
				int bottom = holderCopy.img.getBottom();

				int y = (int) me.getY();
				int x = (int) me.getX();
				
				// a tap on the image takes a photo, a tap elsewhere in the cell shows it enlarged
				if (me.getAction() == MotionEvent.ACTION_UP) {
					
					// The image bounds are relative to its parent cell, as are the touch
					// coordinates, so both use the same frame. The strict comparisons count a
					// touch exactly on an edge as outside the image.
					if ((x > left && x < right && y > top && y < bottom)) {
						// When the activity's record id is positive, the position-2 photo is not
						// retaken; the other positions still are.
						if (!(mActivity.getRecord_id() > 0 && position == 2)) {
							mActivity.takepic(position);
						}
					} else {
						switch (position) {
						case 0:
							mActivity.zoompic(recorder.long_range);
							break;
						case 1:
							mActivity.zoompic(recorder.certificate);
							break;
						case 2:
							mActivity.zoompic(recorder.short_range);
							break;
						}
					}
				}
				// Returning true consumes every event, including ACTION_DOWN, which is what makes
				// the cell receive the later ACTION_UP.
				return true;
			}
		});
		
		return convertView;
	}
	
	private class Holder {
		TextView tv = null;
		ImageView img = null;
		View convertView = null;
	}
}
