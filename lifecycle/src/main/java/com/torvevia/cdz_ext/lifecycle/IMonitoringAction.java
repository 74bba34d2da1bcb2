package com.torvevia.cdz_ext.lifecycle;

/**
 * Basic action definition.
 * 
 * Actions are called by the <code>MonitoringThread</code> for every registered
 * resource context, and act only when the associated resource timed out.
 *
 */
public interface IMonitoringAction
{
	/**
	 * This method will be called by the <code>MonitoringThread</code> for
	 * each registered resource.
	 * 
	 * @param ctxt The monitored resource information.
	 * @return true if the resource must be unregistered, otherwise return false.
	 * @throws Exception May be caught by the <code>MonitoringThread</code> and logged.
	 */
	boolean runAction(MonitoringResourceInfo ctxt) throws Exception;
}
