package com.classic.AirRain.Alien;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the tests and the start. Robolectric loads javax.* (MicroEmulator's
 * javax.microedition) from the app class loader; MicroEmulator's own org.microemu and nanoxml
 * classes must come from there too, or the sandbox gets a second copy that never meets the first.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.microemu.")
				.doNotAcquirePackage("nanoxml.")
				.build();
	}
}
