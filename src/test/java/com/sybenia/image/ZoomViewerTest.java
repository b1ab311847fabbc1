/*
 * Builds each of the three picture viewers on a freshly written JPEG, then runs one shared check
 * that waits for the picture to appear, pinches it open and asserts that it grew. The replay and
 * capture screens get the picture's path as an intent extra. The monitor screen reads it from
 * static fields on remoteMonitorActivity, so those fields must be set before that activity is
 * built.
 */
package com.sybenia.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.imagereplay.imagereplay_child.zoomActivity.zoomActivity;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.devicemanage.remotemonitor.zoom.Monitor_zoomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The picture viewers show a picture and zoom it on a pinch. */
@RunWith(RobolectricTestRunner.class)
public class ZoomViewerTest {

	/**
	 * Writes a blank 400x300 JPEG at quality 80 into the cache directory and returns its path;
	 * reusing a name overwrites the file.
	 */
	static String photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		return f.getPath();
	}

	/**
	 * Builds one finger pointer per x value, with ids 0 to n-1, all at y 100; callers pass the
	 * same down time so every event belongs to one gesture.
	 */
	static MotionEvent event(long down, int action, float... xs) {
		int n = xs.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Waits for the decoding thread, checks the picture is shown, pinches it open and checks it grew. */
	static void showsAndZooms(Activity activity) throws Exception {
		ImageZoomView view = (ImageZoomView) activity.findViewById(R.id.zoomView);
		// Tries up to 200 times, sleeping 10 ms each time (about 2 s), and idles the main looper
		// so that results posted from the decoding thread get applied.
		for (int i = 0; i < 200 && view.getImageRect() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("picture shown", view.getImageRect());
		float before = view.getImageRect().width();
		long down = SystemClock.uptimeMillis();
		// The second finger's down action, with pointer index 1 shifted into the action's index
		// bits.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100));
		view.dispatchTouchEvent(event(down, second, 100, 160));
		// The fingers move from 60 px apart (100, 160) to 120 px apart (70, 190), doubling the
		// spread; the assertion below expects the width to nearly double as well.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 70, 190));
		RectF after = view.getImageRect();
		assertTrue("zoomed " + before + " -> " + after.width(), after.width() > before * 1.9f);
	}

	/** (in the start's native graphics mode, where decoding a photo file needs java.io opened to Robolectric) */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void capturesActivityShowsAndZooms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CapturesActivity.class);
		intent.putExtra("path", photo("label.jpg"));
		showsAndZooms(Robolectric.buildActivity(CapturesActivity.class, intent).setup().get());
	}

	@Test
	public void replayZoomShowsAndZooms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), zoomActivity.class);
		intent.putExtra("path", photo("replay.jpg"));
		showsAndZooms(Robolectric.buildActivity(zoomActivity.class, intent).setup().get());
	}

	@Test
	public void monitorZoomShowsAndZooms() throws Exception {
		// the monitor screen keeps the pictures it fetched in this list and the tapped one's index
		remoteMonitorActivity.historyPictureItems2 = new ArrayList<String>();
		remoteMonitorActivity.historyPictureItems2.add(photo("monitor.jpg"));
		remoteMonitorActivity.curposition = 0;
		showsAndZooms(Robolectric.buildActivity(Monitor_zoomActivity.class).setup().get());
	}
}
