/*
 * Lists the current user's dispatch orders in a pull-down list that fetches them over HTTP. A
 * refresh, started by pulling, by the refresh button or by initList, leads to refreshing(), which
 * downloads and parses the orders, and then to refreshed() with that result, which refills the
 * host activity's dispatchItemList and redraws. Parsed orders are also cached in the
 * androidpn_client preferences with the user name, and initList shows that cache instead of
 * fetching when it belongs to the current user.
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

import com.pelvitra.app.R;
import com.sybenia.activity.DispatchListActivity;
import com.sybenia.adapter.DispatchOrderAdapter;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.DispatchItem;
import com.sybenia.entity.LocalAddress;
import com.sybenia.util.MyHttpUtil;
import com.sybenia.widget.PullDownListView;
import com.sybenia.widget.RefreshListener;
import com.renmelin.app.utility.PrefSaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DispatchOrdersFragment_pull extends Fragment implements
		RefreshListener {
	private PullDownListView mListView;
	private View view;
	private Button back_bt, refresh_bt;
	private DispatchOrderAdapter adapter;
	private DispatchItemOnClickListener clickListener;
	private String baseUrl;
	private String username;
	/**
	 * Set only by the refresh button and cleared in refreshed(), so repeated taps do not start
	 * another refresh meanwhile.
	 */
	private boolean refreshing = false;
	private SharedPreferences pushsharedPrefs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			clickListener = (DispatchItemOnClickListener) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.dispatch_fragment_pull, null);
		initView();
		setOnClickListener();
		// initList may call mListView.refresh(), so it runs after initView has set the refresh
		// listener, URL and username.
		initList();
		return view;
	}

	private void initView() {
		back_bt = (Button) view.findViewById(R.id.maintain_back_bt);
		refresh_bt = (Button) view.findViewById(R.id.maintain_refresh_bt);
		mListView = (PullDownListView) view.findViewById(R.id.maintain_list);
		adapter = new DispatchOrderAdapter(getActivity(),
				((DispatchListActivity) getActivity()).dispatchItemList);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);

		LocalAddress address = AppLocalData.getLocalAddress(getActivity());
		// Built once per view, so a server or port changed later is used only after the view is
		// created again.
		baseUrl = "http://" + address.getLabelServer() + ":"
				+ address.getLabelPort()
				+ "/twoCodemobileweb/sjba/queryTaskListMobile.do?";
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
				if (refreshing == false) {
					refreshing = true;
					mListView.refresh();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// the first row is the pull-down header
				if (position - 1 >= 0) {
					// Positions are shifted by one against dispatchItemList: position 3 opens item
					// 2, and position 0 opens nothing.
					clickListener
							.OnItemClick(((DispatchListActivity) getActivity()).dispatchItemList
									.get(position - 1));
				}
			}
		});
	}

	private void initList() {
		String user = pushsharedPrefs.getString("dispatchUser", "");
		String listStr = pushsharedPrefs.getString("dispatchlist", "");
		// Fetch when there is no cached owner or it is another user; otherwise show the cached
		// dispatchlist.
		if ("".equals(user)
				|| (!"".equals(user) && !username.equals(user))) {
			mListView.refresh();
		} else {
			mListView.reset_Refesh();
			List<DispatchItem> list = DispatchItem.String2ItemList(listStr);
			List<DispatchItem> li = ((DispatchListActivity) getActivity()).dispatchItemList;
			li.clear();
			for (DispatchItem item : list) {
				li.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private List<DispatchItem> getDispatchOrdersList() {
		// Blocking request; called only from refreshing(), off the UI thread.
		String result = MyHttpUtil.getDispathTask(baseUrl, username);
		return covertJsonToList(result, username);
	}

	/**
	 * On null result null is returned and the old list is kept; on a JSON error the items read
	 * so far are returned.
	 */
	private List<DispatchItem> covertJsonToList(String result, String username) {
		List<DispatchItem> list = null;
		if (result != null) {
			list = new ArrayList<DispatchItem>();
			try {
				JSONArray taskJson = new JSONArray(result.toString());
				if (taskJson != null) {
					for (int i = 0; i < taskJson.length(); i++) {
						DispatchItem item = new DispatchItem();
						// getString throws JSONException when a key is missing, which ends the
						// loop at that object.
						item.setCodeId(taskJson.getJSONObject(i).getString(
								"registNumber"));
						item.setTaskType(taskJson.getJSONObject(i).getString(
								"ywtype"));
						item.setTaskTime(taskJson.getJSONObject(i).getString(
								"distributetime"));
						item.setTaskState(taskJson.getJSONObject(i).getString(
								"state"));
						item.setTaskParam(taskJson.getJSONObject(i).getString(
								"parameter"));
						item.setTaskRemark(taskJson.getJSONObject(i).getString(
								"remarks"));
						item.setAddress(taskJson.getJSONObject(i).getString(
								"address"));
						item.setEleType(taskJson.getJSONObject(i).getString(
								"eleType"));
						item.setYwTime(taskJson.getJSONObject(i).getString(
								"ywTime"));
						list.add(item);
					}

					// Reverse lexicographic order of the ywTime strings (rhs compared to lhs), so
					// for example "b" comes before "a".
					Collections.sort(list, new Comparator<DispatchItem>() {

						@Override
						public int compare(DispatchItem lhs, DispatchItem rhs) {
							return rhs.getYwTime().compareTo(lhs.getYwTime());
						}
					});
					// dispatchUser is committed before dispatchlist; if ItemList2String throws
					// IOException, the user is saved while the list keeps its earlier value.
					try {
						pushsharedPrefs.edit()
								.putString("dispatchUser", username).commit();
						pushsharedPrefs.edit()
								.putString("dispatchlist",
										DispatchItem.ItemList2String(list))
								.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void more() {
	}

	@Override
	public Object refreshing() {
		// The orders are read on this worker thread into a new list, which refreshed puts into
		// the activity's list on the UI thread.
		return getDispatchOrdersList();
	}

	@Override
	public void refreshed(Object result) {
		// Reached after each refresh; the shared list is refilled from the one read during
		// refreshing() and the adapter redraws from it.
		refreshing = false;
		// The fragment may have been detached while the request ran, so getActivity() can be null
		// here and the list is then left alone.
		Activity activity = getActivity();
		if (result != null && activity != null) {
			List<DispatchItem> list = ((DispatchListActivity) activity).dispatchItemList;
			list.clear();
			// The unchecked cast holds because refreshing() returns the list built by
			// covertJsonToList.
			list.addAll((List<DispatchItem>) result);
		}
		adapter.notifyDataSetChanged();
	}

}
