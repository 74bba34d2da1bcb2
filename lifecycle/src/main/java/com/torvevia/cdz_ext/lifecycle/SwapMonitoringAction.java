package com.torvevia.cdz_ext.lifecycle;

import com.sap.tracelog.TraceLog;

/**
 * Resource swap action.
 * 
 * When a resource timed out for swap, it is asked to swap itself.
 * The resource stays registered after swapping.
 *
 */
public class SwapMonitoringAction implements IMonitoringAction
{
	public SwapMonitoringAction()
	{
	}

	/**
	 * @see com.torvevia.cdz_ext.lifecycle.IMonitoringAction#runAction(com.torvevia.cdz_ext.lifecycle.MonitoringResourceInfo)
	 */
	public boolean runAction(MonitoringResourceInfo resourceInfo) throws Exception
	{
		if (!resourceInfo.getResource().isActionSupported(ActionTypes.SWAP_ACTION))
			return false;

		long toSwap = resourceInfo.getResource().getTimeout(ActionTypes.SWAP_ACTION);

		if (toSwap <= 0)
			toSwap = LifeCycleManager.getInstance().getConfig().getSwapTimeout();
		
		long now = System.currentTimeMillis();		
		if (now - resourceInfo.getTimeStamp() < toSwap)
			return false;
		
		//The resource is timed out, swap time;
		TraceLog.XS("resource context is timed out for swap. Swapping the resource according to the context " + resourceInfo.getContext());
		ISwapableResource resource = (ISwapableResource) resourceInfo.getResource();
		resource.onSwapResource(resourceInfo.getContext());
		TraceLog.XS("resource cleaned for context " + resourceInfo.getContext());

		// Always false, so the resource stays registered. Its timestamp is not reset, so it is
		// swapped again on every pass until it is notified.
		return false;
	}
}
