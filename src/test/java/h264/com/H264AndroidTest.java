package h264.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.PrefSaver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(DecoderTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H264AndroidTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Asserts that the player's ImageView shows the sample's frame k (its four quadrant colours) at w x h. */
	public static void assertShows(ImageView v, int w, int h, int k) {
		// Throws ClassCastException if the view is not showing a bitmap yet.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
		// The centre of each quadrant. For 352×288 these are (88,72), (264,72), (88,216) and
		// (264,216).
		int[][] at = { { w / 4, h / 4 }, { 3 * w / 4, h / 4 }, { w / 4, 3 * h / 4 }, { 3 * w / 4, 3 * h / 4 } };
		for (int q = 0; q < 4; q++) {
			int p = b.getPixel(at[q][0], at[q][1]);
			int[] rgb = { (p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF };
			for (int c = 0; c < 3; c++) {
				// A tolerance of 16 per channel allows for lossy coding and colour conversion.
				assertEquals("frame " + k + " quadrant " + q, VViewTest.PALETTE[(q + k) % 4][c], rgb[c], 16);
			}
		}
	}

	static ActivityController<H264Android> play(String path) {
		// remoteMonitorFlag is static and shared across screens, so every test sets it before
		// building a player.
		remoteMonitorActivity.remoteMonitorFlag = 1;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), H264Android.class);
		i.putExtra("monitorPlayPath", path);
		i.putExtra("flag", 2);
		return Robolectric.buildActivity(H264Android.class, i).setup();
	}

	/** A recorded file played as LocalRootFileAccessActivity starts it: its frames in the player's ImageView. */
	@Test
	public void playsARecordedFileIntoTheImageView() throws Exception {
		// the first screen of a JVM starts slowly under Robolectric; a device shows the screen before a recording ends
		play(new File(tmp.getRoot(), "none.264").getPath()).pause().stop().destroy();
		File f = tmp.newFile("rec.264");
		FileOutputStream out = new FileOutputStream(f);
		// Four copies of the 6-frame sample make 24 frames. The last has no start code after it,
		// so frame 4 of the final copy is the last shown.
		for (int copy = 0; copy < 4; copy++) {
			InputStream in = getClass().getResourceAsStream("/h264/com/quadrants.264");
			byte[] buf = new byte[4096];
			// read returns −1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		out.close();
		// played at its recorded pace, as the speed setting "normal" asks
		new PrefSaver(RuntimeEnvironment.getApplication()).write("checkedRadioId", "normal", "String");
		ActivityController<H264Android> c = play(f.getPath());
		H264Android a = c.get();
		// at the end the player keeps the last frame (for turning the screen) and sets its bar full
		Wait.until(() -> a.lastBitmap != null);
		assertEquals(100, ((ProgressBar) a.findViewById(R.id.psb)).getProgress());
		// the file's last frame has no start code after it, so frame 4 is the last one shown
		assertShows((ImageView) a.findViewById(R.id.imageview), 352, 288, 4);
		// turned to landscape the same player shows the kept frame and offers the replay
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		// The same instance means the player handles the rotation itself instead of being
		// recreated.
		assertSame(a, c.get());
		assertSame(a.lastBitmap, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap());
		assertTrue(a.findViewById(R.id.landReplay).isEnabled());
		// 重播 plays the file again to its end, where the player keeps a new last frame
		Bitmap first = a.lastBitmap;
		a.findViewById(R.id.landReplay).performClick();
		// Compares identity: the replay must produce a new Bitmap object.
		Wait.until(() -> a.lastBitmap != first);
		c.pause().stop().destroy();
	}
}
