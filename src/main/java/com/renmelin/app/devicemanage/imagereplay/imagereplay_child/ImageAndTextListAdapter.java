/*
 * Binds `ImageAndText` items to grid cells and reuses recycled views. Each ImageView is tagged
 * with its image path. `AsyncImageLoader` either returns a cached drawable at once or calls back
 * later. The callback then looks the view up by that tag in the grid, so a recycled cell never
 * receives another item's image.
 */
package com.renmelin.app.devicemanage.imagereplay.imagereplay_child;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.AsyncImageLoader.ImageCallback;

import java.util.List;

/**
 * 图片回放表格：每格一张图片和它的文件名，图片由AsyncImageLoader在后台读入，
 * 读完后按图片路径（ImageView的tag）找到对应的格子。
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, GridView gridView) {
		// Resource id 0 because `getView` inflates its own layout.
		super(activity, 0, imageAndTexts);
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Requires the adapter's context to be an Activity; the row is inflated without a
			// parent.
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.imagetext_item, null);
		}
		ImageAndText imageAndText = getItem(position);
		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imagetext_image);
		// Retagged on every bind, so a late callback for a path no longer shown finds no view.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
				// Ignored if the cell scrolled away or the load produced no drawable.
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			// Placeholder until the loader's callback supplies the image.
			imageView.setImageResource(R.drawable.ic_launcher);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		TextView textView = (TextView) rowView.findViewById(R.id.imagetext_text);
		textView.setText(imageAndText.getText());
		return rowView;
	}
}
