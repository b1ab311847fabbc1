/*
 * Makes fixed-size thumbnails from image files in two passes. charge reads only the dimensions,
 * picks a subsample factor, decodes the reduced bitmap, and hands it to zoomImage to stretch to
 * exactly the requested size.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.sybenia.util.PicHelper;

/**
 * 历史图片缩略图：按目标大小抽样解码后缩放。
 */
public class BitmapTool {

	/**
	 * 把图片文件解码成width*height的缩略图，文件无法解码时返回null
	 */
	public Bitmap charge(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight; a non-positive size means the file
		// could not be read as an image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = PicHelper.computeSampleSize(opts, -1, width * height);
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		return zoomImage(bm, width, height);
	}

	public Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Each axis has its own factor, so the source aspect ratio is not kept.
		matrix.postScale(((float) newWidth) / bgimage.getWidth(),
				((float) newHeight) / bgimage.getHeight());
		return Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(),
				bgimage.getHeight(), matrix, true);
	}
}
