/*
 * Three separate Robolectric flows: the 涉密 card on the QR menu leading to the secret maintenance
 * and install screens, a maintenance record with a location opening the map centred on it, and the
 * install search suggesting an entry searched before. next reads the intent an activity last asked
 * to start and fails unless it targets the expected class, so each screen is built from the exact
 * intent its predecessor produced. Records are seeded through DBManager first, so the screens read
 * them during setup.
 */
package com.sybenia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.pelvitra.app.R;
import com.pelvitra.db.DBManager;
import com.sybenia.entity.ItemCard;
import com.sybenia.entity.OperaRecord;
import com.sybenia.entity.UploadLocs;
import com.sybenia.map.MapActivity;
import com.sybenia.widget.ItemCardView;
import com.sybenia.widget.MyAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The 涉密 hub, the map of a maintenance record and the search history of the install screen. */
@RunWith(RobolectricTestRunner.class)
public class QrScreensTest {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Fails with the class names in the message when the started screen is another one; returns
	 * the intent so it can build the next screen.
	 */
	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void secretCardOpensBothSecretScreens() {
		// Committed before QRcodeActivity is built, so its setup reads version main3 and the
		// secret flag.
		app().getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit()
				.putString("version", "main3").putBoolean("secret", true).commit();
		QRcodeActivity menu = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.gridView);
		int pos = 0;
		// Finds the card by its adapter item text; the rendered child at the same position must
		// carry the same name, so adapter order and view order agree.
		while (!"涉密".equals(((ItemCard) grid.getAdapter().getItem(pos)).getText()))
			pos++;
		assertEquals("涉密", ((ItemCardView) grid.getChildAt(pos)).getCardName().getText().toString());
		grid.performItemClick(grid.getChildAt(pos), pos, pos);

		SecretActivity hub = Robolectric.buildActivity(SecretActivity.class, next(menu, SecretActivity.class)).setup().get();
		hub.findViewById(R.id.secret_opera_bt).performClick();
		OperaRecord earlier = new OperaRecord();
		// The typed number 123456 is looked up as "*12345600", so this earlier record belongs to
		// the same label the OK below saves.
		earlier.codeID = "*12345600";
		earlier.kind = "0";
		earlier.startTime = "2026-01-05 09:00";
		new DBManager(hub).insertOperaRecord(earlier);
		ActivityController<OperationSecretActivity> secret = Robolectric.buildActivity(OperationSecretActivity.class, next(hub, OperationSecretActivity.class)).setup();
		((EditText) secret.get().findViewById(R.id.code_number_edit)).setText("123456");
		secret.get().findViewById(R.id.autoinput_ok).performClick();
		// the screen is made anew while the maintenance list is open; its OK replaces the label's earlier record
		OperationSecretActivity again = secret.recreate().get();
		again.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ywDetail", "1"));
		// Exactly one row for the label: the OK replaced the earlier record instead of adding a
		// second one.
		assertEquals(1, new DBManager(again).queryOperaSecretByCodeAll("*12345600").size());
		hub.findViewById(R.id.secret_install_bt).performClick();
		// Only checks that the install screen can be built from the intent the hub started.
		Robolectric.buildActivity(InstallSecretActivity.class, next(hub, InstallSecretActivity.class)).setup();
	}

	@Test
	public void maintenanceRecordWithLocationOpensMap() {
		DBManager db = new DBManager(app());
		OperaRecord record = new OperaRecord();
		record.codeID = "12345600";
		record.kind = "0";
		record.startTime = "2024-05-06 09:00";
		// insertLastOpera stores the record first; modifyLastOprea then attaches the location to
		// the row with that codeID.
		db.insertLastOpera(record);
		UploadLocs locs = new UploadLocs();
		// map_X0 is the longitude and map_Y0 the latitude, as the map assertions below read them.
		locs.map_X0 = 104.0657;
		locs.map_Y0 = 30.6595;
		db.modifyLastOprea(record.codeID, locs);

		Intent intent = new Intent(app(), OperaDetailsActivity.class);
		intent.putExtra("codeId", record.codeID);
		intent.putExtra("statu", "未上传");
		intent.putExtra("threedscanning", "0");
		OperaDetailsActivity details = Robolectric.buildActivity(OperaDetailsActivity.class, intent).setup().get();
		details.findViewById(R.id.opera_Map).performClick();

		MapActivity map = Robolectric.buildActivity(MapActivity.class, next(details, MapActivity.class)).setup().get();
		MapStatus shown = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus();
		// A 1e-9 tolerance means the coordinates reach the map unchanged, e.g. 104.0657 shown as
		// 104.0657.
		assertEquals(104.0657, shown.target.longitude, 1e-9);
		assertEquals(30.6595, shown.target.latitude, 1e-9);
	}

	/**
	 * Each call opens a new search dialog and returns the input of its first row, so a second call
	 * reads a fresh field, not the one used before.
	 */
	static MyAutoCompleteTextView firstField(InstallRecordActivity screen) {
		screen.findViewById(R.id.record_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.search_layout);
		return (MyAutoCompleteTextView) rows.getChildAt(0).findViewById(R.id.search_content);
	}

	@Test
	public void installSearchSuggestsEarlierEntry() throws Exception {
		InstallRecordActivity screen = Robolectric.buildActivity(InstallRecordActivity.class).setup().get();
		MyAutoCompleteTextView field = firstField(screen);
		field.setText("阳光花园");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_search).performClick();
		// Idling lets the search finish and store 阳光花园 before the dialog is opened again.
		shadowOf(Looper.getMainLooper()).idle();

		field = firstField(screen);
		field.requestFocus();
		// Focus and the prefix 阳光 make the field look up earlier entries that start with it.
		field.setText("阳光");
		ListAdapter suggestions = field.getAdapter();
		// Suggestions arrive later; polls up to 200 times 10 ms apart, idling the looper each
		// time.
		for (int i = 0; i < 200 && suggestions.getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, suggestions.getCount());
		assertEquals("阳光花园", suggestions.getItem(0));
	}
}
