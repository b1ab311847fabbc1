package h264.com;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves VView to the system class loader, so libH264Android binds once per JVM (a native
 * library binds to one class loader). Every Robolectric test that reaches VView (the players) runs with it.
 */
public class DecoderTestRunner extends RobolectricTestRunner {
	public DecoderTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// VView stays out of Robolectric's instrumenting class loader. Every test then shares the
		// system loader's VView and the library bound to it.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("h264.com.VView").build();
	}
}
