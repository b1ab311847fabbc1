/*
 * Binds operation-check records into list rows, each showing a start time, a formatted code, a
 * checkbox and a status button. Checkbox clicks keep deleteList, the string ids of ticked rows,
 * while totalList mirrors the ids of every shown record and is passed to the DeleteListHandler on
 * update so it can work out select-all state. The status button opens a confirm dialog that either
 * asks for review status or uploads the record, using the label server address from AppLocalData
 * and the stored userId. The async tasks call back into query or update(String, String), which
 * relabel the button, reload the list from DBManager and redraw.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.OperaRecord;
import com.sybenia.task.CheckCallBack;
import com.sybenia.task.CheckUploadTask;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.OperationQueryTask;
import com.sybenia.task.QueryCallBack;
import com.sybenia.util.CheckFormat;

import java.util.ArrayList;

public class OperationCheckAdapter extends BaseAdapter implements
		CheckCallBack, QueryCallBack {
	/**
	 * Rows shown; setList and update replace the reference, so a list the caller kept is no longer
	 * the one displayed.
	 */
	private ArrayList<OperaRecord> list = new ArrayList<OperaRecord>();

	/**
	 * String ids of ticked rows, kept without duplicates by the checkbox listener; ids rather than
	 * positions are stored so ticks follow records across a reload.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * Ids of every row, rebuilt by update only when a delHandler is set.
	 */
	private ArrayList<String> totalList = new ArrayList<String>();

	private DeleteListHandler<String> delHandler;

	/**
	 * Filled from LocalAddress on each upload click and read later when the dialog's confirm
	 * button builds a task.
	 */
	private String ip;
	private String port;

	/**
	 * A field, not a local: it holds the button of the row most recently bound in getView, and the
	 * task callbacks change that button.
	 */
	private Button uploadButton;// 上传button
	private CheckBox checkBox;// 复选框

	private SharedPreferences sp1;

	private DBManager dbManager;

	private Context context;

	public OperationCheckAdapter(Context context, ArrayList<OperaRecord> list) {
		this.context = context;
		this.list = list;

		// Ids become strings with + "" so they compare equal to deleteList entries built the same
		// way.
		for (int i = 0; i < list.size(); i++) {
			totalList.add(list.get(i).id + "");
		}

		dbManager = new DBManager(context);

	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids are not stable across reloads.
		return position;
	}

	public void setDelHandler(DeleteListHandler<String> delHandler) {
		this.delHandler = delHandler;
	}

	/**
	 * Does not rebuild totalList or redraw; the caller must call notifyDataSetChanged.
	 */
	public void setList(ArrayList<OperaRecord> list) {
		this.list = list;
	}

	public ArrayList<String> getDeleteList() {
		return deleteList;
	}

	public ArrayList<String> getTotalList() {
		return totalList;
	}

	public ArrayList<OperaRecord> getList() {
		return list;
	}


	public void clearDeleteList() {
		deleteList.clear();

	}

	/**
	 * Reloads from the database; totalList is emptied in place rather than replaced, so the
	 * instance the handler already holds stays the same object before it is refilled. Without a
	 * handler totalList keeps the old ids. No redraw happens here.
	 */
	public void update() {
		list = dbManager.queryOperaChecks();
		if (delHandler != null) {
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id + "");
			}
			delHandler.setTotalList(totalList);

		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.operacheck_listitem, null);
		}

		((TextView) convertView.findViewById(R.id.opera_check_time))
				.setText(list.get(position).startTime);
		((TextView) convertView.findViewById(R.id.opera_check_data))
				.setText(CheckFormat.getCode(list.get(position).codeID));
		convertView
				.setBackgroundResource(R.drawable.history_item_select);
		// Listeners read list.get(index) at click time, so after a reload they act on the record
		// now at that position.
		final int index = position;
		uploadButton = (Button) convertView.findViewById(R.id.opera_check_upload);
		checkBox = (CheckBox) convertView.findViewById(R.id.opera_check_check);


		// The recycled row view keeps the previous row's tick, so the state is reset from
		// deleteList on each bind.
		if (deleteList.contains(list.get(index).id + "")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By onClick the checkbox already shows its new state, so checked means add and
				// unchecked means remove.
				if (((CheckBox) v).isChecked()) {
					if (!deleteList.contains(list.get(index).id + "")) {
						deleteList.add(list.get(index).id + "");
					}
				} else {
					if (deleteList.contains(list.get(index).id + "")) {
						deleteList.remove(list.get(index).id + "");
					}
				}

				if (delHandler != null) {
					// 更新全选状态
					delHandler.updateSelectAll();
				}

			}
		});


		// Only four status strings are handled; any other value leaves the button as the recycled
		// view last set it. For example "已上传,审核中" shows an enabled 审核中 button, whose click
		// refreshes status instead of uploading.
		String statuString = list.get(position).statu;
		if ("未上传".equals(statuString)) {
			statuString = "上传";
			uploadButton.setText(statuString);
			uploadButton.setTextColor(context.getResources().getColor(R.color.white));
			uploadButton.setEnabled(true);

		} else if ("已上传,通过".equals(statuString)) {
			uploadButton.setText("通过");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.black));
			uploadButton.setEnabled(false);

		} else if ("已上传,审核中".equals(statuString)) {
			uploadButton.setText("审核中");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.white));
			uploadButton.setEnabled(true);

		} else if ("已上传,无效".equals(statuString)) {
			uploadButton.setText("无效");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.red));
			uploadButton.setEnabled(false);

		}


		uploadButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// Read whole at click time (the list's rows leave out the remark), so the dialog
				// acts on whatever record sits at this index now.
				final OperaRecord operaRecord = dbManager.queryOperaCheck(list.get(index).id + "");

				// Address is read at click time, so changes apply without rebuilding the adapter.
				LocalAddress localAddress = (LocalAddress)AppLocalData.getLocalAddress(context);
				ip = localAddress.getLabelServer();
				port = localAddress.getLabelPort();

				// Yields an empty string when no userId is stored; it is passed on to the upload
				// task.
				final String userId = context.getSharedPreferences(
						"androidpn_client", Context.MODE_PRIVATE).getString("userId", "");


				String msg = "确定要上传吗?";
				// The message is picked from the list row while the branch below tests the record
				// read from the database.
				if ("已上传,审核中".equals(list.get(index).statu)) {
					msg = "确定要刷新状态吗?";
				}
				AlertDialog.Builder uploadDialog = new AlertDialog.Builder(context);
				uploadDialog.setTitle("提示:");
				uploadDialog.setMessage(msg);
				uploadDialog.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {


								// Under review goes to OperationQueryTask, whose result arrives in
								// query; any other status goes to CheckUploadTask, which reports
								// to update(String, String).
								if (operaRecord.statu.equals("已上传,审核中")) {
									OperationQueryTask  querytask = new OperationQueryTask(context, ip,
											port, operaRecord);
									querytask.setQueryCallBack(OperationCheckAdapter.this);
									querytask.execute();

								} else {
									CheckUploadTask updatetask = new CheckUploadTask(context, ip,
											port, operaRecord);
									updatetask.setCheckCallBack(OperationCheckAdapter.this);
									updatetask.execute(userId);
								}
							}
						});
				uploadDialog.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				uploadDialog.create().show();
			}
		});
		return convertView;
	}

	/**
	 * Result "1" shows a disabled 通过 and "4" a disabled 无效 on the last-bound button; every result,
	 * including others, then reloads and redraws, so each row is rebound from its stored status.
	 */
	@Override
	public void query(String result) {
		if ("1".equals(result)) {
			uploadButton.setText("通过");
			uploadButton.setTextColor(context.getResources()
					.getColor(R.color.black));
			uploadButton.setEnabled(false);

		} else if ("4".equals(result)) {
			uploadButton.setText("无效");
			uploadButton.setTextColor(context.getResources()
					.getColor(R.color.red));
			uploadButton.setEnabled(false);

		}
		update();
		notifyDataSetChanged();
	}

	/**
	 * Only result "1" has an effect: the button turns to a disabled 通过 and the list reloads; other
	 * results change neither the button nor the list.
	 */
	@Override
	public void update(String result, String threedscanning) {
		if ("1".equals(result)) {
			uploadButton.setText("通过");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.black));
			uploadButton.setEnabled(false);
			update();
			notifyDataSetChanged();
			
		}

	}
}
