package com.renmelin.app.devicecom.remotefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.deviceIdActivity;
import com.renmelin.app.devicemanage.replayActivity;
import com.renmelin.app.utility.PrefSaver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.DeviceRule;

/** The device's files: a time-range search from the replay screen and a download, through the relay and over the direct link. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFileTest {
	// the relay's port is fixed in the app (SocketClient.initFtpSocket)
	@Rule
	public DeviceRule rule = new DeviceRule(22000);
	/**
	 * 40000 bytes is more than the 20000 after which the direct test cuts the link, so that
	 * download must resume.
	 */
	final byte[] video = new byte[40000];
	String path, picture;
	replayActivity a;

	/** Stores a file on the device: dir yyMMdd of the time, name prefix + yyMMddHHmm + "00" + ext. */
	String store(String prefix, long time, String ext, byte[] data) throws Exception {
		// The locale is fixed so the digits in the name do not depend on the JVM's default locale.
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmm", Locale.CHINA);
		String name = prefix + f.format(new Date(time)) + "00" + ext;
		// The directory is the six yyMMdd digits that follow the prefix, such as "RV" + yyMMddHHmm
		// + "00.264" stored under its first six digits.
		File dir = new File(rule.storage, name.substring(prefix.length(), prefix.length() + 6));
		dir.mkdirs();
		FileOutputStream o = new FileOutputStream(new File(dir, name));
		o.write(data);
		o.close();
		// Returns "yyMMdd/name", the form the search lists and the local copy is saved under.
		return dir.getName() + "/" + name;
	}

	/**
	 * Children are deleted before their directory so that the delete can succeed. listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	static void awaitToast(String text) throws Exception {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** "搜索" on the replay screen, a start picked (the picker's now) and searched: the list the result screen gets. */
	static Intent search(replayActivity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.imagereplaylistView);
		// Row 1 is the entry that opens the search popup used below.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.start_time_select).performClick();
		// Accepts the picker as it opened, so the start is now.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		pop.findViewById(R.id.btn_search).performClick();
		// Waits for the result screen first, then for the success toast.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		awaitToast("搜索成功，请查看");
		return shadowOf(a).getNextStartedActivity();
	}

	/** The download button of the result screen's video row. */
	static void download(Intent result) {
		RemoteFileActivity r = Robolectric.buildActivity(RemoteFileActivity.class, result).setup().get();
		// The first fragment holds the file list.
		View list = r.getSupportFragmentManager().getFragments().get(0).getView();
		ListView lv = (ListView) list.findViewById(R.id.remote_file_list);
		// Row 0 is the recording, the first file the search returned.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.set_more).performClick();
		row.findViewById(R.id.settings_download).performClick();
	}

	/**
	 * The device holds a recording and a picture within two hours of now (the search's range when the
	 * picker's start is taken as it opens), and one recording before and one after; the search lists the two.
	 */
	Intent searchFromTheReplayScreen(boolean direct) throws Exception {
		// DownLoadDir is fixed when the class loads, so tests in one JVM share it
		delete(new File(RemoteFileManager.DownLoadDir + DeviceRule.ID));
		long now = System.currentTimeMillis();
		for (int i = 0; i < video.length; i++) {
			// A non-repeating byte pattern, so misplaced or shifted bytes fail the comparison.
			video[i] = (byte) (i * 7 % 251);
		}
		path = store("RV", now + 30 * 60000, ".264", video);
		picture = store("SNAP", now + 40 * 60000, ".jpg", new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		// 24 hours before and 3 hours after fall outside the two-hour range and must not be
		// listed.
		store("RV", now - 24 * 3600000, ".264", new byte[100]);
		store("RV", now + 3 * 3600000, ".264", new byte[100]);
		// The per-device "_net_on" key decides between the direct link (true) and the relay
		// (false).
		new PrefSaver(RuntimeEnvironment.getApplication()).write(DeviceRule.ID + "_net_on", direct, "Boolean");
		deviceIdActivity.device_nowid = DeviceRule.ID;
		a = Robolectric.buildActivity(replayActivity.class, new Intent().putExtra("remote", true)).setup().get();
		Intent result = search(a);
		ArrayList<RemoteFile> found = result.getParcelableArrayListExtra("remoteList");
		assertEquals(2, found.size());
		assertEquals(path, found.get(0).fileName);
		assertEquals(picture, found.get(1).fileName);
		assertEquals(video.length, found.get(0).fileSize);
		return result;
	}

	void assertDownloaded() throws Exception {
		awaitToast("下载文件成功");
		File local = new File(RemoteFileManager.DownLoadDir + DeviceRule.ID + "/" + path);
		// The length is taken from the file, so a short file fails the array comparison.
		byte[] got = new byte[(int) local.length()];
		RandomAccessFile in = new RandomAccessFile(local, "r");
		in.readFully(got);
		in.close();
		assertArrayEquals(video, got);
	}

	@Test
	public void overTheRelay() throws Exception {
		download(searchFromTheReplayScreen(false));
		// A fresh download asks the relay for the file from offset 0.
		assertEquals("relay getb " + path + " 0", rule.heard("relay getb"));
		assertDownloaded();
	}

	@Test
	public void overTheDirectLinkWithADownloadResumedAfterACut() throws Exception {
		Intent result = searchFromTheReplayScreen(true);

		// the link drops after 20000 bytes: the first 16000 are saved, then the user gives up
		rule.device.cutDownloadAfter(20000);
		download(result);
		assertEquals("getb " + path + " 0", rule.heard("getb"));
		File local = new File(RemoteFileManager.DownLoadDir + DeviceRule.ID + "/" + path);
		Wait.until(() -> local.length() == 16000);
		// The back key dismisses the progress dialog, which is how the user gives up.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitToast("下载文件未完成");

		download(search(a));
		// The resumed download starts at 16000, the length already saved.
		assertEquals("getb " + path + " 16000", rule.heard("getb"));
		assertDownloaded();
	}
}
