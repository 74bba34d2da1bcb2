package com.torvevia.cdz_ext.lifecycle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Encapsulates resource context information.
 * 
 * This object is passed to all actions to retrieve the resource and the context.
 * 
 *
 */
public class MonitoringResourceInfo
{
	/**
	 * Zero until set, so any positive timeout already counts as elapsed. The manager always stamps
	 * the info on registration.
	 */
	private long                           _timeStamp    = 0;
	private ResourceContext                _ctxt         = null;
	private IMonitoredResource             _resource     = null;
	/**
	 * Keyed by dependency ID. Adding an ID that already exists replaces the earlier dependency.
	 */
	private Map<String, ResourceDependency>_dependencies = null;
	
	/**
	 * Creates a new MonitoringResourceInfo instance.
	 * 
	 * @param resource The base resource.
	 * @param ctxt     The parent context of the resource.
	 */
	public MonitoringResourceInfo(IMonitoredResource resource, ResourceContext ctxt)
	{
		_ctxt     = ctxt;
		_resource = resource;
		_dependencies = new HashMap<String, ResourceDependency>();
	}

	/**
	 * Returns the context information, set at resource registration time.
	 * 
	 * @return A ResourceContext object.
	 */
	public ResourceContext getContext()
	{
		return _ctxt;
	}
	
	/**
	 * Returns the monitored resource.
	 * 
	 * @return An IMonitoredResource object.
	 */
	public IMonitoredResource getResource()
	{
		return _resource;
	}
	
	/**
	 * Sets the timestamp to the specified value.
	 * 
	 * @param ts The timestamp of the resource.
	 */
	public void setTimeStamp(long ts)
	{
		_timeStamp = ts;
	}

	/**
	 * Returns the timestamp.
	 * 
	 * @return The last timestamp registered
	 */
	public long getTimeStamp()
	{
		return _timeStamp;
	}
	
	/**
	 * Adds a dependency with the specified resource.
	 * 
	 * @param dependency A ResourceDependency object.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 */
	public void addDependency(ResourceDependency dependency)
	{
		// A null dependency throws here when getId is called.
		_dependencies.put(dependency.getId(), dependency);
	}

	/**
	 * Removes a particular resource dependency in the specified resource context.
	 *
	 * @param dependency The ID of the resource dependency to be removed.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 */
	public void removeDependency(String dependency)
	{
		_dependencies.remove(dependency);
	}
	
	/**
	 * Removes all resource dependencies in the specified resource context.
	 * 
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 */
	public void removeDependencies()
	{
		_dependencies.clear();
	}
	
	/**
	 * Removes a subset of resource dependencies in the specified resource context matching
	 * the specified pattern.
	 * 
	 * @param pattern  A <code>java.util.regex.Pattern</code> instance representing a regular expression.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 */
	public void removeDependencies(Pattern pattern)
	{
		// Keys are collected first and removed afterwards, because removing from the key set's map
		// while iterating would throw ConcurrentModificationException.
		Collection<String> todel = new Vector<String>();
		
		Iterator<String> iter = _dependencies.keySet().iterator();
		
		while (iter.hasNext())
		{
			String key = iter.next();
			// matches() requires the whole ID to match. Example: "sess.*" matches "session1", but
			// "sess" does not.
			if (pattern.matcher(key).matches())
				todel.add(key);
		}
		
		iter = todel.iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			_dependencies.remove(key);
		}
	}
	
	/**
	 * Returns a list of dependencies for the associated resource.
	 * 
	 * @return A collection of ResourceDependencies.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 */
	public Collection<ResourceDependency> getDependencies()
	{
		// Returns a copy, so callers can modify it without touching the stored dependencies.
		Collection<ResourceDependency> dependencies = new Vector<ResourceDependency>();
		dependencies.addAll(_dependencies.values());
		return dependencies;
	}
	
}
