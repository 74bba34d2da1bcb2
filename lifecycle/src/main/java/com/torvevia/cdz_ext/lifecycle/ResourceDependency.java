package com.torvevia.cdz_ext.lifecycle;

/**
 * The ResourceDependency class.
 * 
 * Identifies a dependency of a monitored resource by its ID and type.
 *
 */
public class ResourceDependency
{
	private String _dependencyType = null;
	private String _dependencyId   = null;

	/**
	 * Creates a new resource dependency with a specified id and type.
	 * @param id The resource dependency ID.
	 * @param type The resource dependency type.
	 */
	public ResourceDependency(String id, String type)
	{
		// The ID is the key used by MonitoringResourceInfo. The pattern-based removal matches
		// against it.
		_dependencyId = id;
		_dependencyType = type;
	}

	public String getId()
	{
		return _dependencyId;
	}

	public String getType()
	{
		return _dependencyType;
	}
}
