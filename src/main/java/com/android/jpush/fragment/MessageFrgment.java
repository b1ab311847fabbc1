/*
 * Shows the stored push messages of one type in a list, with multi-select deletion and a detail
 * screen per item. The type travels as an int fragment argument and is restored in onViewCreated;
 * onActivityCreated then loads the messages off the main thread and builds a fresh MessageAdapter
 * and DeleteListHandler that share the adapter's id lists. Otto bus events of the same type
 * trigger a reload, and DeleteListHandler reports select-all changes back through update.
 */
package com.android.jpush.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.jpush.activity.Noti_AlarmActivity;
import com.android.jpush.activity.Noti_EvaluteActivity;
import com.android.jpush.activity.Noti_InfoActivity;
import com.android.jpush.entity.PushMessage;
import com.pelvitra.app.R;
import com.pelvitra.bus.AppBus;
import com.pelvitra.bus.MessageEvent;
import com.pelvitra.db.DBManager;
import com.sybenia.task.DeleteCallback;
import com.sybenia.task.DeleteListHandler;
import com.squareup.otto.Subscribe;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MessageFrgment extends Fragment implements DeleteCallback {

	private Button deleteall_bt;
	private Button delete_bt;
	private Button back_bt;
	private ListView message_list;
	private MessageAdapter messageAdapter;
	private PushMessage.Type type;
	private DeleteListHandler<String> delHandler;

	/**
	 * The type is stored as the int parsed from its string code; getBundle turns it back with
	 * PushMessage.Type.valueOf(int). getType must return a numeric string, or parseInt throws.
	 */
	public static MessageFrgment newInstance(PushMessage.Type type) {
		MessageFrgment frg = new MessageFrgment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", Integer.parseInt(type.getType()));
		frg.setArguments(bundle);
		return frg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so bus events reach this fragment
		// for its whole lifetime, even while it has no view.
		AppBus.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflateView(inflater, container);
		return v;
	}

	private View inflateView(LayoutInflater inflater, ViewGroup container) {

		return inflater.inflate(R.layout.message_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// type must be read before initData runs, since the query and bus filter both use it.
		getBundle(getArguments());
		initUI(view);
		initListener(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void initUI(View view) {
		deleteall_bt = (Button) view.findViewById(R.id.deleteall_bt);
		delete_bt = (Button) view.findViewById(R.id.delete_bt);
		back_bt = (Button) view.findViewById(R.id.back_bt);
		message_list = (ListView) view.findViewById(R.id.message_list);
	}

	@Override
	public void onDestroy() {
		AppBus.getInstance().unregister(this);
		super.onDestroy();
	}

	private void getBundle(Bundle bundle) {
		type = PushMessage.Type.valueOf(bundle.getInt("type"));
	}

	private void initListener(View view) {
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The target screen is chosen from the message's own type, and only its id is
				// passed; the detail screen looks it up itself.
				PushMessage push = (PushMessage) message_list.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("id", push.getId());
				switch (push.getType()) {
				case Info:
					intent.setClass(getActivity(), Noti_InfoActivity.class);
					break;
				case Alarm:
					intent.setClass(getActivity(), Noti_AlarmActivity.class);
					break;
				case Evalute:
					intent.setClass(getActivity(), Noti_EvaluteActivity.class);
					break;
				default:
					break;
				}
				getActivity().startActivity(intent);
			}
		});
		delete_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog only appears when at least one row is checked.
				if (messageAdapter != null
						&& messageAdapter.getDeleteList().size() > 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setCancelable(true);
					dialog.setMessage("确定删除所选记录吗？");
					dialog.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DeleteMessageTask task = new DeleteMessageTask(
											getActivity(), messageAdapter);
									task.setDeleteCallback(MessageFrgment.this);
									task.execute();
								}
							});
					dialog.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					dialog.show();
				}
			}
		});

		deleteall_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageAdapter != null
						&& messageAdapter.getList().size() > 0) {
					// delHandler is created together with messageAdapter in onNext, so a non-null
					// adapter means the handler exists too.
					delHandler.selectAll();
				}

			}
		});
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onViewCreated, so message_list is already bound when the loaded data arrives.
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	@Subscribe
	public void onMessageEvent(MessageEvent event) {
		// Events for other message types are ignored.
		if (event != null && event.getType() == type) {
			reFresh();
		}
	}

	public void reFresh() {
		initData();
	}

	/**
	 * 异步获取数据
	 */
	private void initData() {
		// The subscribeOn nearest the source takes effect in RxJava 1, so the database query runs
		// on the io scheduler; observeOn then delivers the list to onNext on the main thread,
		// where views can be touched.
		Observable.just(type).subscribeOn(Schedulers.io())
				.map(new Func1<PushMessage.Type, List<PushMessage>>() {

					@Override
					public List<PushMessage> call(PushMessage.Type type) {
						DBManager db = new DBManager(getActivity());
						List<PushMessage> list = db.queryPushMessageByType(type);
						return list;
					}
				}).subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<PushMessage>>() {

					@Override
					public void onCompleted() {

					}

					// A failed query is ignored, leaving the list with whatever adapter it had.
					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(List<PushMessage> list) {
						// A fresh adapter is built on each load, so any checked rows from before
						// the reload are dropped.
						messageAdapter = new MessageAdapter(getActivity(),type,list);
						message_list.setAdapter(messageAdapter);
						// The constructor does not fill totalList; this call does, and it must run
						// before the handler is built from that list.
						messageAdapter.setPushMessageList(list);
						// The handler gets the adapter's own list objects, so later checkbox
						// clicks and select-all act on the same data.
						delHandler = new DeleteListHandler<String>(
								messageAdapter.getTotalList(),
								messageAdapter.getDeleteList());
						delHandler.setDeleteCallback(MessageFrgment.this);
						messageAdapter.setDelHandler(delHandler);
					}
				});
	}

	/**
	 * Called by DeleteListHandler with whether every row is now selected. The label switches
	 * between its two texts, and notifyDataSetChanged re-runs CommonView so each checkbox is
	 * re-read from deleteList.
	 */
	@Override
	public void update(boolean all) {
		if (all) {
			deleteall_bt.setText("取消全选");
			messageAdapter.notifyDataSetChanged();
		} else {
			deleteall_bt.setText("全选");
			messageAdapter.notifyDataSetChanged();
		}
	}
}
