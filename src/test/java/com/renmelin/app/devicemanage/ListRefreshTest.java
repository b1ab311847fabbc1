/*
 * Checks four device-management screens that load a list or a count when their refresh button is
 * pressed. BackendRule answers as the server, and setUp sets the session's device id. Each test
 * clicks refresh and waits through Wait.until for an adapter or text to appear. It then reads rows
 * built with getView and, for lists, the extras of the picture screen that a row's button starts.
 * One test stops the back end first to check the failure path.
 */
package com.renmelin.app.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import com.renmelin.app.devicemanage.operatemaintenance.operatemaintenance_BrowserActivity;
import com.renmelin.app.devicemanage.remotemanage.AlarmImageBrowserActivity;
import com.renmelin.app.devicemanage.remotemanage.AlarmInfoActivity;
import com.renmelin.app.devicemanage.remotemanage.StatManageActivity;
import com.renmelin.app.utility.SessionHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendRule;

/** The alarm, people-count and maintenance screens refresh from the device server through ObtainDataTask. */
@RunWith(RobolectricTestRunner.class)
public class ListRefreshTest {
	/**
	 * Session device id; the maintenance test also passes it as the deviceID extra.
	 */
	private static final String ID = "0A1B2C3D4E5F";
	@Rule
	public BackendRule server = new BackendRule();

	@Before
	public void setUp() throws Exception {
		// Set before each test, since every screen is built inside the test afterwards.
		SessionHelper.setDeviceId(ID);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the picture button of a row and returns the screen it starts. */
	private static Intent openRow(Activity activity, ListView list, int position) {
		// getView with a null convertView inflates a fresh row, which reaches the row's button
		// without laying out the list.
		list.getAdapter().getView(position, null, list).findViewById(R.id.itemButton).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void alarmListRefreshes() throws Exception {
		AlarmInfoActivity activity = Robolectric.buildActivity(AlarmInfoActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.rmt_mng_list);
		activity.findViewById(R.id.refresh).performClick();
		// The wait treats a non-null adapter as the end of the refresh, so the list must have no
		// adapter before the data arrives.
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is read for its text, and row 0 is opened below, so the test covers two different
		// rows.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2026-05-07 08:30:00", text(row, R.id.itemTitle));
		assertEquals("门区外停梯", text(row, R.id.itemText));
		Intent pictures = openRow(activity, list, 0);
		assertEquals(AlarmImageBrowserActivity.class.getName(), pictures.getComponent().getClassName());
		// The time extra keeps a fractional-second part that the row titles shown on screen don't
		// have.
		assertEquals("2026-05-06 10:11:12.0", pictures.getStringExtra("time"));
		assertEquals(2, pictures.getIntExtra("picNum", 0));
	}

	@Test
	public void peopleCountRefreshes() throws Exception {
		StatManageActivity activity = Robolectric.buildActivity(StatManageActivity.class).setup().get();
		final TextView count = (TextView) activity.findViewById(R.id.peoplecount);
		activity.findViewById(R.id.refresh).performClick();
		// The text shows no 3 before the refresh, so its appearance marks the new count.
		Wait.until(() -> count.getText().toString().contains("3"));
		assertEquals("当前人数：3（人）", count.getText().toString());
		assertEquals("当前时间：2026-05-06 10:11:12", ((TextView) activity.findViewById(R.id.currenttime)).getText().toString());
	}

	/** A request that fails tells the user and leaves the screen as it was (the screen is never handed nothing). */
	@Test
	public void failedRefreshTellsAndKeepsScreen() throws Exception {
		StatManageActivity activity = Robolectric.buildActivity(StatManageActivity.class).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.peoplecount);
		CharSequence before = count.getText();
		// With the back end stopped, the refresh request cannot succeed.
		server.backend.stop();
		activity.findViewById(R.id.refresh).performClick();
		// getLatestToast stays null until some toast is shown, so any toast ends the wait; the
		// next line checks that it is the failure text.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("从服务器获取数据失败", ShadowToast.getTextOfLatestToast());
		// before was captured ahead of the click, so equality shows the failed refresh left the
		// view's text untouched.
		assertEquals(before, count.getText());
	}

	@Test
	public void maintenanceListRefreshes() throws Exception {
		// Besides the session id, the device id is also passed explicitly in the Intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), operatemaintenanceActivity.class)
				.putExtra("from", "scanner").putExtra("deviceID", ID);
		operatemaintenanceActivity activity = Robolectric.buildActivity(operatemaintenanceActivity.class, intent).setup().get();
		final ListView done = (ListView) activity.findViewById(R.id.listView1);
		ListView plans = (ListView) activity.findViewById(R.id.listView2);
		activity.findViewById(R.id.refresh).performClick();
		// Only the done list is waited on. The plans list is read right after, so both lists must
		// be filled in the same pass.
		Wait.until(() -> done.getAdapter() != null);
		View row = done.getAdapter().getView(0, null, done);
		assertEquals("2026-05-01 09:00", text(row, R.id.itemTitle));
		assertEquals("半月保养　维护时长：45分钟", text(row, R.id.itemText));
		assertEquals("未处理", text(plans.getAdapter().getView(0, null, plans), R.id.itemTitle));
		Intent pictures = openRow(activity, done, 0);
		assertEquals(operatemaintenance_BrowserActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2, pictures.getIntExtra("picNum", 0));
	}
}
