package h264.com;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.devicemanage.remoteMonitorActivity;
import com.renmelin.app.utility.PrefSaver;
import java.io.InputStream;
import java.net.URL;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import standin.BackendStandIn;
import standin.DeviceRule;

/** Live video from the device stand-in's camera (the 4-frame quadrant loop) in the player's ImageView. */
@RunWith(DecoderTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	/** Waits for a frame in the player's picture and checks it is one of the camera's frames at w x h. */
	static void assertLiveFrame(ImageView v, int w, int h) throws Exception {
		Wait.until(() -> v.getDrawable() instanceof BitmapDrawable);
		// The top-left quadrant of frame k shows PALETTE[k % 4], so this pixel tells which frame
		// is on screen.
		int p = ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(w / 4, h / 4);
		int k = 0;
		// Picks the nearest palette colour by the sum of channel differences. With i from 1 to 4,
		// k ends in 0 to 3.
		for (int i = 1, best = Integer.MAX_VALUE; i <= 4; i++) {
			int[] c = VViewTest.PALETTE[i % 4];
			int d = Math.abs((p >> 16 & 0xFF) - c[0]) + Math.abs((p >> 8 & 0xFF) - c[1]) + Math.abs((p & 0xFF) - c[2]);
			if (d < best) {
				best = d;
				k = i % 4;
			}
		}
		// Then checks all four quadrants against the frame found.
		H264AndroidTest.assertShows(v, w, h, k);
	}

	/**
	 * Turns failures into AssertionError so read can be called inside a Wait.until lambda.
	 */
	static String read(URL url) {
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void throughTheMediaServer() throws Exception {
		// the device server (back-end stand-in) gives the user id the stream's path carries
		BackendStandIn backend = BackendStandIn.start(0, 0, 0);
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
					.putString("devicePort", "" + backend.devicePort).commit();
			new PrefSaver(RuntimeEnvironment.getApplication()).write("device_nowid", "0A1B2C3D4E5F", "String");
			// 0 selects live video, where the recorded-file tests use 1.
			remoteMonitorActivity.remoteMonitorFlag = 0;
			ActivityController<H264Android> c = Robolectric.buildActivity(H264Android.class).setup();
			assertLiveFrame((ImageView) c.get().findViewById(R.id.imageview), 320, 240);
			assertEquals("media 0A1B2C3D4E5F H", rule.heard("media"));
			// each pan/tilt press sends the new position to the device server (the seed's overspeedTime is 3)
			URL gps = new URL("http://127.0.0.1:" + backend.devicePort + "/czbamobileweb/sjba/queryGpsMobile.do?device_ID=0A1B2C3D4E5F");
			// Starting from the seed's 3, two presses must bring overspeedTime to 4, then 5. Each
			// press waits for its value.
			for (int t = 4; t <= 5; t++) {
				c.get().findViewById(R.id.down).performClick();
				String want = "\"overspeedTime\":" + t;
				Wait.until(() -> read(gps).contains(want));
			}
			c.pause().stop().destroy();
		} finally {
			// Stops the backend even when an assertion fails.
			backend.stop();
		}
	}

	@Test
	public void straightFromTheDevice() throws Exception {
		remoteMonitorActivity.remoteMonitorFlag = 0;
		new PrefSaver(RuntimeEnvironment.getApplication()).write("SetPick_5", "4", "String");
		ActivityController<H264AndroidP2p> c = Robolectric.buildActivity(H264AndroidP2p.class).setup();
		assertLiveFrame((ImageView) c.get().findViewById(R.id.imageview), 176, 144);
		assertEquals("live " + DeviceRule.ID + " m", rule.heard("live"));
		c.pause().stop().destroy();
	}
}
