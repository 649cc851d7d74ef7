/*
 * Robolectric runner for the app's tests. The constructor publishes the device position in the
 * box.location system property, and every test method's class loader leaves the org.apache.http
 * packages to the parent loader instead of loading and instrumenting them itself.
 */
package com.velneria.box;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from httpclient 4.5: android-all 35 still holds old
 * copies of some of its classes, which would shadow the library's own.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// the device's position for the location stand-in (Tian'anmen, Beijing), set before the
		// application starts it
		System.setProperty("box.location", "39.9087,116.3975,北京");
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the default configuration, so this package rule is the only change. The
		// trailing dot limits the rule to org.apache.http and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
