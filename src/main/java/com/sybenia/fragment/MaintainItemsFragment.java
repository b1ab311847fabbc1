/*
 * Lists the maintenance items for one job, opens an item's details on click, and on finish packs
 * every filled result into one string returned to the calling activity. initView reads the
 * arguments, picks the type code and the numbered item sets for the maintenance kind, and binds
 * the adapter to the list held by MaintainListActivity. When that shared list is empty,
 * getMaintainTask builds it in the background and restores earlier results from ywDetail. Because
 * the list lives on the activity, it survives this fragment being recreated, and the finish button
 * reads results from it.
 */
package com.sybenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitra.app.R;
import com.sybenia.activity.MaintainListActivity;
import com.sybenia.adapter.MaintainItemAdapter;
import com.sybenia.entity.DirectorMaintainBuilder;
import com.sybenia.entity.MaintainBuilder;
import com.sybenia.entity.MaintainItem;
import com.sybenia.entity.MaintainXmlBuilder;

public class MaintainItemsFragment extends Fragment {
	private Button finish_bt;// 完成
	private Button back_bt;// 返回
	private TextView title;// 标题
	private View view;// 根布局
	
	private ListView mListView;
	private MaintainItemAdapter adapter;
	
	// 传参数
	private String eleType;
	private String address;
	private String mType;
	
	private String ywDetail; // 之前填写的内容
	private String statu;
	
	// 维保集合
	private int[] MaintainSet_1;
	private int[] MaintainSet_2;
	private int[] MaintainSet_3;
	private int[] MaintainSet_4;
	
	private MaintainItemOnClickListener clickListener;// 回调函数
	
