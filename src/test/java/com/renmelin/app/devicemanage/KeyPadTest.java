package com.renmelin.app.devicemanage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.pelvitra.app.R;
import com.renmelin.app.Wait;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import standin.DeviceRule;

/** Both key pads: through the notice server and straight to the device, each with its own key codes. */
@RunWith(RobolectricTestRunner.class)
public class KeyPadTest {
	@Rule
	public DeviceRule rule = new DeviceRule(0);

	/** Presses each key once the pad is connected, one at a time as a hand does; returns what the device heard. */
	String press(ActivityController<? extends Activity> c, String via, int... keys) throws Exception {
		Activity a = c.get();
		Wait.until(() -> "设备连接成功".equals(ShadowToast.getTextOfLatestToast()));
		StringBuilder heard = new StringBuilder();
		for (int k : keys) {
			a.findViewById(k).performClick();
			heard.append(rule.heard(via + " key " + DeviceRule.ID)).append(';');
			Thread.sleep(200); // a hand's pause before the next key
		}
		c.pause().stop().destroy();
		return heard.toString();
	}

	@Test
	public void noticeKeyPadSendsKeyLinesThroughTheNoticeServer() throws Exception {
		String id = DeviceRule.ID;
		assertEquals("notice key " + id + " 1;notice key " + id + " 14;notice key " + id + " 15;",
				press(Robolectric.buildActivity(RemoterActivity.class).setup(), "notice", R.id.s_bt, R.id.num9_bt, R.id.num0_bt));
	}

	@Test
	public void deviceKeyPadSendsControlPacketsToTheDevice() throws Exception {
		String id = DeviceRule.ID;
		assertEquals("p2p key " + id + " 4;p2p key " + id + " 15;p2p key " + id + " 14;",
				press(Robolectric.buildActivity(RemoterP2pActivity.class).setup(), "p2p", R.id.sos_bt, R.id.num9_bt, R.id.num0_bt));
	}
}
