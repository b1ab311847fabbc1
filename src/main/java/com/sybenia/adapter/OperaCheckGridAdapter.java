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
import com.sybenia.activity.OperaCheckActivity;
import com.sybenia.entity.OperaRecord;

/**
 * 巡检记录的照片格：一格“巡检照片”（imgPath）；点图片拍照，点格子其余位置放大查看
 */
public class OperaCheckGridAdapter extends BaseAdapter {
	private Context context;
	private OperaRecord recorder;
	private OperaCheckActivity mActivity;

	public OperaCheckGridAdapter(Context context, OperaRecord recorder) {
		this.context = context;
		this.recorder = recorder;
		mActivity = (OperaCheckActivity) context;
	}

	@Override
	public int getCount() {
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
		tv.setText("巡检照片");
		if (recorder.imgPath != null && !"".equals(recorder.imgPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(recorder.imgPath, options);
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
					if (x > img.getLeft() && x < img.getRight() && y > img.getTop() && y < img.getBottom()) {
						mActivity.takepic(0);
					} else {
						mActivity.zoompic(recorder.imgPath);
					}
				}
				return true;
			}
		});
		return convertView;
	}
}
