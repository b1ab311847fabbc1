/*
 * Base class for one-cell photo grids. getView shows the fixed title and the photo at the path
 * from photo(). A touch listener turns a release on the image into takepic() and a release
 * elsewhere in the cell into zoompic(). Subclasses supply only the path and the two actions.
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

/**
 * 一格照片（标题、当前照片路径）：点图片拍照，点格子其余位置放大查看；各记录界面的照片格由此派生
 */
public abstract class PhotoCellAdapter extends BaseAdapter {
	private Context context;
	private String title;

	public PhotoCellAdapter(Context context, String title) {
		this.context = context;
		this.title = title;
	}

	/** 当前照片的路径 */
	protected abstract String photo();

	protected abstract void takepic();

	protected abstract void zoompic(String path);

	@Override
	public int getCount() {
		// There is always a single cell, so positions are only ever 0.
		return 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.gridview_text);
		final ImageView img = (ImageView) convertView.findViewById(R.id.gridview_img);
		tv.setText(title);
		if (photo() != null && !"".equals(photo())) {
			// Decoding at inSampleSize 2 halves width and height: a 4000x3000 photo loads as
			// 2000x1500, a quarter of the memory. A file that fails to decode is skipped.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(photo(), options);
			if (bm != null) {
				img.setImageBitmap(bm);
			}
		}
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					// Compares the release point with the image's bounds in its parent; the
					// comparisons are strict, so a release exactly on an edge counts as outside
					// and zooms.
					if (x > img.getLeft() && x < img.getRight() && y > img.getTop() && y < img.getBottom()) {
						takepic();
					} else {
						// The current path is passed through even when it is empty or null;
						// zoompic receives it as is.
						zoompic(photo());
					}
				}
				// Returning true consumes every touch, including down and move, so the grid's own
				// item click never fires for this cell.
				return true;
			}
		});
		return convertView;
	}
}
