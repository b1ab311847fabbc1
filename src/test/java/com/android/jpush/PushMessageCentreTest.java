/*
 * Robolectric tests that feed push payloads through the app's message-received broadcast, then
 * check the rows DBManager stores and what the MessageActivity tabs and detail screens show. push
 * sends one broadcast and drains the main looper. waitFor polls a condition for work that ends on
 * other threads. centre opens the message centre on a type's tab and waits until that type's
 * fragment has a list with an adapter. TYPES, JSONS and SCREENS are read together by one index k,
 * so entry k of each must describe the same kind of message.
 */
package com.android.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.jpush.activity.MessageActivity;
import com.android.jpush.activity.Noti_AlarmActivity;
import com.android.jpush.activity.Noti_EvaluteActivity;
import com.android.jpush.activity.Noti_InfoActivity;
import com.android.jpush.entity.PushMessage;
import com.android.jpush.entity.PushMessage.Type;
import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.util.MyHttpUtil;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import standin.BackendStandIn;

/** Pushes reach the message centre through the push broadcast, as the JPush service sends it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageCentreTest {
	/**
	 * Each payload carries a pid and a sendTime; deleteSelectedMessages derives a second Info
	 * message from this one by rewriting pid "11" to "21" and the date 05-01 to 05-02.
	 */
	static final String INFO = "{\"pid\":\"11\",\"messageContext\":\"电梯年检通知\",\"sendTime\":\"2024-05-01 08:00:00\"}";
	static final String ALARM = "{\"pid\":\"12\",\"device_id\":\"DEV001\",\"fix_Addr\":\"一号楼\",\"warn_Timer\":\"2024-05-01 09:00:00\",\"picNum\":1,\"sendTime\":\"2024-05-01 09:00:05\"}";
	/**
	 * The evaluation uses pid "1", the same pid the upload test sends to the server directly
	 * before and after the reply from the list.
	 */
	static final String EVAL = "{\"pid\":\"1\",\"registNumber\":\"REG9\",\"fix_Addr\":\"二号楼\",\"remarkLevel\":2,\"remarkInfo\":\"太慢\",\"sendTime\":\"2024-05-01 10:00:00\",\"warnTelephone\":\"123\"}";
	/**
	 * Order matters: TYPES[k], JSONS[k] and SCREENS[k] must name the same kind, e.g. k = 1 is
	 * Alarm, the ALARM payload and Noti_AlarmActivity.
	 */
	static final Type[] TYPES = { Type.Info, Type.Alarm, Type.Evalute };
	static final String[] JSONS = { INFO, ALARM, EVAL };
	@SuppressWarnings("unchecked") static final Class<? extends Activity>[] SCREENS = new Class[] { Noti_InfoActivity.class, Noti_AlarmActivity.class, Noti_EvaluteActivity.class };

	/**
	 * Set afresh in setUp before every test and used for broadcasts, preferences and DBManager.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; once the socket is closed nothing listens
		// there, so connections to it are refused at once instead of waiting for a timeout.
		ServerSocket s = new ServerSocket(0); // a closed local port: receipts and pictures fail fast
		int port = s.getLocalPort();
		s.close();
		// commit writes synchronously, so the server, port and userId are in place before any
		// screen or receiver reads "androidpn_client".
		app.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", "" + port)
				.putString("userId", "7").commit();
	}

	void push(String json) {
		// The package is set both as target and as category, and the JSON text goes under
		// EXTRA_MESSAGE, the shape the app's push receiver is given.
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, json);
		app.sendBroadcast(i);
		// Draining the main looper makes the receiver run before push returns, which is why
		// callers can query the database right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		// At most 200 tries 20 ms apart, about 4 s; the loop ends early once the condition holds,
		// and the looper is idled each round so posted UI work can run.
		for (int i = 0; i < 200 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(c.call());
	}

	static int tab(Type t) {
		// Maps a type to MessageActivity's "position" extra: Evalute 0, Alarm 1, any other type
		// (Info) 2.
		return t == Type.Evalute ? 0 : t == Type.Alarm ? 1 : 2;
	}

	ListView list(MessageActivity a, Type t) {
		// A fragment matches when its "type" argument equals Type.getType() read as an int;
		// fragments whose view is not built yet are passed over, and null comes back when none is
		// ready.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("type") == Integer.parseInt(t.getType()) && f.getView() != null)
				return (ListView) f.getView().findViewById(R.id.message_list);
		return null;
	}

	MessageActivity centre(final Type t) throws Exception {
		Intent i = new Intent(app, MessageActivity.class).putExtra("position", tab(t));
		// setup() takes the activity through its start-up lifecycle, but the list adapter can
		// still arrive later, hence the wait below.
		final MessageActivity a = Robolectric.buildActivity(MessageActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = list(a, t);
				return l != null && l.getAdapter() != null;
			}
		});
		return a;
	}

	List<PushMessage> stored(Type t) {
		// A new DBManager on each call, so every check reads the database as it stands at that
		// moment.
		return new DBManager(app).queryPushMessageByType(t);
	}

	/** Each kind lands once, unread, in its own tab; the same push again is not stored twice. */
	@Test
	public void pushLandsOnceInItsTab() throws Exception {
		// Each payload is pushed twice in a row; the checks below expect one row per type.
		for (int k = 0; k < 3; k++) {
			push(JSONS[k]);
			push(JSONS[k]);
		}
		// A payload that is not JSON must neither add a row to any type nor stop the loop.
		push("not json");
		for (int k = 0; k < 3; k++) {
			List<PushMessage> rows = stored(TYPES[k]);
			assertEquals(1, rows.size());
			assertEquals(PushMessage.Status.UnRead, rows.get(0).getStatus());
			ListView l = list(centre(TYPES[k]), TYPES[k]);
			assertEquals(1, l.getAdapter().getCount());
			// getView(0, null, ...) inflates a new row view, so its status text comes straight
			// from the adapter's data.
			View row = l.getAdapter().getView(0, null, l);
			assertEquals("未读", ((TextView) row.findViewById(R.id.status)).getText().toString());
		}
		assertEquals("电梯年检通知", ((TextView) list(centre(Type.Info), Type.Info).getAdapter()
				.getView(0, null, null).findViewById(R.id.message)).getText().toString());
	}

	/** A row opens its detail screen; back from it marks the message read and the open list shows it. */
	@Test
	public void openFromListAndBackMarksRead() throws Exception {
		// Each pass pushes one kind and opens its own tab; rows of earlier passes sit in other
		// tabs, so row 0 is always the message just pushed.
		for (int k = 0; k < 3; k++) {
			push(JSONS[k]);
			final Type t = TYPES[k];
			final MessageActivity a = centre(t);
			final ListView l = list(a, t);
			// The row click only records the intent on the shadow; the detail screen is built by
			// hand from that intent below.
			l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
			Intent open = shadowOf(a).getNextStartedActivity();
			assertEquals(SCREENS[k].getName(), open.getComponent().getClassName());
			// The list passes the database row id under "id", not the message text.
			assertEquals(stored(t).get(0).getId(), open.getIntExtra("id", 0));
			Activity detail = Robolectric.buildActivity(SCREENS[k], open).setup().get();
			if (t == Type.Info)
				assertEquals("电梯年检通知", ((TextView) detail.findViewById(R.id.noti_content)).getText().toString());
			if (t == Type.Alarm)
				assertEquals("DEV001", ((TextView) detail.findViewById(R.id.alarm_code)).getText().toString());
			// The read status is asserted right after back, so it must be written before
			// onBackPressed returns.
			detail.onBackPressed();
			assertEquals(PushMessage.Status.Read, stored(t).get(0).getStatus());
			// The open list is refreshed later on the UI thread; the check accepts a changed label
			// or a hidden status view.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					View row = list(a, t).getAdapter().getView(0, null, l);
					TextView s = (TextView) row.findViewById(R.id.status);
					return !"未读".equals(s.getText().toString()) || s.getVisibility() != View.VISIBLE;
				}
			});
		}
	}

	/** The notification of a push opens its detail screen with the raw message; back marks it read. */
	@Test
	public void openFromNotificationAndBackMarksRead() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int k = 0; k < 3; k++) {
			push(JSONS[k]);
			// Notifications pile up over the loop, so the last one belongs to the push just sent.
			List<Notification> all = shadowOf(nm).getAllNotifications();
			Intent open = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
			assertEquals(SCREENS[k].getName(), open.getComponent().getClassName());
			// Unlike the list, the notification hands the detail screen the raw JSON under
			// "message"; the screen must still find and mark the stored row.
			assertEquals(JSONS[k], open.getStringExtra("message"));
			Activity detail = Robolectric.buildActivity(SCREENS[k], open).setup().get();
			detail.onBackPressed();
			assertEquals(PushMessage.Status.Read, stored(TYPES[k]).get(0).getStatus());
		}
	}

	/** A reply typed on a pushed evaluation is kept with it; its status button in the list uploads it to the back end. */
	@Test
	public void evaluationReplySavedAndUploaded() throws Exception {
		BackendStandIn backend = BackendStandIn.start(0, 0, 0);
		try {
			// Base path of the back end's mobile endpoints, reached on its label port.
			String base = "http://127.0.0.1:" + backend.labelPort + "/twoCodemobileweb/sjba/";
			// Overrides setUp's closed port and userId "7", so the uploads below reach the running
			// server as user 101.
			app.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit().putString("userId", "101")
					.putString("labelPort", "" + backend.labelPort).commit();
			// the evaluation (seed pid 1) has been handled on the server, so a reply may go up
			assertEquals("1", MyHttpUtil.uploadEvaluateRecord(base + "updateRemarkByidMobile.do?", "101", "1", "已修"));
			push(EVAL);
			// The detail screen is opened by row id, as from the list, so the reply is saved onto
			// that stored row.
			Intent open = new Intent(app, Noti_EvaluteActivity.class).putExtra("id", stored(Type.Evalute).get(0).getId());
			Activity detail = Robolectric.buildActivity(Noti_EvaluteActivity.class, open).setup().get();
			((TextView) detail.findViewById(R.id.remark_edit)).setText("已派人处理");
			detail.findViewById(R.id.autoinput_ok).performClick();
			assertEquals("评价已更新", ShadowToast.getTextOfLatestToast());
			PushMessage row = stored(Type.Evalute).get(0);
			// The reply is kept as JSON in the row's respond field and read back through
			// PushMessage.RemarkFromJson.
			assertEquals("已派人处理", PushMessage.RemarkFromJson(row.getRespond()).getRemark());
			assertEquals(PushMessage.Status.Read, row.getStatus());
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
			// Position 0 is the evaluation tab, the same value tab(Type.Evalute) gives.
			assertEquals(0, next.getIntExtra("position", -1));

			MessageActivity a = centre(Type.Evalute);
			ListView l = list(a, Type.Evalute);
			// A row whose reply is not uploaded yet shows the status as a button reading 上传.
			Button status = (Button) l.getAdapter().getView(0, null, l).findViewById(R.id.status);
			assertEquals("上传", status.getText().toString());
			status.performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The upload runs off the UI thread; the row's status turning to Upload is the sign it
			// finished.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return stored(Type.Evalute).get(0).getStatus() == PushMessage.Status.Upload;
				}
			});
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
			// A direct call for pid 1 after the list's upload is checked against "2", where the
			// call before it answered "1".
			assertEquals("2", MyHttpUtil.uploadEvaluateRecord(base + "replyremarkMobile2.do?", "101", "1", "再回复"));
		} finally {
			// Stopped in finally so the server's port is freed even when an assertion fails.
			backend.stop();
		}
	}

	/** An evaluation whose message can't be read says so and closes. */
	@Test
	public void badEvaluationMessageClosesScreen() {
		// "garbage" is not JSON, so the screen has no message it can parse.
		Intent open = new Intent(app, Noti_EvaluteActivity.class).putExtra("message", "garbage");
		Activity detail = Robolectric.buildActivity(Noti_EvaluteActivity.class, open).setup().get();
		assertEquals("消息内容错误", ShadowToast.getTextOfLatestToast());
		// isFinishing() is true only if the screen called finish() during setup.
		assertTrue(detail.isFinishing());
	}

	/** Ticked messages are deleted after the confirmation; the others stay. */
	@Test
	public void deleteSelectedMessages() throws Exception {
		push(INFO);
		// The copy has pid 21 and a later sendTime, so in a list sorted newest first it is row 0.
		push(INFO.replace("\"11\"", "\"21\"").replace("05-01", "05-02")); // listed first (time desc)
		MessageActivity a = centre(Type.Info);
		final ListView l = list(a, Type.Info);
		assertEquals(2, l.getAdapter().getCount());
		// Ticks row 0, the pid 21 message; the pid 11 row stays unticked.
		l.getAdapter().getView(0, null, l).findViewById(R.id.check).performClick();
		((View) l.getParent()).findViewById(R.id.delete_bt).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the rows go in the background; the list the screen shows changes only on the UI thread
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog))
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits for the database without idling the looper, so the posted list update cannot run
		// yet.
		for (int i = 0; i < 200 && stored(Type.Info).size() != 1; i++)
			Thread.sleep(20);
		Thread.sleep(300);
		// The row is already gone from the database while the adapter still holds 2 items: the
		// shown list changes only when the main looper runs.
		assertEquals(2, l.getAdapter().getCount());
		// waitFor idles the looper, which lets the queued update shrink the adapter to 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return stored(Type.Info).size() == 1 && l.getAdapter().getCount() == 1;
			}
		});
		// Rows are found by sendTime and pid: the ticked 05-02 message with pid 21 is gone, the
		// 05-01 message with pid 11 is kept.
		assertNull(new DBManager(app).queryPushMessageByStr("2024-05-02 08:00:00", "21"));
		assertNotNull(new DBManager(app).queryPushMessageByStr("2024-05-01 08:00:00", "11"));
	}
}
