package com.torvevia.cdz_ext.lifecycle;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;

/**
 * Shared set-up of the lifecycle tests: the manager is a process-wide singleton, so each test
 * stops monitoring and unregisters what it registered.
 */
abstract class LifeCycleFixture
{
	final LifeCycleManager manager = LifeCycleManager.getInstance();
	private final List<Object[]> _registered = new Vector<Object[]>();

	/** A config whose thread runs a pass every 10 ms. */
	static LifeCycleConfig config(long cleanupTimeout, long swapTimeout)
	{
		LifeCycleConfig config = new LifeCycleConfig();
		config.setMonitoringThreadDelay(10);
		config.setCleanupTimeout(cleanupTimeout);
		config.setSwapTimeout(swapTimeout);
		return config;
	}

	Resource register(Resource resource, ResourceContext ctxt)
	{
		manager.registerResourceContext(resource, ctxt);
		_registered.add(new Object[] { resource, ctxt });
		return resource;
	}

	String snapshot()
	{
		return manager.getLifeCycleAdminInfo().toString();
	}

	/** Polls the condition, failing after a generous bound. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Waits until the monitoring thread has run n more passes, counted by a ticker's swaps. */
	static void waitForPasses(Resource ticker, int n) throws InterruptedException
	{
		int target = ticker.swapped.size() + n;
		waitFor(() -> ticker.swapped.size() >= target);
	}

	@After
	public void releaseManager() throws Exception
	{
		manager.getConfig().setEnabled(true);
		manager.stopMonitoring();
		for (Object[] entry : _registered)
			manager.unregisterResourceContext((Resource) entry[0], (ResourceContext) entry[1]);
	}

	/** A resource that supports the actions it is given and records its calls. */
	static class Resource implements ICleanableResource, ISwapableResource
	{
		final String name;
		final int cleanupTimeout;
		final int swapTimeout;
		final List<ResourceContext> cleaned = new Vector<ResourceContext>();
		final List<ResourceContext> swapped = new Vector<ResourceContext>();

		/** A timeout below zero means the action is not supported. */
		Resource(String name, int cleanupTimeout, int swapTimeout)
		{
			this.name = name;
			this.cleanupTimeout = cleanupTimeout;
			this.swapTimeout = swapTimeout;
		}

		public String getResourceName()
		{
			return name;
		}

		public boolean isActionSupported(int action)
		{
			return getTimeout(action) >= 0;
		}

		public int getTimeout(int action)
		{
			return action == ActionTypes.CLEANUP_ACTION ? cleanupTimeout : swapTimeout;
		}

		public void onCleanup(ResourceContext ctxt)
		{
			cleaned.add(ctxt);
		}

		public void onSwapResource(ResourceContext ctxt)
		{
			swapped.add(ctxt);
		}
	}
}
