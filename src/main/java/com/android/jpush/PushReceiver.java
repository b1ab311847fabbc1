/*
 * Handles JPush custom-message broadcasts. The message extra is parsed as JSON and classified by
 * the first marker key found. The message is then skipped if a row with the same sendTime and pid
 * is already stored. A new message is inserted as unread and read back to obtain its stored id.
 * That id goes into a `MessageEvent` posted on `AppBus` on the main thread, and also serves as the
 * notification id and the PendingIntent request code.
 */
package com.android.jpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.android.jpush.activity.Noti_AlarmActivity;
import com.android.jpush.activity.Noti_EvaluteActivity;
import com.android.jpush.activity.Noti_InfoActivity;
import com.android.jpush.entity.PushMessage;
import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.MessageEvent;
import com.pelvitra.db.DBManager;
import com.renmelin.app.utility.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的自定义消息：保存（同一 sendTime 和 pid 只存一次）、通知消息列表、在状态栏提示
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other JPush actions reaching this receiver are ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		JSONObject json;
		try {
			// A null extra becomes "", which `JSONObject` rejects, so it ends in the catch and
			// returns.
			json = new JSONObject(message == null ? "" : message);
		} catch (JSONException e) {
			return;
		}
		PushMessage.Type type;
		// The checks run in order and the first match wins. A message carrying both messageContext
		// and device_id is treated as Info.
		if (json.has("messageContext")) {
			type = PushMessage.Type.Info;
		} else if (json.has("device_id")) {
			type = PushMessage.Type.Alarm;
		} else if (json.has("remarkLevel")) {
			type = PushMessage.Type.Evalute;
		} else {
			return;
		}
		// A missing pid or sendTime becomes "", so two messages missing both share the key ("",
		// "") and only the first is kept.
		String pid = json.optString("pid", "");
		String time = json.optString("sendTime", "");
		DBManager db = new DBManager(context);
		// A duplicate delivery stops here, with no event and no notification.
		if (db.queryPushMessageByStr(time, pid) != null) {
			db.close();
			return;
		}
		PushMessage push = new PushMessage();
		push.setType(type);
		push.setStatus(PushMessage.Status.UnRead);
		push.setPid(pid);
		push.setTitle(intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		push.setMessage(message);
		push.setTime(time);
		db.insertPushMessage(push);
		// Read back by the same key so the object carries the id of the stored row; the event and
		// the notification both use that id.
		push = db.queryPushMessageByStr(time, pid);
		db.close();
		if (push == null) {
			return;
		}

		final MessageEvent event = new MessageEvent();
		event.setId(push.getId());
		event.setType(type);
		// Posted through a main-looper Handler so bus subscribers receive it on the main thread,
		// after `onReceive` returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppBus.getInstance().post(event);
			}
		});
		notify(context, push, json);
	}

	/**
	 * Picks the target screen, title and text from the message type, then shows one
	 * auto-cancelling notification.
	 */
	private void notify(Context context, PushMessage push, JSONObject json) {
		Intent open = new Intent();
		String title;
		String text;
		switch (push.getType()) {
		case Alarm:
			open.setClass(context, Noti_AlarmActivity.class);
			title = "报警";
			// Alarm text is device_id and fix_Addr joined by a space; for example "D1" and "Gate
			// 3" give "D1 Gate 3".
			text = json.optString("device_id", "") + " "
					+ json.optString("fix_Addr", "");
			break;
		case Evalute:
			open.setClass(context, Noti_EvaluteActivity.class);
			title = "评价";
			text = json.optString("registNumber", "");
			break;
		// Covers Info; the type is always set in `onReceive` before this is called.
		default:
			open.setClass(context, Noti_InfoActivity.class);
			title = "通知";
			text = json.optString("messageContext", "");
			break;
		}
		// The opened screen receives the whole raw JSON message.
		open.putExtra("message", push.getMessage());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// `FLAG_IMMUTABLE` exists from API 23 and is required for PendingIntents on recent Android
		// versions.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Using the row id as request code keeps each message's PendingIntent separate. With a
		// shared code, `FLAG_UPDATE_CURRENT` would overwrite the earlier extras.
		PendingIntent pending = PendingIntent.getActivity(context,
				push.getId(), open, flags);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels are required from API 26; creating an existing channel again leaves it
		// unchanged.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The icon id is the one saved by `ServiceManager.setNotificationIcon`, with a bundled
		// drawable when none was saved.
		int icon = context.getSharedPreferences(
				Constant.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(
				Constant.NOTIFICATION_ICON, R.drawable.notification);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, CHANNEL_ID).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(pending).setAutoCancel(true);
		// Notification id equals the row id, so different messages never replace each other's
		// notification.
		manager.notify(push.getId(), builder.build());
	}
}
