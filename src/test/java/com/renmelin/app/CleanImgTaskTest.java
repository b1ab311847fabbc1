/*
 * Checks the photo cleanup that starting SjbaActivity triggers. Three empty files are created
 * under external storage, one of them named by a saved OperaRecord. After start, the unnamed and
 * raw files must disappear and the named one must stay.
 */
package com.renmelin.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.pelvitra.db.DBManager;
import com.sybenia.entity.OperaRecord;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanImgTaskTest {

	private static File photo(String dir, String name) throws Exception {
		File f = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/** At start the login screen deletes raw camera shots and compressed photos that no saved record names. */
	@Test
	public void startDeletesStalePhotosOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Storage must report as mounted for the files and the cleanup to use the external
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File kept = photo("dtba/com_image", "kept.jpg");
		final File stale = photo("dtba/com_image", "stale.jpg");
		final File raw = photo("dtba/captureimage", "raw.jpg");
		OperaRecord record = new OperaRecord();
		record.codeID = "900001";
		record.imgPath = kept.getAbsolutePath();
		new DBManager(app).insertOperaRecord(record);
		Robolectric.buildActivity(SjbaActivity.class).setup();
		// The test waits for the deletion instead of expecting it to be done right after setup.
		Wait.until(() -> !stale.exists() && !raw.exists());
		assertTrue(kept.exists());
		assertFalse(stale.exists());
	}
}