	private String operaKind; // 维保种类
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			clickListener = (MaintainItemOnClickListener) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_fragment, null);
		initView();
		setOnClickListener();
		
		// The list is built only when it is empty, so returning here after editing a detail keeps
		// the edited items instead of rebuilding them from ywDetail.
		if (((MaintainListActivity) getActivity()).maintainItemList.size() == 0) {
			getMaintainTask task = new getMaintainTask();
			task.execute();
		}
		
		return view;
	}
	
	/**
	 * doInBackground runs getMaintainItemList off the UI thread, and onPostExecute applies the
	 * result on the UI thread.
	 */
	class getMaintainTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			getMaintainItemList();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			MaintainListActivity activity = (MaintainListActivity) getActivity();
			if (activity == null) {
				return;
			}
			// This step is needed because getMaintainItemList replaces the activity's list object,
			// while the adapter still holds the old list it was constructed with.
			adapter.setList(activity.maintainItemList);
			adapter.notifyDataSetChanged();
		}
	}
	
	// 初始化信息
	private void initView() {
		// 获取传来的参数
		eleType = getArguments().getString("eleType");
		address = getArguments().getString("address");
		ywDetail = getArguments().getString("ywDetail");
		statu = getArguments().getString("statu");
		
		// mType is D for 扶梯 and A for any other non-empty eleType. With a null or empty eleType it
		// stays null, so every count below stays 0 and all sets remain null.
		if ("扶梯".equals(eleType)) {
			mType = "D";
		} else if (!"".equals(eleType) && eleType != null) {
			mType = "A";
		}
		operaKind = getArguments().getString("operaKind");
		// The kinds are cumulative: 半月保 fills set 1, 季度保 sets 1–2, 半年保 sets 1–3, and 年保 sets 1–4.
		// Any other operaKind leaves all four sets null. For example, 季度保 with type A gives set 1
		// as 1..28 and set 2 as 1..13.
		if ("半月保".equals(operaKind) || "季度保".equals(operaKind) ||
				"半年保".equals(operaKind) || "年保".equals(operaKind)) {
			// 各维保种类的项目数
			int T1 = 0;
			int T2 = 0;
			int T3 = 0;
			int T4 = 0;
			if ("A".equals(mType)) {
				T1 = 28;
			} else if ("D".equals(mType)) {
				T1 = 31;
			}
			if (T1 > 0) {
				MaintainSet_1 = new int[T1];
				// 维保项目编号
				for (int i = 0; i < T1; i++) {
					MaintainSet_1[i] = i + 1;
				}
			}
			if ("季度保".equals(operaKind) || "半年保".equals(operaKind) ||
					"年保".equals(operaKind)) {
				if ("A".equals(mType)) {
					T2 = 13;
				} else if ("D".equals(mType)) {
					T2 = 5;
				}
				if (T2 > 0) {
					MaintainSet_2 = new int[T2];
					// 维保项目编号
					for (int i = 0; i < T2; i++) {
						MaintainSet_2[i] = i + 1;
					}
				}
			}
			if ("半年保".equals(operaKind) || "年保".equals(operaKind)) {
				if ("A".equals(mType)) {
					T3 = 14;
				} else if ("D".equals(mType)) {
					T3 = 11;
				}
				if (T3 > 0) {
					MaintainSet_3 = new int[T3];
					// 维保项目编号
					for (int i = 0; i < T3; i++) {
						MaintainSet_3[i] = i + 1;
					}
				}
			}
			if ("年保".equals(operaKind)) {
				if ("A".equals(mType)) {
					T4 = 16;
				} else if ("D".equals(mType)) {
					T4 = 13;
				}
				if (T4 > 0) {
					MaintainSet_4 = new int[T4];
					// 维保项目编号
					for (int i = 0; i < T4; i++) {
						MaintainSet_4[i] = i + 1;
					}
				}
			}
		}
		
		// view的赋值
		back_bt = (Button) view.findViewById(R.id.maintain_back_bt);
		finish_bt = (Button) view.findViewById(R.id.maintain_finish_bt);
		mListView = (ListView) view.findViewById(R.id.maintain_list);
		title = (TextView) view.findViewById(R.id.maintain_textview);
		if (address != null && !"".equals(address)) {
			title.setText("维保项目(" + address + ")");
		}
		
		// “完成”按钮
		if (statu != null) {
			if ("已上传,审核中".equals(statu) ||
					"已上传,通过".equals(statu) ||
					"已上传,无效".equals(statu)) {
				finish_bt.setEnabled(false);
			}
		}
		adapter = new MaintainItemAdapter(getActivity(), 
				((MaintainListActivity) getActivity()).maintainItemList);
		mListView.setAdapter(adapter);
	}
	
	// 设置监听事件
	private void setOnClickListener() {
		// 返回按钮
		back_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// 完成 按钮
		finish_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This builds N=size&T=1 for 扶梯 (otherwise T=0), then adds &position=fill for each
				// item with non-empty fill, where position counts from 1. For example, three items
				// on an escalator with only the second filled as ok give N=3&T=1&2=ok. Any
				// exception is printed, and the activity is then left open.
				try {
					StringBuilder sb_ywDetail = new StringBuilder();
					int N = ((MaintainListActivity) getActivity()).maintainItemList.size();
					sb_ywDetail.append("N=" + N + "&");
					
					if ("扶梯".equals(eleType)) {
						sb_ywDetail.append("T=1");
					} else {
						sb_ywDetail.append("T=0");
					}
					
					for (int i = 0; i < N; i ++) {
						MaintainItem item = ((MaintainListActivity) getActivity()).maintainItemList.get(i);
						
						if (item != null) {
							if (item.getItem_Fillcontent() != null &&
									!"".equals(item.getItem_Fillcontent())) {
								sb_ywDetail.append("&" + (i+1) + "=" + item.getItem_Fillcontent());
							}
						}
					}
					Log.e("sb_ywDetail", sb_ywDetail.toString());
					Intent intent = new Intent();
					intent.putExtra("ywDetail", sb_ywDetail.toString());
					
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// 维保项目切换到详情界面
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// The clicked object is the element at that position in the activity's shared
				// list, so edits made to it in place are seen by the finish button.
				clickListener.OnItemClick(
						((MaintainListActivity) getActivity()).maintainItemList.get(position));
			}
		});
	}
	
	/**
	 * This must run after initView, which sets mType and the sets passed to the builder.
	 */
	private void getMaintainItemList() {
		MaintainListActivity activity = (MaintainListActivity) getActivity();
		if (activity == null) {
			return;
		}
		MaintainBuilder mBuilder = new MaintainXmlBuilder(activity);
		DirectorMaintainBuilder dBuilder = new DirectorMaintainBuilder(mBuilder);
		activity.maintainItemList = dBuilder.constructMaintainList(mType,
				MaintainSet_1, MaintainSet_2, MaintainSet_3, MaintainSet_4);
		
		try {
			if (ywDetail != null) {
				Log.e("getMaintainItemList", ywDetail);
				
				// This parses the format written by the finish button: N and T entries are
				// skipped, and every other key is a position counted from 1. For example, 2=ok
				// sets the item at index 1 to ok. An entry with no value, a non-numeric key or an
				// index beyond the list throws, and the catch then skips all remaining entries.
				String[] ywDetailArray = ywDetail.split("&");
				for (String s : ywDetailArray) {
					String[] detail = s.split("=");
					
					if (!"N".equals(detail[0]) && !"T".equals(detail[0])) {
						Integer index = Integer.parseInt(detail[0]);
						String content = detail[1];
						
						MaintainItem item = activity.maintainItemList.get(
								index - 1);
						item.setItem_Fillcontent(content);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
