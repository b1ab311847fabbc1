/*
 * Checks the photo cell of five record screens. takesAndShowsPhoto taps the centre of the first
 * grid cell, expects a camera intent, writes a JPEG where that intent's output URI points, returns
 * RESULT_OK, and then waits until the cell shows a bitmap decoded from a compressed copy of that
 * photo. CheckUploadJobTest reuses the same helper. The verification screen also needs a task row
 * in the database whose id is passed as the "task_id" extra.
 */
package com.sybenia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.activity.InstallSecretActivity;
import com.sybenia.activity.OperaCheckActivity;
import com.sybenia.activity.OperationSecretActivity;
import com.sybenia.activity.VerificationRecordActivity;
import com.sybenia.activity.VerificationRecordNewActivity;
import com.sybenia.entity.Verification_Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** A tap on the photo cell of each record screen starts the camera; the photo taken then shows in the cell. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {
	/** the phone has its SD card, where the camera and the app keep photos */
	@Before
	public void sdCard() {
		// Runs before every test so the camera path and the compressed copy have storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Down then up 50 ms later at one point reads as a tap, well short of a long press.
	 */
	static void tap(View cell, float x, float y) {
		long t = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void takesAndShowsPhoto(Activity activity) throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		// The first child is the first cell; it exists because setup() has laid the grid out.
		View cell = grid.getChildAt(0);
		ImageView img = (ImageView) cell.findViewById(R.id.gridview_img);
		// The image's bounds are relative to its parent, so the midpoint of left/right and
		// top/bottom is its centre there.
		tap(cell, (img.getLeft() + img.getRight()) / 2f, (img.getTop() + img.getBottom()) / 2f);

		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app expects the photo at the path of the URI it put in EXTRA_OUTPUT.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// That folder may not exist yet in the test file system.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// A real 300 by 400 JPEG, so the host has something it can decode and compress.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The data intent is null because the photo is delivered through the file, not the result
		// intent.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the host decodes the photo on a worker thread, stores a compressed copy and refreshes the grid
		String shown = null;
		// Up to 300 rounds of 10 ms; the cell is looked up again each round because a grid refresh
		// can replace its child views.
		for (int i = 0; i < 300 && shown == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			Drawable d = ((ImageView) grid.getChildAt(0).findViewById(R.id.gridview_img)).getDrawable();
			if (d instanceof BitmapDrawable) {
				String from = shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath();
				// Only a bitmap made from a file with this photo's name counts, so a placeholder
				// image is never taken as the result.
				if (from != null && from.endsWith(photo.getName()))
					shown = from;
			}
		}
		// com_image in the path marks the compressed copy rather than the camera's file; the
		// message shows what was found.
		assertTrue("compressed photo shown: " + shown, shown != null && shown.contains("com_image"));
	}

	@Test
	public void installSecretGrid() throws Exception {
		takesAndShowsPhoto(Robolectric.buildActivity(InstallSecretActivity.class).setup().get());
	}

	@Test
	public void operaCheckGrid() throws Exception {
		takesAndShowsPhoto(Robolectric.buildActivity(OperaCheckActivity.class).setup().get());
	}

	@Test
	public void operationSecretGrid() throws Exception {
		takesAndShowsPhoto(Robolectric.buildActivity(OperationSecretActivity.class).setup().get());
	}

	@Test
	public void verificationGrid() throws Exception {
		// The id matches the "task_id" extra passed below.
		Verification_Task task = new Verification_Task();
		task.task_id = 7;
		task.regNum = "123456";
		// Empty strings fill the text fields the screen reads.
		task.area = task.address = task.buildingName = task.building = task.unit = "";
		task.useNumber = task.Regist_number = "";
		task.eleStopFlag = "在用";
		task.status = "未完成";
		List<Verification_Task> list = new ArrayList<Verification_Task>();
		list.add(task);
		new DBManager(RuntimeEnvironment.getApplication()).insertVerificationTaskList(list);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationRecordActivity.class);
		intent.putExtra("task_id", 7);
		takesAndShowsPhoto(Robolectric.buildActivity(VerificationRecordActivity.class, intent).setup().get());
	}

	@Test
	public void verificationNewGrid() throws Exception {
		takesAndShowsPhoto(Robolectric.buildActivity(VerificationRecordNewActivity.class).setup().get());
	}
}
