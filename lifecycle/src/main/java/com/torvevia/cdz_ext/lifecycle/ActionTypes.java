package com.torvevia.cdz_ext.lifecycle;

import java.util.Collection;
import java.util.Vector;

/**
 * Defines all available action types.
 * 
 */
public class ActionTypes
{
	/** 
	 * Resource cleanup action.
	 */
	public static final int CLEANUP_ACTION = 1;
	
	/** 
	 * Resource swap action.
	 */
	public static final int SWAP_ACTION    = 2;
	
	/**
	 * List of actions supported by monitored resources.
	 */
	private static Collection<IMonitoringAction> _actions = null;
	
	/**
	 * Insertion order is the order LifeCycleManager runs the actions on each resource, so cleanup
	 * always runs before swap.
	 */
	static
	{
		_actions = new Vector<IMonitoringAction>();
		_actions.add(new CleanupMonitoringAction());
		_actions.add(new SwapMonitoringAction());
	}

	/**
	 * Returns the list of supported actions.
	 * 
	 * @return A collection of <code>IMonitoringAction</code> objects.
	 */
	public static Collection<IMonitoringAction> getSupportedActions()
	{
		// The shared collection itself is returned, not a copy. LifeCycleManager replaces the
		// content of its own list with these entries on each start.
		return _actions;
	}
	
	/**
	 * No constructor allowed.
	 */
	private ActionTypes() {}
	
}
