package com.torvevia.cdz_ext.lifecycle;

/**
 * Defines a monitored resource and its default timeout.
 * 
 * All monitored resources, once registered, will be checked by the
 * MonitoringThread with the <code>isActionSupported()</code> method to decide
 * if resource monitoring is required or not.
 * 
 * Once the isActionSupported returns true, the MonitoringThread will
 * retrieve the resource timeout with the <code>getTimeout()</code>
 * method. If the timeout is not set for this resource, the value
 * returned shall be zero. 
 *
 * @see com.torvevia.cdz_ext.lifecycle.MonitoringResourceInfo
 */
public interface IMonitoredResource
{
	/**
	 * This method must return the name of the resource.
	 * 
	 * @return The resource name.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#addResourceDependency(IMonitoredResource, ResourceContext, ResourceDependency)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext, java.util.regex.Pattern)
	 */
	String getResourceName();

	/**
	 * Returns true if the specified action is supported, otherwise returns false.
	 * When this method returns true, the <code>onSwapResource()</code> or 
	 * <code>onCleanup()</code> method is executed by the MonitoringThread
	 * once the resource is timed out.
	 * 
	 * @param action An integer referencing a particular action. Constants are defined in the ActionTypes class.
	 * @return true if the action is supported, otherwise false.
	 * @see com.torvevia.cdz_ext.lifecycle.ActionTypes
	 */
	boolean isActionSupported(int action);
	
	/**
	 * Returns the default timeout of the resource if it overrides the default timeout.
	 * Otherwise returns 0. The MonitoringThread will allow the resource to timeout 
	 * using the configured default timeout of the action.
	 * 
	 * The specified action value allows resources to define their own timeout 
	 * associated with a particular action. Two actions are supported:
	 * 
	 * <li>ActionTypes.CLEANUP_ACTION</li>
	 * <li>ActionTypes.SWAP_ACTION</li>
	 * 
	 * @param action The action related to the timeout.
	 * @return The timeout in millisecs, as defined by the resource itself.
	 */
	int getTimeout(int action);	
}
