package standin;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The back-end stand-in on 127.0.0.1 for one test, with the app's label and device server settings pointing at it. */
public class BackendRule extends ExternalResource {
	public BackendStandIn backend;

	@Override
	protected void before() throws Throwable {
		backend = BackendStandIn.start(0, 0, 0);
		RuntimeEnvironment.getApplication().getSharedPreferences("androidpn_client", 0).edit()
				.putString("labelServer", "127.0.0.1").putString("labelPort", "" + backend.labelPort)
				.putString("deviceServer", "127.0.0.1").putString("devicePort", "" + backend.devicePort).commit();
	}

	@Override
	protected void after() {
		backend.stop();
	}
}
