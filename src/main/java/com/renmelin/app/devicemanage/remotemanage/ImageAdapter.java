/*
 * Fills a GridView with one ImageView per picture URL. Images load through AsyncImageLoader. Each
 * view is tagged with its URL so the load callback can find the cell still showing that URL. When
 * a download yields no drawable, the callback decodes a local cached file instead, using the path
 * getItem derives from the URL.
 */
package com.renmelin.app.devicemanage.remotemanage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.AsyncImageLoader;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.AsyncImageLoader.ImageCallback;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	private AsyncImageLoader asyncImageLoader;
	private ArrayList<String> mUrls; // 每个picNum图片对应的url

	private GridView mGridView;

	public ImageAdapter(ArrayList<String> urls, GridView gridView) {
		mUrls = urls;
		mGridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return mUrls.size();
	}

	/**
	 * Maps a URL to its cache file path rather than returning the URL. A URL with "time=" becomes
	 * time-seq, e.g. "time=12:30:45&seq=2" gives "12-30-45-2". Otherwise the text after
	 * "startTime=" gets "-1" appended, e.g. "12:30" gives "12-30-1". The check is case-sensitive,
	 * so "startTime=" does not match "time=".
	 */
	public String getItem(int position) {

		String path;
		// 判断是三代还是二代，然后得到file标识符
		String url = (String) mUrls.get(position);
		if (url.indexOf("time=") > 0) {
			String timeString = url.substring(
					url.indexOf("time=") + "time=".length(),
					url.indexOf("&seq"));
			String seqString = url.substring(url.indexOf("seq=")
					+ "seq=".length());
			String filename = timeString.replace(' ', '-');
			filename = filename.replace(':', '-');
			filename = filename.concat("-" + seqString);
			Log.d("getItem", "saved filename: " + filename);
			path = AsyncImageLoader.cache_folder + "/" + filename;
		} else {
			String timeString = url.substring(url
					.indexOf("startTime=") + "startTime=".length());
			String filename = timeString.replace(' ', '-');
			filename = filename.replace(':', '-');
			filename = filename.concat("-" + "1");
			Log.d("getItem", "saved filename: " + filename);
			path = AsyncImageLoader.cache_folder + "/" + filename;
		}
		return path;
	}

	public long getItemId(int position) {
		// Equal URLs give equal ids, which happens for six-character devices, whose URLs are all
		// identical.
		return mUrls.get(position).hashCode();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("position: " + position);

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(parent.getContext());
			// The size is 175 by 175 raw pixels, not density-scaled.
			imageView.setLayoutParams(new AbsListView.LayoutParams(175, 175));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}

		Drawable cachedImage;
		// The tag is set before the load starts, so the callback can tell whether this view still
		// shows this URL.
		imageView.setTag(mUrls.get(position));

		cachedImage = asyncImageLoader.loadDrawable(mUrls.get(position),
				new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						Log.d("imageUrl", imageUrl);
						ImageView imageViewByTag = (ImageView) mGridView
								.findViewWithTag(imageUrl);
						// A recycled view now tagged with another URL is not found, so a late
						// image is dropped instead of being drawn in the wrong cell.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
							if (imageDrawable == null) {
								// 下载失败，本地读取
								Bitmap bm = BitmapFactory
										.decodeFile(getItem(position));
								imageViewByTag.setImageBitmap(bm);
							}
						}
					}
				});

		// A cache miss shows the launcher icon until the callback sets the real image.
		if (cachedImage == null) {

			// 图片尚未加载，先显示默认图
			imageView.setImageResource(R.drawable.ic_launcher);

		} else {
			imageView.setImageDrawable(cachedImage);
		}

		return imageView;
	}
}
