/*
 * Shows a grid of two or three photo slots for one recorder: long-range label, certificate and,
 * only when `short_range` is set, short-range label. Each cell decodes the stored image file at
 * reduced size. On touch release, a tap inside the image asks the hosting activity to take a photo
 * for that slot, and a tap elsewhere in the cell asks it to zoom the stored path. The context must
 * be an `InstallActivity`, because the constructor casts it.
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
import com.sybenia.activity.InstallActivity;
import com.sybenia.entity.NewAutoRecorder;

public class InstallGridAdapter extends BaseAdapter{
	private Context context = null;
	private NewAutoRecorder recorder = null;
	private InstallActivity mActivity = null;
	
	public InstallGridAdapter(Context context,NewAutoRecorder recorder){
		super();
		this.context = context;
		this.recorder = recorder;
		mActivity = (InstallActivity)context;
	}
	
	@Override
	public int getCount() {
		// Positions 0 and 1 always exist; the third cell appears only when a short-range path is
		// present, so a null path gives 2 cells and any path gives 3.
		if(recorder.short_range == null){
			return 2;
		}else {
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position index; `getView` reads paths straight from `recorder`
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Cached in the view's tag so a recycled cell reuses its looked-up children instead of calling
	 * `findViewById` again.
	 */
	private class Holder{
		TextView tv = null;
		ImageView img = null;
		View convertView = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			holder = new Holder();
			holder.tv= (TextView) convertView.findViewById(R.id.gridview_text);
			holder.img = (ImageView) convertView.findViewById(R.id.gridview_img);
			holder.convertView = convertView;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		if(position == 0){//标签远景
			holder.tv.setText("标签远景");
			if(recorder.long_range != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 2000x1500 photo decodes to
				// 1000x750 at a quarter of the memory.
				options.inSampleSize =2;
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.long_range, options);
				// `decodeFile` returns null for a missing or undecodable file; the `ImageView`
				// then keeps whatever it last showed.
				if(bm != null){
					holder.img.setImageBitmap(bm);
				}
			}
		}else if(position == 1){//注册合格证
			holder.tv.setText("注册合格证");
			if(recorder.certificate != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize =2;
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.certificate, options);
				if(bm != null){
					holder.img.setImageBitmap(bm);
				}
			}
		}else if(position == 2){//标签近景
			holder.tv.setText("标签近景");
			if(recorder.short_range != null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize =2;
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(recorder.short_range, options);
				if(bm != null){
					holder.img.setImageBitmap(bm);
				}
			}
		}
		// A final copy is needed so the anonymous listener can capture this holder.
		final Holder holder1 = holder;
		// The listener is replaced on every bind, so the captured `position` always matches the
		// cell's current slot.
		holder.convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Image bounds are relative to the cell, and the event coordinates are relative to
				// the cell the listener sits on, so the two compare directly. The strict
				// inequalities treat the image's edges as outside.
				int top = holder1.img.getTop();
				int left = holder1.img.getLeft();
				int right = holder1.img.getRight();
				int bottom = holder1.img.getBottom();
				int y = (int) event.getY();
				int x = (int) event.getX();
		        // Only `ACTION_UP` acts. Returning true for every event, `DOWN` included, consumes
		        // the gesture so the later `UP` still arrives here.
		        if(event.getAction() == MotionEvent.ACTION_UP){
		        	if(x>left && x<right && y>top && y<bottom){
		        		mActivity.takepic(position);
		        	}else{
		        		// The path passed to `zoompic` may be null when that slot has no photo
		        		// yet.
		        		switch(position){
		        		case 0:
		        			mActivity.zoompic(recorder.long_range);
		        			break;
		        		case 1:
		        			mActivity.zoompic(recorder.certificate);
		        			break;
		        		case 2:
		        			mActivity.zoompic(recorder.short_range);
		        			break;
		        		default:
		        			break;
		        		}
		        	}
		        }
				return true;
			}
		});
		return convertView;
	}

}
