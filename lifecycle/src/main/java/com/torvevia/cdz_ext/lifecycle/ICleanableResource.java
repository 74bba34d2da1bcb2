package com.torvevia.cdz_ext.lifecycle;

/**
 * Interface implemented by resources supporting cleanup action.
 * 
 * If client code calls the LifeCycleManager <code>registerResourceContext()</code>
 * method, the <code>onCleanup()</code> method will be automatically called after
 * the resource is timed out.<br/><br/>
 * 
 * Calling <code>notifyResourceContext()</code> resets the timeout of the
 * resource context.
 *
 * @see com.torvevia.cdz_ext.lifecycle.IMonitoredResource
 */
public interface ICleanableResource extends IMonitoredResource
{
	/**
	 * Method called by the MonitoringThread when the resource is timed out.
	 * 
	 * Implementors of this interface must cleanup the context from all 
	 * its known sessions, and free related resources.
	 * 
	 * @param ctxt The context of the resource.
	 * 
	 * @exception Exception May be thrown, may be caught by the MonitoringThread.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceContext
	 */
	void onCleanup(ResourceContext ctxt) throws Exception;
}
