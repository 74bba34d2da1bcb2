/*
 * Tests the lifecycle manager's monitoring of registered resources. Each test starts monitoring
 * with a fixture config, registers Resource objects under ResourceContexts, and waits until a
 * cleanup or swap appears in a resource's recorded lists. It then checks those lists and the
 * manager's snapshot of registered names. Where a test asserts that something did not happen, it
 * first waits for several passes of a separate ticker resource, so the check comes after
 * monitoring has actually run.
 */
package com.torvevia.cdz_ext.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LifeCycleMonitoringTest extends LifeCycleFixture
{
	/**
	 * Passed in place of a timeout; a resource given it for both is expected to be neither cleaned
	 * nor swapped.
	 */
	private static final int NONE = -1;

	@Test
	public void timedOutCleanableResourceIsCleanedOnceAndUnregistered() throws Exception
	{
		// The config's 60000 ms timeouts cannot elapse during the test, so only the resource's own
		// 20 ms timeout can trigger the cleanup.
		manager.startMonitoring(config(60000, 60000));
		ResourceContext ctxt = new ResourceContext("client", "session");
		Resource resource = register(new Resource("cleanable", 20, NONE), ctxt);
		Resource ticker = register(new Resource("ticker", NONE, 1), new ResourceContext("ticker"));

		waitFor(() -> !resource.cleaned.isEmpty());
		// Further passes give a second cleanup time to happen, so the single-element list below
		// proves it ran only once.
		waitForPasses(ticker, 3);

		assertEquals(Arrays.asList(ctxt), resource.cleaned);
		assertFalse(snapshot().contains("cleanable"));
	}

	@Test
	public void cleanupTimeoutIsTheResourcesOwnElseTheConfigs() throws Exception
	{
		manager.startMonitoring(config(20, 60000));
		// An own timeout of 0 is expected to fall back to the config's 20 ms.
		Resource byConfig = register(new Resource("byConfig", 0, NONE), new ResourceContext("a"));
		Resource ownLong = register(new Resource("ownLong", 60000, NONE), new ResourceContext("b"));

		waitFor(() -> !byConfig.cleaned.isEmpty());

		// This is checked only after byConfig was cleaned, so 20 ms have passed and ownLong's own
		// 60000 ms took precedence.
		assertTrue(ownLong.cleaned.isEmpty());
		assertTrue(snapshot().contains("ownLong"));
	}

	@Test
	public void notifiedContextIsNotCleaned() throws Exception
	{
		manager.startMonitoring(config(60000, 60000));
		ResourceContext used = new ResourceContext("client", "used");
		Resource notified = register(new Resource("notified", 300, NONE), used);
		Resource idle = register(new Resource("idle", 600, NONE), new ResourceContext("client", "idle"));

		// idle times out only after notified's own timeout has passed twice over
		waitFor(() -> {
			// Notifying on every poll keeps refreshing the used context, so its 300 ms timeout
			// never elapses while the loop runs.
			manager.notifyResourceContext(used);
			return !idle.cleaned.isEmpty();
		});

		assertTrue(notified.cleaned.isEmpty());
		assertTrue(snapshot().contains("notified"));
	}

	@Test
	public void swapableResourceIsSwappedAndStaysRegistered() throws Exception
	{
		// The resource's swap timeout of 0 relies on the config's 20 ms.
		manager.startMonitoring(config(60000, 20));
		ResourceContext ctxt = new ResourceContext("client");
		Resource resource = register(new Resource("swapable", NONE, 0), ctxt);

		waitFor(() -> !resource.swapped.isEmpty());

		assertEquals(ctxt, resource.swapped.get(0));
		// A swap must neither clean nor unregister the resource.
		assertTrue(resource.cleaned.isEmpty());
		assertTrue(snapshot().contains("swapable"));
	}

	@Test
	public void resourceSupportingNoActionIsLeftAlone() throws Exception
	{
		// With 1 ms timeouts, any supported action would fire on the first pass.
		manager.startMonitoring(config(1, 1));
		Resource inert = register(new Resource("inert", NONE, NONE), new ResourceContext("a"));
		Resource ticker = register(new Resource("ticker", NONE, 0), new ResourceContext("ticker"));

		waitForPasses(ticker, 3);

		assertTrue(inert.cleaned.isEmpty());
		assertTrue(inert.swapped.isEmpty());
		assertTrue(snapshot().contains("inert"));
	}

	@Test
	public void afterARestartATimeoutStillCleansOnce() throws Exception
	{
		manager.startMonitoring(config(60000, 60000));
		manager.stopMonitoring();
		// A second start after a stop must not leave two monitors both acting on the same timeout.
		manager.startMonitoring(config(60000, 60000));
		Resource resource = register(new Resource("cleanable", 20, NONE), new ResourceContext("a"));
		Resource ticker = register(new Resource("ticker", NONE, 1), new ResourceContext("ticker"));

		waitFor(() -> !resource.cleaned.isEmpty());
		waitForPasses(ticker, 3);

		// The size is checked rather than the contents because a duplicate monitor would record
		// the same context twice.
		assertEquals(1, resource.cleaned.size());
	}

	@Test
	public void disabledConfigMakesRegisteringDoNothing() throws Exception
	{
		LifeCycleConfig disabled = config(1, 1);
		disabled.setEnabled(false);
		manager.startMonitoring(disabled);
		Resource resource = register(new Resource("ignored", 0, 0), new ResourceContext("a"));

		// Restarting enabled shows that the registration made while disabled was not kept.
		manager.startMonitoring(config(60000, 60000));

		assertFalse(snapshot().contains("ignored"));
		assertTrue(resource.cleaned.isEmpty());
	}
}
