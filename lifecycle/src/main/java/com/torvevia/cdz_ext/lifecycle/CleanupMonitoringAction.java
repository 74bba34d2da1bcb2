/*
 * Implements the cleanup action that the monitoring thread runs for each registered resource
 * context. A resource that supports cleanup and has gone unused for longer than its timeout is
 * told to clean up, and the action returns true so the manager unregisters it.
 */
package com.torvevia.cdz_ext.lifecycle;

import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

/**
 * Resource cleanup action.
 *
 */
public class CleanupMonitoringAction implements IMonitoringAction
{
	public CleanupMonitoringAction()
	{
	}

	/**
	 * @see com.torvevia.cdz_ext.lifecycle.IMonitoringAction#runAction(com.torvevia.cdz_ext.lifecycle.MonitoringResourceInfo)
	 */
	public boolean runAction(MonitoringResourceInfo resourceInfo) throws Exception
	{
		if (!resourceInfo.getResource().isActionSupported(ActionTypes.CLEANUP_ACTION))
			return false;

		long toCleanup = resourceInfo.getResource().getTimeout(ActionTypes.CLEANUP_ACTION);

		// A resource timeout of zero or less falls back to the configured default cleanup timeout.
		if (toCleanup <= 0)
			toCleanup = LifeCycleManager.getInstance().getConfig().getCleanupTimeout();
		
		long now = System.currentTimeMillis();		
		// Example: with a 200 ms timeout, a timestamp 150 ms old gives 150 < 200, so the resource
		// is kept.
		if (now - resourceInfo.getTimeStamp() < toCleanup)
			return false;
		
		//The resource is timed out, cleanup time;
		Scope.Scoper scope = TraceLog.XS.scope("CleanupMonitoringAction : Context %s has timed out, cleaning resource", resourceInfo.getContext());

	    try
	    {
			// The cast needs every resource that supports cleanup to implement ICleanableResource.
			ICleanableResource resource = (ICleanableResource) resourceInfo.getResource();
			resource.onCleanup(resourceInfo.getContext());
	    }
	    finally
	    {
	      scope.close();
	    }
		return true;
	}
}
