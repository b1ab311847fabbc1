/*
 * Checks that the monitor screen takes a picture from the DeviceRule device when pick_pic is
 * clicked and shows it in its gallery; a stored per-device preference sets the screen to pictures.
 * The test waits for the gallery to grow to one item. It then checks the saved file against what
 * the device reported: folder, extension, size in bytes and a 320 by 240 decoded bitmap. The After
 * method deletes the saved files and their folder.
 */
package com.renmelin.app.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Gallery;
import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.utility.PrefSaver;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.DeviceRule;

/** A picture taken by the device over the direct link lands in the monitor's gallery. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	@After
	public void removePictures() {
		// GetPicThread writes where remoteMonitorActivity tells it: /sdcard/sjba/<id>/
		File dir = new File("/sdcard/sjba/" + DeviceRule.ID);
		// listFiles returns null when the folder was never made, for example when the test failed
		// before a picture arrived; the loop guard covers that.
		File[] taken = dir.listFiles();
		for (int i = 0; taken != null && i < taken.length; i++) {
			taken[i].delete();
		}
		// A directory can only be deleted once it is empty, hence the files go first.
		dir.delete();
	}

	@Test
	public void pictureFromTheDeviceJoinsTheGallery() throws Exception {
		// The preference key includes the device id, so this picture choice applies only to this
		// device.
		new PrefSaver(RuntimeEnvironment.getApplication()).write("remoteMonitorActivity_choice_pic_video_" + DeviceRule.ID, "图像", "String");
		ActivityController<remoteMonitorActivity> c = Robolectric.buildActivity(remoteMonitorActivity.class).setup();
		remoteMonitorActivity a = c.get();
		final Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// An empty gallery at the start means the single item waited for below is the new picture.
		assertEquals(0, gallery.getAdapter().getCount());
		a.findViewById(R.id.pick_pic).performClick();
		Wait.until(() -> gallery.getAdapter().getCount() == 1);
		String taken = rule.heard("picture " + DeviceRule.ID);
		// Element 0 of the static history list is the path of the picture just saved.
		File f = new File(remoteMonitorActivity.historyPictureItems2.get(0));
		assertTrue(f.getPath(), f.getPath().startsWith("/sdcard/sjba/" + DeviceRule.ID + "/") && f.getName().endsWith(".jpg"));
		// The size the device reported must equal the saved file's length, so the whole picture
		// reached the disk.
		assertEquals(taken, "picture " + DeviceRule.ID + " " + f.length());
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		assertEquals(320, b.getWidth());
		assertEquals(240, b.getHeight());
		// Runs the activity to destroyed inside the test, before the rule's own teardown.
		c.pause().stop().destroy();
	}
}
