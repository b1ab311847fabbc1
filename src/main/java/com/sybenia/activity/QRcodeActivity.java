/*
 * Builds a grid menu of feature cards whose set depends on preferences read at startup, then opens
 * another screen when a card is tapped. onCreate reads the "androidpn_client" preferences, parses
 * the "threedscanning" value into threedScan and copies it to the application object, fills
 * cardList for the matching version, pads it with addExtraItem and hands the same list to
 * CardAdapter. The item click handler picks a target by comparing the tapped card's text, not its
 * position, so the label strings used when building the list must match those in the handler.
 * version, companyType and threedScan are set in onCreate and read later by the listeners.
 */
package com.sybenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jpush.activity.MessageActivity;
import com.pelvitra.app.R;
import com.google.zxing.client.android.CaptureActivity;
import com.sybenia.appliction.AppContext;
import com.sybenia.appliction.AppLocalData;
import com.sybenia.entity.ItemCard;
import com.sybenia.entity.LocalCheck;
import com.sybenia.widget.ItemCardView;
import com.renmelin.app.utility.SysApplication;
import com.renmelin.app.utility.VerInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class QRcodeActivity extends Activity {

	private GridView gridView;
	private CardAdapter cardAdapter;
	private List<ItemCard> cardList;
	private Button helpButton;
	private Button backButton;

	/**
	 * Parsed from the "threedscanning" preference in onCreate, falling back to 0; the item click
	 * handler reads it to choose the extras for one CaptureActivity launch.
	 */
	private int threedScan;
	/**
	 * Row width used by addExtraItem, which pads the list to a multiple of this value.
	 */
	private static final int numColumns = 3;
	private String companyType;
	private String version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// 设置手机窗口为无标题状态
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature because Android requires window features to be
		// requested before content is added.
		this.setContentView(R.layout.qra_new_ctivity);
		gridView = (GridView) this.findViewById(R.id.gridView);
		helpButton = (Button) this.findViewById(R.id.help);
		backButton = (Button) this.findViewById(R.id.back);

		LocalCheck localCheck = AppLocalData.getLocalCheck(this);
		// 加载已保存的配置文件
		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"androidpn_client", Context.MODE_PRIVATE);

		// Defaults are "0" for both strings, "main" for version and false for taskFlag, so a fresh
		// install uses the "main" version.
		String threedscanning = sharedPrefs
				.getString("threedscanning", "0");
		companyType = sharedPrefs.getString("companyType", "0");
		version = sharedPrefs.getString("version", "main");
		boolean showTask = sharedPrefs.getBoolean("taskFlag", false);

		// A non-numeric or missing value falls back to 0: "2" gives 2, "abc" gives 0.
		try {
			threedScan = Integer.parseInt(threedscanning);
		} catch (Exception ex) {
			threedScan = 0;
		}
		((AppContext) getApplication()).isProcessedNew = threedScan;

		// The version checks are separate ifs, but the strings compared are distinct, so at most
		// one block runs (main1 and main2 share one); an unmatched version such as the default
		// "main" leaves the grid empty and the help button visible.
		cardList = new ArrayList<ItemCard>();
		if ("main5".equals(version)) {
			helpButton.setVisibility(View.GONE);
			cardList.add(new ItemCard(R.drawable.card_icon_query, "\u67e5\u8be2"));
			cardList.add(new ItemCard(R.drawable.card_icon_install, "\u6807\u7b7e"));
			cardList.add(new ItemCard(R.drawable.card_icon_verification, "\u6838\u67e5"));
			cardList.add(new ItemCard(R.drawable.card_icon_history, "\u8bb0\u5f55"));
			// Padding is added only after all real cards, so blank cells always sit at the end of
			// the last row.
			addExtraItem(cardList);
		}

		if ("main6".equals(version)) {
			helpButton.setVisibility(View.GONE);
			cardList.add(new ItemCard(R.drawable.card_icon_query, "\u67e5\u8be2"));
			cardList.add(new ItemCard(R.drawable.card_icon_install, "\u6807\u7b7e"));
			cardList.add(new ItemCard(R.drawable.card_icon_history, "\u8bb0\u5f55"));
			addExtraItem(cardList);
		}

		if ("main2".equals(version) || "main1".equals(version)) {
			helpButton.setVisibility(View.GONE);
			cardList.add(new ItemCard(R.drawable.card_icon_query, "\u67e5\u8be2"));
			cardList.add(new ItemCard(R.drawable.card_icon_check, "\u5de1\u68c0"));
			cardList.add(new ItemCard(R.drawable.card_icon_history, "\u8bb0\u5f55"));
			addExtraItem(cardList);
		}

		if ("main3".equals(version)) {
			cardList.add(new ItemCard(R.drawable.card_icon_query, "\u67e5\u8be2"));
			// In main3, companyType "1" hides help and leaves out the extra card; any other value
			// keeps help and adds it. Example: companyType "0", taskFlag true, not secret gives 7
			// cards, padded to 9.
			if ("1".equals(companyType))
				helpButton.setVisibility(View.GONE);
			else
				cardList.add(new ItemCard(R.drawable.card_icon_opera, "\u8fd0\u7ef4"));
			cardList.add(new ItemCard(R.drawable.card_icon_install, "\u6807\u7b7e"));
			cardList.add(new ItemCard(R.drawable.card_icon_remark, "\u6d88\u606f"));
			cardList.add(new ItemCard(R.drawable.card_icon_evaluate, "\u8bc4\u4ef7"));
			if (showTask)
				cardList.add(new ItemCard(R.drawable.card_icon_dispatch, "\u4efb\u52a1"));
			cardList.add(new ItemCard(R.drawable.card_icon_history, "\u8bb0\u5f55"));
			if (localCheck.isSecret())
				cardList.add(new ItemCard(R.drawable.card_icon_secret, "\u6d89\u5bc6"));

			addExtraItem(cardList);
		}

		cardAdapter = new CardAdapter(this, cardList);
		gridView.setAdapter(cardAdapter);

		backButton.setOnClickListener(listener);
		helpButton.setOnClickListener(listener);

		// A card whose text matches none of the labels falls through every branch and starts
		// nothing.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// version and companyType are forwarded so RecordsActivity can choose which tabs
				// to build.
				if ("\u8bb0\u5f55".equals(cardList.get(position).getText())) {
					// 记录
					Intent intent_record = new Intent();
					intent_record.putExtra("version", version);
					intent_record.putExtra("companyType", companyType);
					intent_record.setClass(QRcodeActivity.this,
							RecordsActivity.class);
					QRcodeActivity.this.startActivity(intent_record);
				} else if ("\u67e5\u8be2".equals(cardList.get(position).getText())) {
					Intent intent = new Intent();
					intent.setClass(QRcodeActivity.this, CaptureActivity.class);
					intent.putExtra("index", "scan");
					QRcodeActivity.this.startActivity(intent);
				} else if ("\u8fd0\u7ef4".equals(cardList.get(position).getText())) { // 运维
					Intent intent_new = new Intent();
					intent_new.setClass(QRcodeActivity.this,
							CaptureActivity.class);
					// threedScan 0 opens the scanner in "scan" mode with needNotify "operation";
					// any other value, e.g. 1, opens it in "opera" mode.
					if (threedScan == 0) {
						intent_new.putExtra("index", "scan");
						intent_new.putExtra("needNotify", "operation");
					} else {
						intent_new.putExtra("index", "opera");
					}
					QRcodeActivity.this.startActivity(intent_new);
				} else if ("\u5de1\u68c0".equals(cardList.get(position).getText())) { // 巡检
					Intent intent_inspect = new Intent();
					intent_inspect.setClass(QRcodeActivity.this,
							CaptureActivity.class);
					intent_inspect.putExtra("index", "check");
					QRcodeActivity.this.startActivity(intent_inspect);
				} else if ("\u6807\u7b7e".equals(cardList.get(position).getText())) { // 标签
					Intent intent_install = new Intent();
					// The same card opens different screens by version: main5 goes to
					// InstallRecordActivity with type 1, main6 to CaptureActivity in
					// "installcheck" mode, and every other version, in practice main3, to
					// InstallRecordActivity with type 0.
					if ("main5".equals(version)) {
						intent_install.setClass(QRcodeActivity.this,
								InstallRecordActivity.class);
						intent_install.putExtra("type", 1);
					} else if ("main6".equals(version)) {
						intent_install.putExtra("index", "installcheck");
						intent_install.setClass(QRcodeActivity.this,
								CaptureActivity.class);
					} else {
						intent_install.setClass(QRcodeActivity.this,
								InstallRecordActivity.class);
						intent_install.putExtra("type", 0);
					}
					QRcodeActivity.this.startActivity(intent_install);
				} else if ("\u4efb\u52a1".equals(cardList.get(position).getText())) { // 任务
					Intent intent_install = new Intent();
					intent_install.setClass(QRcodeActivity.this,
							DispatchListActivity.class);
					QRcodeActivity.this.startActivity(intent_install);
				} else if ("\u6838\u67e5".equals(cardList.get(position).getText())) { // 核查
					Intent intent_install = new Intent();
					intent_install.setClass(QRcodeActivity.this,
							VerificationTaskActivity.class);
					intent_install.putExtra("index", "scan");
					QRcodeActivity.this.startActivity(intent_install);
				} else if ("\u8bc4\u4ef7".equals(cardList.get(position).getText())) { // 评价
					Intent intent_evaluate = new Intent();
					intent_evaluate.setClass(QRcodeActivity.this,
							EvaluateTaskActivity.class);
					QRcodeActivity.this.startActivity(intent_evaluate);
				} else if ("\u6d88\u606f".equals(cardList.get(position).getText())) {
					Intent intent_jian = new Intent();
					intent_jian.setClass(QRcodeActivity.this,
							MessageActivity.class);
					intent_jian.putExtra("position", 0);
					QRcodeActivity.this.startActivity(intent_jian);
				} else if ("\u6d89\u5bc6".equals(cardList.get(position).getText())) {
					Intent intent_jian = new Intent();
					intent_jian.setClass(QRcodeActivity.this,
							SecretActivity.class);
					QRcodeActivity.this.startActivity(intent_jian);
				}
			}
		});
	}

	// 用空卡片补齐最后一行
	private void addExtraItem(List<ItemCard> cardList) {
		// Adds numColumns - size % numColumns blank cards: 4 cards leave rest 1, so 2 are added
		// for 6; 3 or 0 cards leave rest 0 and nothing is added.
		int size = cardList.size();
		int rest = size % numColumns;
		if (rest > 0) {
			for (int i = 0; i < numColumns - rest; i++) {
				cardList.add(new ItemCard());
			}
		}
	}

	/**
	 * onKeyDown(int keyCode, KeyEvent event)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the MENU key so no options menu appears; all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 控件监听事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Buttons are told apart by view id; help passes version on to VerInfoActivity.
			switch (v.getId()) {
			case R.id.back:
				QRcodeActivity.this.finish();
				break;
			case R.id.help:
				Intent helpIntent = new Intent();
				helpIntent.putExtra("version", version);
				helpIntent.setClass(QRcodeActivity.this, VerInfoActivity.class);
				QRcodeActivity.this.startActivity(helpIntent);
				break;
			default:
				break;
			}
		}
	};

	/* private inner class */

	private class CardAdapter extends BaseAdapter {

		/**
		 * Holds the same list instance as the activity, so adapter positions match the positions
		 * the item click handler reads.
		 */
		private List<ItemCard> cardList;
		private Context mContext;

		public CardAdapter(Context context, List<ItemCard> list) {
			this.mContext = context;
			this.cardList = list;
		}

		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New views are created only when there is none to recycle; the ViewHolder is kept in
			// the view's tag so reused views skip the child lookups.
			if (convertView == null) {
				convertView = new ItemCardView(mContext);
				holder = new ViewHolder();
				holder.cardIamge = ((ItemCardView) convertView).getCardImage();
				holder.cardText = ((ItemCardView) convertView).getCardName();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemCard card = (ItemCard) getItem(position);
			holder.cardText.setText(card.getText());
			// An image id of 0 marks a blank padding card: it gets the empty icon and its text is
			// cleared, so a recycled view does not keep a previous card's label.
			if (card.getImageDrawable() != 0)
				holder.cardIamge.setImageDrawable(mContext.getResources()
						.getDrawable(card.getImageDrawable()));
			else {
				holder.cardIamge.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.card_icon_null));
				holder.cardText.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			ImageView cardIamge;
			TextView cardText;
		}
	}
}
