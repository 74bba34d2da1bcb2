package com.torvevia.cdz_ext.lifecycle;

/**
 * Defines an interface for "swapable" resources.
 * 
 * If client code calls the LifeCycleManager <code>registerResourceContext()</code>
 * method, the <code>onSwapResource()</code> method will be automatically called after
 * the resource is timed out.<br/><br/>
 * 
 * Calling <code>notifyResourceContext()</code> resets the timeout of the
 * resource context.
 * 
 * @see com.torvevia.cdz_ext.lifecycle.IMonitoredResource
 */
public interface ISwapableResource extends IMonitoredResource
{
	/**
	 * Method called by the MonitoringThread when the resource should be swapped.
	 * 
	 * Implementors of this interface must swap one ore more resources according
	 * to the provided <code>ResourceContext</code> information.
	 * 
	 * @param ctxt The context of the resource.
	 * 
	 * @exception Exception May be thrown, may be caught by the MonitoringThread.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceContext
	 */
	void onSwapResource(ResourceContext ctxt) throws Exception;
}
