package com.torvevia.cdz_ext.lifecycle.admin;

import com.torvevia.cdz_ext.lifecycle.MonitoringResourceInfo;
import com.torvevia.cdz_ext.lifecycle.ResourceDependency;

import java.util.Iterator;
import java.util.Vector;

/**
 * Snapshot of the registered resources, built by LifeCycleManager.getLifeCycleAdminInfo().
 * 
 * Each resource is kept as it is when added: its name, its context, its time stamp and its
 * dependencies (ID and type). Later changes in the manager do not show here.
 */
public class LifeCycleAdminInfo
{
	private Vector<String> _resources = new Vector<String>();

	/**
	 * Adds the current state of a registered resource.
	 * 
	 * @param resourceInfo The monitored resource information.
	 */
	public void addResourceAdminInfo(MonitoringResourceInfo resourceInfo)
	{
		StringBuilder line = new StringBuilder();
		line.append(resourceInfo.getResource().getResourceName())
			.append(" context=").append(resourceInfo.getContext())
			.append(" timeStamp=").append(resourceInfo.getTimeStamp())
			.append(" dependencies=[");
		Iterator<ResourceDependency> iter = resourceInfo.getDependencies().iterator();
		while (iter.hasNext())
		{
			ResourceDependency dependency = iter.next();
			line.append(dependency.getId()).append('(').append(dependency.getType()).append(')');
			if (iter.hasNext())
				line.append(", ");
		}
		_resources.add(line.append(']').toString());
	}

	/**
	 * Lists the resources, one a line.
	 */
	public String toString()
	{
		return String.join(System.lineSeparator(), _resources);
	}
}
