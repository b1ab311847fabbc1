package standin;

import android.content.Context;
import com.renmelin.app.utility.PrefSaver;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** The device stand-in on 127.0.0.1 for one test, with the app's settings pointing at it for device ID. */
public class DeviceRule extends TemporaryFolder {
	public static final String ID = "0000000000001234";
	public DeviceStandIn device;
	public File storage;
	private final int relayPort;

	public DeviceRule(int relayPort) {
		this.relayPort = relayPort;
	}

	@Override
	protected void before() throws Throwable {
		super.before();
		storage = newFolder("device");
		device = DeviceStandIn.start("127.0.0.1", storage, 0, relayPort, 0, 0);
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("androidpn_client", Context.MODE_PRIVATE).edit().putString("deviceServer", "127.0.0.1")
				.putString("mediaServer", "127.0.0.1").putString("mediaPort", "" + device.port(2))
				.putString("noticeServer", "127.0.0.1").putString("noticePort", "" + device.port(3)).commit();
		PrefSaver p = new PrefSaver(c);
		p.write("device_nowid", ID, "String");
		p.write("device_nowaddress", "一号梯", "String");
		p.write(ID + "_net_on", true, "Boolean");
		p.write(ID + "_wifi_mode", "AP", "String");
		p.write(ID + "_home_addr", "127.0.0.1", "String");
		p.write(ID + "_port_addr", "" + device.port(0), "String");
	}

	@Override
	protected void after() {
		device.stop();
		super.after();
	}

	/** The next line the device heard that starts with prefix (other lines are skipped), or null after 10 s. */
	public String heard(String prefix) throws InterruptedException {
		for (String l; (l = device.heard.poll(10, TimeUnit.SECONDS)) != null;) {
			if (l.startsWith(prefix)) {
				return l;
			}
		}
		return null;
	}
}
