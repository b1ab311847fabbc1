/*
 * Lists the current user's dispatch orders and lets the user refresh them or open one. The
 * adapter, the query task and the item click all use the host DispatchListActivity's
 * dispatchItemList, so every change is a refill of that list followed by notifyDataSetChanged. On
 * first display initList either rebuilds the list from the copy cached in the androidpn_client
 * preferences, or runs a DispatchQueryTask that reports back through call().
 */
package com.sybenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelvitra.app.R;
import com.sybenia.activity.DispatchListActivity;
import com.sybenia.adapter.DispatchOrderAdapter;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.DispatchItem;
import com.sybenia.entity.LocalAddress;
import com.renmelin.app.utility.PrefSaver;

import java.util.List;

public class DispatchOrdersFragment extends Fragment implements DispatchCallBack {
	private ListView mListView;
	private View view;
	private Button back_bt, refresh_bt;
	private DispatchOrderAdapter adapter;
	private DispatchItemOnClickListener clickListener;
	private String ip;
	private String port;
	private String username;
	private SharedPreferences pushsharedPrefs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement DispatchItemOnClickListener; a failed cast is only printed and
		// leaves clickListener null.
		try {
			clickListener = (DispatchItemOnClickListener) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.dispatch_fragment, null);
		initView();
		setOnClickListener();
		// initList uses the adapter, server address, username and preferences that initView set
		// up, so it must run after it.
		initList();
		return view;
	}

	private void initView() {
		back_bt = (Button) view.findViewById(R.id.maintain_back_bt);
		refresh_bt = (Button) view.findViewById(R.id.maintain_refresh_bt);
		mListView = (ListView) view.findViewById(R.id.maintain_list);
		// The adapter is given the activity's list; later code refills that same list and then
		// calls notifyDataSetChanged.
		adapter = new DispatchOrderAdapter(getActivity(),
				((DispatchListActivity) getActivity()).dispatchItemList);
		mListView.setAdapter(adapter);
		LocalAddress address = AppLocalData.getLocalAddress(getActivity());
		ip = address.getLabelServer();
		port = address.getLabelPort();
		username = (String) new PrefSaver(((DispatchListActivity) getActivity()))
				.read("username", "String");

		pushsharedPrefs = ((DispatchListActivity) getActivity())
				.getSharedPreferences(
						"androidpn_client",
						Context.MODE_PRIVATE);

	}

	private void setOnClickListener() {
		back_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		refresh_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task on each click, since an AsyncTask instance can be executed only once.
				DispatchQueryTask queryTask = new DispatchQueryTask(
						getActivity(), ip, port,
						((DispatchListActivity) getActivity()).dispatchItemList,
						username);
				queryTask.setDispatchCallBack(DispatchOrdersFragment.this);
				queryTask.execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position indexes dispatchItemList directly, as this plain ListView is given no
				// header row.
				clickListener.OnItemClick(((DispatchListActivity) getActivity()).dispatchItemList
						.get(position));

			}
		});

	}

	private void initList() {
		String user = pushsharedPrefs.getString("dispatchUser", "");
		String listStr = pushsharedPrefs.getString("dispatchlist", "");
		// Reduces to: no cached owner, or an owner other than the current user; only then is the
		// server queried. Example: the cached dispatchUser equals username, so the list is rebuilt
		// from dispatchlist with no request.
		if ("".equals(user)
				|| (!"".equals(user) && !username.equals(user))) {
			DispatchQueryTask queryTask = new DispatchQueryTask(getActivity(),
					ip, port,
					((DispatchListActivity) getActivity()).dispatchItemList,
					username);
			queryTask.setDispatchCallBack(this);
			queryTask.execute();
		} else {
			List<DispatchItem> list = DispatchItem.String2ItemList(listStr);
			List<DispatchItem> li = ((DispatchListActivity) getActivity()).dispatchItemList;
			// Cleared and refilled in place so the adapter keeps working on the same list object.
			li.clear();
			for(DispatchItem item : list){
				li.add(item);
			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Invoked from DispatchQueryTask's onPostExecute once dispatchItemList has been refilled.
	 */
	@Override
	public void call() {
		adapter.notifyDataSetChanged();
	}

}
