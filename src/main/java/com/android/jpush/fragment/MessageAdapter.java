/*
 * Binds a list of PushMessage records to list rows for one of three message types, and tracks
 * which rows the user has checked for deletion. getView picks a row builder from the adapter's
 * fixed type, then CommonView adds the shared checkbox logic to that row. Checked rows are kept as
 * message ids in string form in deleteList, while totalList holds the ids of every message; both
 * list objects are handed to a DeleteListHandler, so they are emptied and refilled in place rather
 * than replaced. On evaluation rows, a button opens a confirm dialog that starts EvaluateTask,
 * which posts the stored remark and, on success, marks the message uploaded and saves it.
 */
package com.android.jpush.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jpush.entity.Evalute_Remark;
import com.android.jpush.entity.PushMessage;
import com.android.jpush.entity.Push_Alarm;
import com.android.jpush.entity.Push_Evalute;
import com.android.jpush.entity.Push_Info;
import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private PushMessage.Type type;
	private List<PushMessage> pushMessageList;
	private DeleteListHandler<String> delHandler;
	/**
	 * Ids (as strings) of the rows whose checkbox is ticked; the same object is shared with
	 * DeleteListHandler, so it must never be reassigned.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * Ids (as strings) of every message in the current list, rebuilt whenever the list is
	 * replaced; also shared by reference with DeleteListHandler.
	 */
	private ArrayList<String> totalList = new ArrayList<String>();
	/** Text colors of a freshly inflated evaluation status button. */
	private ColorStateList statusColors;

	public MessageAdapter(Context context, PushMessage.Type type, List<PushMessage> pushMessageList) {
		super();
		this.context = context;
		this.type = type;
		this.pushMessageList = pushMessageList;
	}

	@Override
	public int getCount() {
		return pushMessageList != null ? pushMessageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pushMessageList != null ? pushMessageList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Precondition: the list must be non-null, since its size is read. Any previous checkbox
	 * selection is dropped, because ids from an old list may not exist in the new one.
	 */
	public void setPushMessageList(List<PushMessage> pushMessageList) {
		this.pushMessageList = pushMessageList;
		// Removing a list from itself empties it in place, which keeps the references held by
		// DeleteListHandler valid.
		deleteList.removeAll(deleteList);
		totalList.removeAll(totalList);
		for (int i = 0; i < pushMessageList.size(); i++) {
			totalList.add(pushMessageList.get(i).getId() + "");
		}

		notifyDataSetChanged();
	}

	public PushMessage.Type getType() {
		return type;
	}

	public List<PushMessage> getList() {
		return pushMessageList;
	}

	/**
	 * Rebuilds totalList only when a handler is attached, then hands it to the handler. Unlike
	 * setPushMessageList it does not notify the list view.
	 */
	public void updateDelete(List<PushMessage> pushMessageList) {
		this.pushMessageList = pushMessageList;
		if (delHandler != null) {
			deleteList.removeAll(deleteList);
			totalList.removeAll(totalList);
			for (int i = 0; i < pushMessageList.size(); i++) {
				totalList.add(pushMessageList.get(i).getId() + "");
			}
			delHandler.setTotalList(totalList);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a type with no matching case, convertView is returned unchanged and may be null;
		// CommonView then skips it.
		switch (type) {
		case Info:
			convertView = getInfoView(position, convertView);
			break;
		case Alarm:
			convertView = getAlarmView(position, convertView);
			break;
		case Evalute:
			convertView = getEvaluteView(position, convertView);
			break;
		default:
			break;
		}
		// Runs after the type-specific builder, so every row layout must contain a CheckBox with
		// id check.
		CommonView(position, convertView);
		return convertView;
	}

	private View getInfoView(int position, View convertView) {
		// Recycled rows are reused as they are, so every field below is set on each call to
		// overwrite values from the row's previous message.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.notice_listitem, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		PushMessage msg = pushMessageList.get(position);
		if (msg != null) {
			time.setText(msg.getTime());
			// Only the unread status shows a label; every other status clears it so a reused row
			// does not keep stale text.
			switch (msg.getStatus()) {
			case UnRead:
				status.setText("未读");
				break;
			default:
				status.setText("");
				break;
			}
			// When the JSON cannot be parsed into a Push_Info, the text is cleared instead of
			// keeping the previous row's content.
			Push_Info info = PushMessage.InfoFromJson(msg.getMessage());
			if (info != null) {
				message.setText(info.getMessageContext());
			} else {
				message.setText("");
			}
		}

		return convertView;
	}

	private View getAlarmView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.alarm_noti_listitem, null);
		}
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView status = (TextView) convertView.findViewById(R.id.status);
		TextView registNumber = (TextView) convertView
				.findViewById(R.id.registNumber);
		TextView address = (TextView) convertView.findViewById(R.id.address);
		PushMessage msg = pushMessageList.get(position);
		if (msg != null) {
			time.setText(msg.getTime());
			switch (msg.getStatus()) {
			case UnRead:
				// INVISIBLE rather than GONE keeps the row layout the same width whether or not
				// the label is shown.
				status.setVisibility(View.VISIBLE);
				status.setText("未读");
				break;
			default:
				status.setVisibility(View.INVISIBLE);
				break;
			}
			Push_Alarm alarm = PushMessage.AlarmFromJson(msg.getMessage());
			if (alarm != null) {
				registNumber.setText(alarm.getDevice_id());
				address.setText(alarm.getFix_Addr());
			} else {
				registNumber.setText("");
				address.setText("");
			}

		}

		return convertView;
	}

	private View getEvaluteView(int position, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.evaluate_listitem, null);
			// Captured once from the first inflated button, before any upload can recolor it, so
			// later binds can restore the default colors.
			if (statusColors == null) {
				statusColors = ((Button) convertView.findViewById(R.id.status))
						.getTextColors();
			}
		}
		TextView time = (TextView) convertView.findViewById(R.id.time);
		final Button status = (Button) convertView.findViewById(R.id.status);
		TextView registNumber = (TextView) convertView
				.findViewById(R.id.registNumber);
		TextView remarkLevel = (TextView) convertView
				.findViewById(R.id.remarkLevel);
		final PushMessage msg = pushMessageList.get(position);
		if (msg != null) {
			time.setText(msg.getTime());
			// The tag records which message this button currently shows; EvaluateTask compares it
			// before changing the button, because the row may have been recycled for another
			// message by then.
			status.setTag(msg);
			status.setEnabled(true);
			// A successful upload disables the button and sets a black text color; re-enabling it
			// and restoring the colors here stops a recycled row from inheriting that state.
			if (statusColors != null) {
				status.setTextColor(statusColors);
			}
			switch (msg.getStatus()) {
			case UnRead:
				status.setText("未读");
				break;
			case Read:
				status.setText("上传");
				break;
			case Upload:
				status.setText("通过");
				break;
			default:
				status.setText("上传");
				break;
			}
			Push_Evalute eva = PushMessage.EvaluteFromJson(msg.getMessage());
			if (eva != null) {
				registNumber.setText(eva.getRegistNumber());
				// Levels 0, 1 and 2 each have a label; any other value, for example 5, falls back
				// to the same label as level 1.
				switch (eva.getRemarkLevel()) {
				case 0:
					remarkLevel.setText("满意");
					break;
				case 1:
					remarkLevel.setText("一般");
					break;
				case 2:
					remarkLevel.setText("不满意");
					break;
				default:
					remarkLevel.setText("一般");
					break;
				}
			} else {
				registNumber.setText("");
				remarkLevel.setText("");
			}
			// Replaced on every bind so the dialog uses the message and button of the current
			// binding, not those of a recycled row's earlier message.
			status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
					uploadDialog.setTitle("提示:");
					uploadDialog.setMessage("确定要上传吗?");
					uploadDialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Server host and port are read when the user confirms, so a
									// changed local address applies to the next upload.
									LocalAddress address = AppLocalData
											.getLocalAddress(context);
									EvaluateTask task = new EvaluateTask(
											context, address.getLabelServer(),
											address.getLabelPort(), msg, status);
									task.execute();
								}
							});
					uploadDialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					uploadDialog.create().show();
				}
			});

		}

		return convertView;
	}

	/**
	 * position is captured by the click listener, so the listener is set again on each bind to
	 * point at the row's current position.
	 */
	private void CommonView(final int position, View convertView) {
		if (convertView != null) {

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check);
			// The checkbox state comes from deleteList, not from the view, so a recycled checkbox
			// shows the selection of its new row.
			if (deleteList.contains(pushMessageList.get(position).getId() + "")) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isChecked already reflects the new state when onClick runs. The contains
					// checks keep deleteList free of duplicates, and remove by value deletes the
					// id string, not an index.
					if (((CheckBox) v).isChecked()) {
						if (!deleteList.contains(pushMessageList.get(position)
								.getId() + "")) {
							deleteList.add(pushMessageList.get(position).getId()
									+ "");
						}
					} else {
						if (deleteList.contains(pushMessageList.get(position)
								.getId() + "")) {
							deleteList.remove(pushMessageList.get(position)
									.getId() + "");
						}
					}
					// Lets the handler recompute whether every row is selected after each single
					// toggle.
					if (delHandler != null) {
						delHandler.updateSelectAll();
					}
				}
			});
		}
	}

	public void setDelHandler(DeleteListHandler<String> delHandler) {
		this.delHandler = delHandler;
	}

	public ArrayList<String> getDeleteList() {
		return deleteList;
	}

	public ArrayList<String> getTotalList() {
		return totalList;
	}

	public void clearDeleteList() {
		deleteList.clear();
	}

	/**
	 * Uploads the remark stored in a message's response JSON. onPreExecute builds the URL and
	 * shows a spinner, doInBackground returns a result code string, and onPostExecute maps that
	 * code to a toast and, on "1", to a status change.
	 */
	class EvaluateTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String baseUrl;
		private String ip;
		private String port;
		private String message = "";
		private PushMessage pushMessage;
		private Button upload;
		private Evalute_Remark remark;
		private ProgressDialog progressDialog;
		private DBManager dbManager;

		/**
		 * 上传评论申请
		 * 
		 * @param context
		 * @param ip
		 * @param port
		 * @param pushMessage
		 * @param upload
		 */
		public EvaluateTask(Context context, String ip, String port,
				PushMessage pushMessage, Button upload) {
			super();
			this.context = context;
			this.ip = ip;
			this.port = port;
			this.pushMessage = pushMessage;
			// remark stays null when pushMessage is null; doInBackground then returns "3" without
			// a network call.
			if (pushMessage != null) {
				this.remark = PushMessage
						.RemarkFromJson(pushMessage.getRespond());
			}
			this.upload = upload;
			// The DBManager and dialog are created in the constructor, which runs on the thread
			// that builds the task, here the dialog's click handler on the main thread.
			dbManager = new DBManager(context);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("请耐心等候。。。");
			progressDialog.setTitle("温馨提示，正在上传");
			// Back cancels the task with interruption; returning false leaves the key for the
			// dialog's own handling.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						EvaluateTask.this.cancel(true);
					}
					return false;
				}
			});

		}

		@Override
		protected String doInBackground(String... userid) {
			// Starting value, overwritten on every return path below.
			message = "7";
			String userId = context.getSharedPreferences("androidpn_client",
					Context.MODE_PRIVATE).getString("userId", "");
			// With no stored user id the task stops with "6", and onPostExecute shows the
			// not-logged-in toast.
			if ("".equals(userId)) {
				message = "6";
				return message;
			}
			// A missing remark object, a null remark or an empty remark all give "3" with no
			// network call.
			if (remark == null || remark.getRemark() == null
					|| "".equals(remark.getRemark())) {
				message = "3";// 回复的内容不能为空
				return message;
			}
			// The result code is whatever string uploadEvaluateRecord returns; codes other than 0,
			// 1, 2, 3 and 6 reach the final else branch.
			message = MyHttpUtil.uploadEvaluateRecord(baseUrl, userId,
					remark.getPid(), remark.getRemark());

			return message;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
			// baseUrl must be built here, before doInBackground reads it; the constructor only
			// stores ip and port.
			baseUrl = "http://" + ip + ":" + port
					+ "/twoCodemobileweb/sjba/replyremarkMobile2.do?";

		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			// Reads the field, which holds the same string that doInBackground returned as result.
			if ("1".equals(message)) {
				Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
				pushMessage.setStatus(PushMessage.Status.Upload);
				// Identity check: the button is changed only if it still shows this message. The
				// status change and database write below happen either way.
				if (upload.getTag() == pushMessage) {
					upload.setText("已上传");
					upload.setTextColor(context.getResources().getColor(
							R.color.black));
					upload.setEnabled(false);
				}
				// Persists the Upload status, so a later reload shows the message as uploaded.
				// When the row is bound again, getEvaluteView re-enables the button and shows the
				// Upload label from its own switch.
				dbManager.modifyPushMessage(pushMessage);
			} else if ("2".equals(message)) {
				Toast.makeText(context, "该评论已回复，不必再回复了",
						Toast.LENGTH_SHORT).show();

			} else if ("3".equals(message)) {
				Toast.makeText(context, "该评论没有处理，不能上传",
						Toast.LENGTH_SHORT).show();

			} else if ("0".equals(message)) {
				Toast.makeText(context, "上传失败,系统异常", Toast.LENGTH_SHORT)
						.show();
			} else if ("6".equals(message)) {
				Toast.makeText(context, "未登录,请登录后再上传！", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(context, "上传失败,系统繁忙稍后再试",
						Toast.LENGTH_SHORT).show();

			}
		}
	}
}
