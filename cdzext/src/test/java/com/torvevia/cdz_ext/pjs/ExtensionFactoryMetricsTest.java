/*
 * Checks that the session and extension counters of the ExtensionFactoryMetricsManager singleton
 * show through a separate ExtensionFactoryMetrics object.
 */
package com.torvevia.cdz_ext.pjs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtensionFactoryMetricsTest
{
	@Test
	public void countersFollowTheirCallsAndReadBackThroughTheMetrics()
	{
		ExtensionFactoryMetricsManager manager = ExtensionFactoryMetricsManager.getInstance();
		ExtensionFactoryMetrics metrics = new ExtensionFactoryMetrics();
		// The singleton may hold counts from other tests, so only the changes are checked: two
		// sessions created and one closed gives +1, and three extensions created and one closed
		// gives +2.
		int sessions = metrics.getSessionCount();
		int extensions = metrics.getExtensionCount();

		manager.sessionCreated();
		manager.sessionCreated();
		manager.sessionClosed();
		manager.extensionCreated();
		manager.extensionCreated();
		manager.extensionCreated();
		manager.extensionClosed();

		assertEquals(sessions + 1, metrics.getSessionCount());
		assertEquals(extensions + 2, metrics.getExtensionCount());
	}
}
