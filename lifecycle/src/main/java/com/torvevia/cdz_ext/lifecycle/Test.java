/*
 * Runs a demonstration of the lifecycle service. It starts monitoring with a 1000 ms thread delay
 * and a 200 ms default cleanup timeout, then registers one cleanable resource under three
 * contexts. Only one of those contexts keeps being notified. The contexts left idle are cleaned
 * and unregistered on the first monitoring pass. The notified context is cleaned only after the
 * notifications stop, and monitoring is stopped at the end.
 */
package com.torvevia.cdz_ext.lifecycle;

public class Test
{
	static class DSLService implements ICleanableResource
	{
		public String getResourceName()
		{
			return getClass().getName();
		}
		
		/**
		 * Returns 200 ms for cleanup and 0 for any other action, so other actions would use the
		 * configured default.
		 */
		public int getTimeout(int action)
		{
			if (action == ActionTypes.CLEANUP_ACTION)
				return 200;
			
			return 0;
		}
		
		public void onCleanup(ResourceContext ctxt) throws Exception
		{
			System.out.println("DSLService : cleaning context " + ctxt);
		}

		public boolean isActionSupported(int action)
		{
			if (action == ActionTypes.CLEANUP_ACTION)
				return true;
			return false;
		}
	}
	
	static class CVOMService implements ICleanableResource
	{
		public String getResourceName()
		{
			return getClass().getName();
		}
		public void onCleanup(ResourceContext ctxt) throws Exception
		{
			System.out.println("CVOMService : cleaning context " + ctxt);
		}

		public boolean isActionSupported(int action)
		{
			if (action == ActionTypes.CLEANUP_ACTION)
				return true;
			return false;
		}
		
		public int getTimeout(int action)
		{
			if (action == ActionTypes.CLEANUP_ACTION)
				return 200;
			
			return 0;
		}
	}
	
	public Test()
	{
	}

	public static void main(String[] args) 
	{
		try
		{
			LifeCycleConfig config = new LifeCycleConfig();
			
			config.setMonitoringThreadDelay(1000);
			config.setCleanupTimeout(200);
			
			LifeCycleManager.getInstance().startMonitoring(config);

			Thread.sleep(1000);

			CVOMService cvom = new CVOMService();
			
			ResourceContext ctxt1 = new ResourceContext("server_instance1", "session1");
			ResourceContext ctxt2 = new ResourceContext("server_instance2", "session2");
			// A null session makes this context unequal to ctxt1, because equals compares both the
			// client and the session fields.
			ResourceContext ctxt3 = new ResourceContext("server_instance1", null);
			
			LifeCycleManager.getInstance().registerResourceContext(cvom, ctxt1);
			LifeCycleManager.getInstance().registerResourceContext(cvom, ctxt2);
			LifeCycleManager.getInstance().registerResourceContext(cvom, ctxt3);

			// There are 100 notifications, one every 100 ms, for about 10 seconds. ctxt2's
			// timestamp stays under 200 ms old at each 1000 ms pass, so it is never cleaned here.
			for (int i = 0; i < 100; i++)
			{
				Thread.sleep(100);
				LifeCycleManager.getInstance().notifyResourceContext(ctxt2);
			}
			// Gives the next pass time to find ctxt2 older than 200 ms and clean it.
			Thread.sleep(5000);
		}
		catch (Throwable th)
		{
			th.printStackTrace();
		}
		finally
		{
			try
			{
				// Sets the thread's stop flag and wakes it from its wait.
				LifeCycleManager.getInstance().stopMonitoring();
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
	}
}
