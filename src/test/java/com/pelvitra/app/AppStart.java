package com.pelvitra.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;
import standin.DeviceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, with Robolectric as its Android host (not a test: it asserts nothing).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-ins of stubs/ on 127.0.0.1 and points the server settings at them; Robolectric has
 * created the manifest's Application (AppContext). Launches the launcher activity, prints its texts, writes
 * target/start-1-login.png; logs in with zhangsan/123456 of stubs/standin/backend-data.txt as a user would,
 * then starts the screen the login leads to, prints it and writes target/start-2-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = BackendStandIn.start(0, 0, 0);
		// A fresh temp directory each run, so earlier runs leave no files behind.
		File storage = Files.createTempDirectory("device-standin").toFile();
		DeviceStandIn.seed(storage);
		// Ports 0 let the OS pick free ones; device.port(i) reports what was bound.
		DeviceStandIn device = DeviceStandIn.start("127.0.0.1", storage, 0, 0, 0, 0);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		app.getSharedPreferences("androidpn_client", 0).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", "" + backend.labelPort)
				.putString("deviceServer", "127.0.0.1").putString("devicePort", "" + backend.devicePort)
				.putString("mediaServer", "127.0.0.1").putString("mediaPort", "" + device.port(2))
				.putString("noticeServer", "127.0.0.1").putString("noticePort", "" + device.port(3)).commit();

		// The launcher activity declared in the manifest.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity login = show(launch, "1-login");

		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent next = null;
		// Waits up to 30s, idling the main looper so the login's result is handled. It reads from
		// the application because the next screen may be started from any context.
		for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) {
			System.out.println("no activity started after the login");
		} else {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			// Keeps only the simple class name: "a.b.C" gives "C".
			show(next, "2-" + next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		device.stop();
		backend.stop();
	}

	/** Starts the intent's activity as Android would, prints its texts and writes target/start-<name>.png. */
	static Activity show(Intent intent, String name) throws Exception {
		// The activity class is resolved from the intent's component name and must extend
		// Activity.
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + c.getName() + " (" + name + ")");
		View root = a.getWindow().getDecorView();
		print(root);
		// Relies on setup() having laid out the decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File png = new File("target/start-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screen: " + png.getAbsolutePath());
		return a;
	}

	static void print(View v) {
		// Hidden views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Only positive ids resolve to resource names; views without an id print an empty
			// name.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
			// The hint is printed only when the field is empty, as it would show on screen.
			String hint = t.getText().length() == 0 && t.getHint() != null ? " (hint: " + t.getHint() + ")" : "";
			System.out.println("   " + v.getClass().getSimpleName() + " " + id + ": " + t.getText() + hint);
		} else if (v.getContentDescription() != null) {
			System.out.println("   " + v.getClass().getSimpleName() + ": " + v.getContentDescription());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
