/*
 * Extends the Robolectric runner so that the stubserver package and the JSON library are loaded by
 * the JVM's own class loader rather than by each test's sandbox loader. StubServer.shared() is
 * therefore one instance across sandboxes, and the JSON objects in the store are the same classes
 * the app code uses.
 */
package com.landario.xiuai;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the stub server (and the JSON library it shares with the app)
 * to the JVM's own class loader, so that one server serves every sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the default configuration so that its usual exclusions remain.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.")
				.doNotAcquirePackage("com.alibaba.fastjson.")
				.build();
	}
}
