/*
 * A JUnit run listener: the runner calls testRunStarted once, before any test runs, and that is
 * where the stub server is started.
 */
package nl.telrerel.vuurwerk;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import nl.telrerel.stubs.StubServer;

/**
 * Starts the stubs/ server (data folder -Dstubs.data, else the tests' own) before the first test:
 * its TLS trust store must exist before the app's first start makes the JVM's default SSL context.
 */
public class StubsListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		// When the property is not set, the default folder is a relative path, so it resolves
		// against the working directory of the test run.
		StubServer.start(new File(System.getProperty("stubs.data", "src/test/stubdata")));
	}
}
