/*
 * Robolectric's runner for the app's host (the tests and Device): Robolectric's Android jar carries an old copy of
 * org.apache.http, which it would load in place of the Apache HttpClient 4.5 that the app is built with; mixed, the two
 * can't open an https connection. This runner leaves org.apache.http to the app's own jars. Test scope.
 */
package stubs.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppHttpClientRunner extends RobolectricTestRunner {

	public AppHttpClientRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
