/*
 * Drives the picture button of remoteMonitorActivity against the local back end held by the rule,
 * and checks the toast, the stored gallery paths and the preferences. setUp writes the account,
 * current device id, camera index, picture-or-video choice and picture count into the "settings"
 * preferences before any activity is built, so each new screen reads them when it is created. Both
 * pick helpers share one polling loop; the account variant first rewrites the username and then
 * builds a fresh screen. The gallery list, flag and pid are static fields of the activity, so what
 * one pick leaves behind is still visible to the next pick in the same test.
 */
package com.renmelin.app.devicemanage.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Spinner;

import com.pelvitra.app.R;
import com.renmelin.app.devicemanage.remoteMonitorActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendRule;

/** Pictures of a device through the device server (远程监控 提取图像), against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PicpickJobTest {
	/**
	 * Serves both as the current device id and as the suffix of every per-device preference key
	 * below, so the keys only apply while this id is the current device.
	 */
	static final String ID = "0A1B2C3D4E5F";
	@Rule
	public BackendRule server = new BackendRule();

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the values are in place before setup() runs; a picture
		// count of "2" is why the first test expects exactly two gallery entries.
		app.getSharedPreferences("settings", 0).edit().putString("username", "wangwu").putString("device_nowid", ID)
				.putBoolean(ID + "_net_on", false).putString("remoteMonitorActivity_cameraIndex_" + ID, "1")
				.putString("remoteMonitorActivity_choice_pic_video_" + ID, "图像")
				.putString("remoteMonitorActivity_picNumber_" + ID, "2").commit();
	}

	String pick(String account) throws Exception {
		// The username is replaced before the screen is built, so the new activity sends this
		// account rather than the one from setUp.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("username", account).commit();
		return pick(Robolectric.buildActivity(remoteMonitorActivity.class).setup().get());
	}

	static String pick(remoteMonitorActivity a) throws Exception {
		// Clearing the toast history keeps a toast from an earlier pick from being read as this
		// pick's answer.
		ShadowToast.reset();
		a.findViewById(R.id.pick_pic).performClick();
		// Polls up to 200 rounds of 50 ms, about ten seconds, running queued main-looper work each
		// round because the answer comes back from background work; if no toast ever shows, null
		// is returned and the caller's assertEquals fails.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownersPicturesReachTheGalleryAndAStrangerGetsNone() throws Exception {
		// The owner account from setUp is expected to get the success toast.
		assertEquals("成功获取图像", pick("wangwu"));
		// Two entries, one for each picture asked for by the picture count of 2.
		assertEquals(2, remoteMonitorActivity.historyPictureItems2.size());
		// Decoding the first stored file proves a real image was written, 320 pixels wide.
		assertEquals(320, BitmapFactory.decodeFile(remoteMonitorActivity.historyPictureItems2.get(0)).getWidth());
		assertTrue(remoteMonitorActivity.flag);
		// The pid held by the activity must also be saved under the per-device pid key, with "" as
		// the fallback when nothing was saved.
		assertEquals(remoteMonitorActivity.pid, RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
				.getString("remoteMonitorActivity_pid_" + ID, ""));

		// A second account, not the owner, is expected to get the failure toast.
		assertEquals("提取图像失败！", pick("zhangsan"));
		// Still two, so the failed pick added no paths to the static list left by the first pick.
		assertEquals(2, remoteMonitorActivity.historyPictureItems2.size());
	}

	/** The camera picked in 设置 goes with the next 提取 from the open screen. */
	@Test
	public void changedCameraGoesWithTheNextPicture() throws Exception {
		// The screen is built before the setting changes, so the test shows that a change made
		// later still reaches an already open screen.
		remoteMonitorActivity a = Robolectric.buildActivity(remoteMonitorActivity.class).setup().get();
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit().putString("rMonitor", "1").commit();
		a.findViewById(R.id.pick_set).performClick();
		// The settings screen is built from the intent the click started, so it sees whatever
		// extras the monitor screen put on it.
		SetPick_Activity set = Robolectric.buildActivity(SetPick_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((Spinner) set.findViewById(R.id.Spinner02)).setSelection(2);
		// Idling lets the spinner's selection listener run before the next pick.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成功获取图像", pick(a));
		List<Map<String, String>> captures = server.backend.records("capture");
		// Spinner position 2 is the third entry, and the last capture record must carry camera
		// index "3", so positions count from 0 while camera indexes count from 1.
		assertEquals("3", captures.get(captures.size() - 1).get("cameraIndex"));
	}

	/** 设置 opens before any monitor right is stored, and reopens on the video time picked before. */
	@Test
	public void settingsOpenWithoutMonitorRightAndKeepTheVideoTime() {
		// Built with no intent and before any rMonitor value is written, so this covers opening
		// settings with no monitor right stored.
		SetPick_Activity set = Robolectric.buildActivity(SetPick_Activity.class).setup().get();
		((Spinner) set.findViewById(R.id.Spinner04)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// A second, fresh instance shows that the choice was saved rather than held only in the
		// first view.
		set = Robolectric.buildActivity(SetPick_Activity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2 of the video time spinner shows as "15", and that same text is what lands
		// under the per-device video time key.
		assertEquals("15", ((Spinner) set.findViewById(R.id.Spinner04)).getSelectedItem());
		assertEquals("15", RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0)
				.getString("remoteMonitorActivity_video_time_" + ID, ""));
	}
}
