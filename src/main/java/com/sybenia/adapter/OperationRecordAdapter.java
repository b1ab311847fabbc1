/*
 * Binds operation records into list rows with start and end times, a code that is masked with a
 * leading asterisk when CheckFormat marks it secret, a checkbox and a status button. Ticked ids go
 * into deleteList and all ids into totalList, which update hands to the DeleteListHandler for
 * select-all state. The status button combines the upload status with the finished flag and offers
 * more states than the check list, including 补数据. After confirmation it starts a review query, a
 * secret upload or a regular upload, and the tasks report back through query or update(String,
 * String), which relabel the last-bound button, reload from DBManager and redraw.
 */
package com.sybenia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.LocalAddress;
import com.sybenia.entity.LocalCheck;
import com.sybenia.entity.OperaRecord;
import com.sybenia.task.DeleteListHandler;
import com.sybenia.task.OperationQueryTask;
import com.sybenia.task.OperationSecretUploadTask;
import com.sybenia.task.OperationUploadTask;
import com.sybenia.task.QueryCallBack;
import com.sybenia.task.UpdateCallBack;
import com.sybenia.util.CheckFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OperationRecordAdapter extends BaseAdapter implements UpdateCallBack,
	QueryCallBack {
		private ArrayList<OperaRecord> list = new ArrayList<OperaRecord>();

		private ArrayList<String> deleteList = new ArrayList<String>();
		private ArrayList<String> totalList = new ArrayList<String>();

		private DeleteListHandler<String> delHandler;

		private String ip;
		private String port;

		private Button uploadButton;// 上传button
		private CheckBox checkBox;

		private DBManager dbManager;

		/**
		 * Record of the most recently clicked upload button; the confirm handler reads this field
		 * rather than a captured local, so it acts on whichever row was clicked last.
		 */
		private OperaRecord operaRecord;

		private Context context;

		public OperationRecordAdapter(Context context, ArrayList<OperaRecord> list) {
			this.context = context;
			this.list = list;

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
		return position;
	}

		public void setDelHandler(DeleteListHandler<String> delHandler) {
		this.delHandler = delHandler;
	}

		public void setList(ArrayList<OperaRecord> list) {
		this.list = list;
	}

		public ArrayList<OperaRecord> getList() {
		return list;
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
		 * Reloads and, only when a handler is set, refills the same totalList instance in place
		 * and passes it on; no redraw happens here.
		 */
		public void update() {
			list = dbManager.queryOperaRecords();
		if (delHandler != null) {
			totalList.removeAll(totalList);
			for (int i = 0; i < list.size(); i++) {
				totalList.add(list.get(i).id + "");
			}
			delHandler.setTotalList(totalList);

		}
			}
		
		/**
		 * Reloads the rows only: totalList, the handler and the view are left as they were.
		 */
		public void updateEvent() {
		list = dbManager.queryOperaRecords();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.operarecord_listitem, null);
		}

		((TextView) convertView.findViewById(R.id.opera_starttime))
				.setText(list.get(position).startTime);
		((TextView) convertView.findViewById(R.id.opera_endtime))
				.setText(list.get(position).endTime);
		final String code = list.get(position).codeID;
		// Secret codes show "*" plus getSecretCode, and the others the getCode format; the same
		// code value later picks the upload task.
		if (CheckFormat.isSecret(code)) {
			((TextView) convertView.findViewById(R.id.opera_data))
					.setText("*" + CheckFormat.getSecretCode(code));
		} else {
			((TextView) convertView.findViewById(R.id.opera_data))
					.setText(CheckFormat.getCode(list.get(position).codeID));
		}
		convertView
				.setBackgroundResource(R.drawable.history_item_select);
		final int index = position;


		checkBox = (CheckBox) convertView.findViewById(R.id.opera_check);

		// Recycled views keep the previous row's tick, so it is reset from deleteList on each
		// bind.
		if (deleteList.contains(list.get(index).id + "")) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		uploadButton = (Button) convertView.findViewById(R.id.opera_item_upload);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					if (!deleteList.contains(list.get(index).id + "")) {
						deleteList.add(list.get(index).id + "");
					}
				} else {
					if (deleteList.contains(list.get(index).id + "")) {
						deleteList.remove(list.get(index).id + "");
					}
				}
				
				if(delHandler != null){
					// 更新全选状态
					delHandler.updateSelectAll();
				}

			}
		});


		// "未上传" with isFinished "已完成" gives an enabled 上传 button; "未上传" with any other isFinished
		// value, null included, gives a disabled red 未完成. "已上传,补数据" stays enabled like 审核中 and
		// leads to a status query.
		String statuString = list.get(position).statu;
		String finished = list.get(position).isFinished;
		if ("未上传".equals(statuString)) {
			if ("已完成".equals(finished)) {
				statuString = "上传";
				uploadButton.setText(statuString);
				uploadButton.setTextColor(context.getResources().getColor(R.color.white));
				uploadButton.setEnabled(true);
			}else {
				statuString = "未完成";
				uploadButton.setText(statuString);
				uploadButton.setTextColor(context.getResources().getColor(R.color.red));
				uploadButton.setEnabled(false);
			}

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

		} else if ("已上传,补数据".equals(statuString)) {
			uploadButton.setText("补数据");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.white));
			uploadButton.setEnabled(true);

		} else if ("已上传,无效".equals(statuString)) {
			uploadButton.setText("无效");
			uploadButton.setTextColor(context.getResources().getColor(
					R.color.red));
			uploadButton.setEnabled(false);

		}

		// Both times are parsed only when endTime is present; on a parse failure the dates that
		// did not parse keep the current time. Example: a gap of 26 h 5 min is 94,200,000 ms,
		// giving day 1, hour 26 − 24 = 2, min 1565 − 1440 − 120 = 5, and hour then becomes the
		// total 2 + 24 = 26.
		SimpleDateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); //实例化格式器，解析格式“yyyy-MM-dd HH:mm”
		Date d2 = new Date();
		Date d1 = new Date();
		if (list.get(position).endTime != null) {//将字符串转换为Date型

			try {
				d2 = df.parse(list.get(position).endTime);
				d1 = df.parse(list.get(position).startTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long diffTimeSC = d2.getTime() - d1.getTime();//两者相差毫秒数

			long day = diffTimeSC/(24 * 60 * 60 * 1000);
			long hour = (diffTimeSC / (60 * 60 * 1000) - day * 24);
			long min = ((diffTimeSC / (60 * 1000)) - day * 24 * 60 - hour * 60);

			hour = hour + day*24;
		}


		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stored in the field so the confirm handler can reach it.
				operaRecord = list.get(index);

				final String userId = context.getSharedPreferences(
						"androidpn_client", Context.MODE_PRIVATE).getString("userId", "");

				LocalAddress localAddress = (LocalAddress)AppLocalData.getLocalAddress(context);
				LocalCheck localCheck = (LocalCheck)AppLocalData.getLocalCheck(context);
				ip = localAddress.getLabelServer();
				port = localAddress.getLabelPort();
				localCheck.isSystem();

				String msg = "确定要上传吗?";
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
								// Under review or 补数据: secret codes only get a toast, others start
								// OperationQueryTask. Any other status uploads, with
								// OperationSecretUploadTask for secret codes and
								// OperationUploadTask otherwise, and both report to update(String,
								// String).
								if (operaRecord.statu.equals("已上传,审核中") || "已上传,补数据".equals(operaRecord.statu)) {
									if (CheckFormat.isSecret(code)) {
										Toast.makeText(context, "涉密电梯不需要审核！", Toast.LENGTH_SHORT).show();
									}else {
										OperationQueryTask querytask = new OperationQueryTask(context, ip,
												port, operaRecord);
										querytask.setQueryCallBack(OperationRecordAdapter.this);
										querytask.execute();
									}
								} else {
										if (CheckFormat.isSecret(code)) {
											OperationSecretUploadTask  updatetask = new OperationSecretUploadTask(context, ip,
													port, operaRecord);
											updatetask.setUpdateCallBack(OperationRecordAdapter.this);
											updatetask.execute(userId);
										}else {
											OperationUploadTask  updatetask = new OperationUploadTask(context, ip,
													port, operaRecord);
											updatetask.setUpdateCallBack(OperationRecordAdapter.this);
											updatetask.execute(userId);
										}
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
		 * Results "1" and "2" both show a disabled 通过, and "4" a disabled 无效; every result then
		 * reloads and redraws.
		 */
		@Override
		public void query(String result) {
			if ("1".equals(result) || "2".equals(result)) {
				uploadButton.setText("通过");
				uploadButton.setTextColor(context.getResources()
						.getColor(R.color.black));
				uploadButton.setEnabled(false);

			}
			else if ("4".equals(result)) {
			uploadButton.setText("无效");
			uploadButton.setTextColor(context.getResources()
					.getColor(R.color.red));
			uploadButton.setEnabled(false);

		}
			update();
			notifyDataSetChanged();
	}

		/**
		 * Result "1" with flag "1" gives a disabled 通过, and with any other flag gives 审核中 without
		 * changing the enabled state; "4" gives 补数据, and "6", "7" or "8" give a disabled 无效.
		 * ywstatusFlag must be non-null whenever result is "1". Every result ends with a reload
		 * and redraw.
		 */
		@Override
		public void update(String result, String ywstatusFlag) {
					if ("1".equals(result)) {
						if (ywstatusFlag.equals("1")) {
							uploadButton.setText("通过");
							uploadButton.setTextColor(context.getResources().getColor(
									R.color.black));
							uploadButton.setEnabled(false);
						}else {
							uploadButton.setText("审核中");
							uploadButton.setTextColor(context.getResources().getColor(
									R.color.white));
						}
					}
					if ("4".equals(result)) {
						uploadButton.setText("补数据");
						uploadButton.setTextColor(context.getResources().getColor(
								R.color.white));
					}
			
					if ("6".equals(result) || "7".equals(result) || "8".equals(result)) {
						uploadButton.setText("无效");
						uploadButton.setTextColor(context.getResources().getColor(R.color.red));
						uploadButton.setEnabled(false);
					}
					update();
					notifyDataSetChanged();
			
		}
}
