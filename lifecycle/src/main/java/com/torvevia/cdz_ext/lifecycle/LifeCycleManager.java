package com.torvevia.cdz_ext.lifecycle;

import com.torvevia.cdz_ext.lifecycle.admin.LifeCycleAdminInfo;
import com.sap.tracelog.TraceLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * This class is the heart of the lifecycle management service.
 * 
 * LifeCycleManager is a singleton class and its instance is retrived 
 * by the <code>getInstance()</code> method.
 * 
 * Once an instance of the LifeCycleManager class is created, the 
 * <code>startMonitoring()</code> method must be called to start 
 * the MonitoringThread.
 * 
 * The LifeCycleManager class registers the supported actions and maintains a list
 * of resources, registered with the 
 * <code>registerResourceContext()</code>
 * method to be monitored during the MonitoringThread execution.
 * <br/><br/>
 * A <i>resource context</i> is registered by client code when it calls the 
 * <code>registerResourceContext()</code> method, and is removed when calling 
 * the <code>unregisterResourceContext()</code> method. When the resource
 * is registered, it is retrieved everytime the MonitoringThread is run,
 * and all the registered actions are executed for this monitored resource 
 * context.
 *
 */
public class LifeCycleManager
{
	/**
	 * Created eagerly when the class loads, so the constructor's trace line runs at that point.
	 */
	private static LifeCycleManager _instance     = new LifeCycleManager();
	/**
	 * Only incremented from startMonitoring, which holds the singleton's lock. Each start
	 * therefore gets a distinct group name, such as #1 and then #2 after a restart.
	 */
	private static int              _nextId       = 1;
	
	/**
	 * This default is used until startMonitoring receives a non-null config. It is replaced only
	 * while monitoring is stopped.
	 */
	private LifeCycleConfig         _config       = new LifeCycleConfig();
	
	private boolean                 _isStarted    = false;
	private MonitoringThread        _monitor      = null;
	/**
	 * Actions are run on each resource in this list's order. The list is filled from ActionTypes
	 * on start.
	 */
	private Collection<IMonitoringAction>        _actions      = new Vector<IMonitoringAction>();
	/**
	 * Maps a context to its resources, and each resource to its info. Context keys use
	 * ResourceContext equality, so a new object with the same client and session IDs finds the
	 * same entry. Resource keys use the resource's own equals, which is identity unless
	 * overridden.
	 */
	private Map<ResourceContext, Map<IMonitoredResource, MonitoringResourceInfo>> _resourceContexts = new HashMap<ResourceContext, Map<IMonitoredResource, MonitoringResourceInfo>>();

	private ThreadGroup             _threadGroup   = null;
	
	/**
	 * Returns the single instance of the LifeCycleManager class created.
	 * 
	 * @return An instance of LifeCycleManager.
	 */
	public static LifeCycleManager getInstance()
	{
		return _instance;
	}

	private static String makeThreadGroupName()
	{
		return "Extension_MonitoringThreadGroup#" + _nextId++;
	}

	private LifeCycleManager()
	{
		TraceLog.XS("LifeCycleManager : creating a LifeCycleManager instance : " + toString());
	}	
	

	/**
	 * Returns the configuration object of the LifeCycleManager.
	 * 
	 * @return A LifeCycleConfig object containing the configuration used the last time the <code>startMonitoring()</code> has been called.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#startMonitoring(LifeCycleConfig)
	 */
	public LifeCycleConfig getConfig()
	{
		return _config;
	}

	
	/**
	 * Starts the monitoring service with the current configuration parameters.
	 * 
	 * Client code must call this method in order to start the 
	 * MonitoringThread. If the monitoring service is already started, 
	 * this method has no effect.
	 * 
	 * @exception Exception Thrown if some errors prohibit the thread from starting.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#stopMonitoring()
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#startMonitoring(LifeCycleConfig)
	 */
	public void startMonitoring() throws Exception
	{
		startMonitoring(null);
	}

	
	/**
	 * Starts the monitoring service with specific parameters.
	 * 
	 * LifeCycleManager will use the configuration parameters retrieved by the
	 * caller, but will not change those parameters during its execution. In order
	 * for the parameters to take effect, the <code>stopMonitoring()</code>
	 * must first be called.
	 * 
	 * Client code must call this method in order to start the 
	 * MonitoringThread. If the monitoring service is already started, 
	 * this method has no effect.
	 * 
	 * @param config A LifeCycleConfig object, or null to keep the current configuration.
	 * @exception Exception Thrown if some errors prohibit the thread from starting.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#stopMonitoring()
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#startMonitoring()
	 */
	public synchronized void startMonitoring(LifeCycleConfig config) throws Exception
	{
		// While running, a second call is ignored, including any config passed with it.
		if (_isStarted) return;

		if (config != null)
			_config = config;
			
		// When disabled, no thread starts and _isStarted stays false. A later call with an enabled
		// config can therefore still start.
		if (!_config.isEnabled()) return;

		// A daemon thread group is destroyed automatically once its last thread ends.
		_threadGroup = new ThreadGroup(makeThreadGroupName());
		_threadGroup.setDaemon(true);
		
		_monitor = new MonitoringThread(_threadGroup, this);

		//register base actions;
		registerActions();
		
		_monitor.start();
		
		// Set only after start succeeds. If creating or starting the thread throws, the manager
		// stays stopped.
		_isStarted = true;
	}

	/**
	 * Stops the execution of the MonitoringThread.
	 * 
	 * From now on, no action is run until the next <code>startMonitoring()</code>
	 * call.
	 * 
	 * @exception Exception Thrown if some errors prohibit the thread from stopping.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#startMonitoring()
	 */
	public synchronized void stopMonitoring() throws Exception
	{
		if (!_isStarted) return;

		if (!_config.isEnabled()) return;

		// runActions holds this same lock, so stopping waits for any running pass to finish. The
		// thread then leaves its loop. It is not joined.
		_monitor.stopMonitoring();
		
		// Clearing these lets the next start build a fresh thread and group.
		_monitor = null;
		_threadGroup = null;
		
		_isStarted = false;
	}


	/**
	 * Adds a new dependency in the specified resource context.
	 * 
	 * If the resource is not registered with the specified context,
	 * this method has no effect.
	 * 
	 * @param resource A valid monitored resource instance.
	 * @param ctxt     A valid resource context.
	 * @param dependency A valid ResourceDependency object.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext, java.util.regex.Pattern)
	 */
	public synchronized void addResourceDependency(IMonitoredResource resource, ResourceContext ctxt, ResourceDependency dependency)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : adding resource dependency " + dependency.getId() + " in LifeCycleManager resource " + resource.getResourceName() + " with context " + ctxt);
		TraceLog.XS("LifeCycleManager : resource contexts map size : " + _resourceContexts.size());
		
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		MonitoringResourceInfo resourceInfo = contextResources.get(resource);
		// Dependencies can only be attached to a resource already registered with this context.
		// Otherwise only a warning is logged.
		if (resourceInfo == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		TraceLog.XS("LifeCycleManager : MonitoringResourceInfo found. adding dependency");
		
		// A dependency with an existing ID replaces the old one.
		resourceInfo.addDependency(dependency);

		TraceLog.XS("LifeCycleManager : dependency added");
	}

	/**
	 * Removes all resource dependencies in the specified resource context.
	 * 
	 * If the resource is not registered with the specified context,
	 * this method has no effect.
	 * 
	 * @param resource A valid monitored resource instance.
	 * @param ctxt     A valid resource context.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#addResourceDependency(IMonitoredResource, ResourceContext, ResourceDependency)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext, java.util.regex.Pattern)
	 */
	public synchronized void removeResourceDependencies(IMonitoredResource resource, ResourceContext ctxt)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : removing resource dependencies in LifeCycleManager resource " + resource.getResourceName() + " with context " + ctxt);
		TraceLog.XS("LifeCycleManager : resource contexts map size : " + _resourceContexts.size());
		
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		MonitoringResourceInfo resourceInfo = contextResources.get(resource);
		if (resourceInfo == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		TraceLog.XS("LifeCycleManager : MonitoringResourceInfo found. removing dependency");
		
		resourceInfo.removeDependencies();

		TraceLog.XS("LifeCycleManager : dependency removed");
	}

	/**
	 * Removes a subset of resource dependencies in the specified resource context matching
	 * the specified pattern.
	 * 
	 * If the resource is not registered with the specified context,
	 * this method has no effect.
	 * 
	 * @param resource A valid monitored resource instance.
	 * @param ctxt     A valid resource context.
	 * @param pattern  A <code>java.util.regex.Pattern</code> instance representing a regular expression.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#addResourceDependency(IMonitoredResource, ResourceContext, ResourceDependency)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#removeResourceDependencies(IMonitoredResource, ResourceContext)
	 */
	public synchronized void removeResourceDependencies(IMonitoredResource resource, ResourceContext ctxt, Pattern pattern)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : removing resource dependencies in LifeCycleManager resource " + resource.getResourceName() + " with context " + ctxt);
		TraceLog.XS("LifeCycleManager : resource contexts map size : " + _resourceContexts.size());
		
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		MonitoringResourceInfo resourceInfo = contextResources.get(resource);
		if (resourceInfo == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		TraceLog.XS("LifeCycleManager : MonitoringResourceInfo found. adding dependency");
		
		// The pattern must match the whole dependency ID, not just part of it.
		resourceInfo.removeDependencies(pattern);

		TraceLog.XS("LifeCycleManager : dependency removed");	
	}

	/**
	 * Removes a particular resource dependency in the specified resource context.
	 * 
	 * If the resource is not registered with the specified context,
	 * this method has no effect.
	 * 
	 * @param resource A valid monitored resource instance.
	 * @param ctxt     A valid resource context.
	 * @param dependency The ID of the resource dependency to be removed.
	 * @see com.torvevia.cdz_ext.lifecycle.ResourceDependency
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#addResourceDependency(IMonitoredResource, ResourceContext, ResourceDependency)
	 */
	public synchronized void removeResourceDependency(IMonitoredResource resource, ResourceContext ctxt, String dependency)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : removing resource dependency " + dependency + " in LifeCycleManager resource " + resource.getResourceName() + " with context " + ctxt);
		TraceLog.XS("LifeCycleManager : resource contexts map size : " + _resourceContexts.size());
		
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		MonitoringResourceInfo resourceInfo = contextResources.get(resource);
		if (resourceInfo == null)
		{
			TraceLog.Warning("LifeCycleManager : resource context not found");
			return;
		}

		TraceLog.XS("LifeCycleManager : MonitoringResourceInfo found. adding dependency");
		
		// An unknown dependency ID is ignored.
		resourceInfo.removeDependency(dependency);

		TraceLog.XS("LifeCycleManager : dependency removed");		
	}

	/**
	 * Returns an object representing the current state of all registered resources.
	 * 
	 * @return A LifeCycleAdminInfo object representing the current dependencies.
	 */
	public synchronized LifeCycleAdminInfo getLifeCycleAdminInfo()
	{
		// When disabled, an empty info object is returned, never null.
		if (!_config.isEnabled()) return new LifeCycleAdminInfo();
		
		TraceLog.XS("LifeCycleManager : getLifeCycleAdminInfo");
		TraceLog.XS("LifeCycleManager : resource contexts map size : " + _resourceContexts.size());
		
		LifeCycleAdminInfo info = new LifeCycleAdminInfo();
		
		Iterator<Map<IMonitoredResource, MonitoringResourceInfo>> ctxtVals = _resourceContexts.values().iterator();
		
		while (ctxtVals.hasNext())
		{
			Map<IMonitoredResource, MonitoringResourceInfo> resources = ctxtVals.next();
			Iterator<MonitoringResourceInfo> resourcesIter = resources.values().iterator();
			while (resourcesIter.hasNext())
			{
				MonitoringResourceInfo resourceInfo = resourcesIter.next();
				// The info is built while holding the lock, so it reflects a single consistent
				// state.
				info.addResourceAdminInfo(resourceInfo);
			}
		}
		
		return info;
	}
	
	/**
	 * Registers a resource with the specified resource context as a new monitored resource.
	 * 
	 * If the resource with the same context is already registered, the resource time
	 * stamp is updated with the current time.
	 * 
	 * @param resource  A valid monitored resource instance.
	 * @param ctxt      A valid resource context.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#unregisterResourceContext(IMonitoredResource, ResourceContext)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#notifyResourceContext(ResourceContext)
	 */
	public synchronized void registerResourceContext(IMonitoredResource resource, ResourceContext ctxt)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : Registering resource " + resource.getResourceName() + " with context " + ctxt);

		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
		{
			contextResources = new HashMap<IMonitoredResource, MonitoringResourceInfo>();
			_resourceContexts.put(ctxt, contextResources);
		}

		MonitoringResourceInfo resourceInfo = contextResources.get(resource);
		// Re-registering only refreshes the timestamp. Existing dependencies are kept.
		if (resourceInfo != null)
		{
			//update the timestamp with current time;
			resourceInfo.setTimeStamp(System.currentTimeMillis());
		}
		else
		{
			resourceInfo = new MonitoringResourceInfo(resource, ctxt);
			resourceInfo.setTimeStamp(System.currentTimeMillis());
			contextResources.put(resource, resourceInfo);
		}
	}
	
	/**
	 * Unregisters a resource with the specified resource context.
	 * 
	 * If the resource is not found it has no effect.
	 * 
	 * @param resource  A valid monitored resource instance.
	 * @param ctxt      A valid resource context.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#registerResourceContext(IMonitoredResource, ResourceContext)
	 */	
	public synchronized void unregisterResourceContext(IMonitoredResource resource, ResourceContext ctxt)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : unregistering resource " + resource.getResourceName() + " with context " + ctxt);

		if (resource == null || ctxt == null) return;
			
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
			return;

		// The resource's info is dropped together with its dependencies.
		contextResources.remove(resource);
		
		// The context entry is removed with its last resource, so empty maps do not accumulate.
		if (contextResources.size() == 0)
			_resourceContexts.remove(ctxt);
	}
	
	/**
	 * Notify the LifeCycleManager that the specified resource context is used.
	 * 
	 * All resources registered with the specified resource context will have their timestamp
	 * automatically updated to the current time.
	 * 
	 * @param ctxt The resource context.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#registerResourceContext(IMonitoredResource, ResourceContext)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#notifyResourceContexts(Collection)
	 */
	public synchronized void notifyResourceContext(ResourceContext ctxt)
	{
		unsafeNotifyResourceContext(ctxt);
	}
			
	/**
	 * Notify the LifeCycleManager that any of the specified resource contexts is used.
	 * 
	 * All resources registered with the specified resource context will have their timestamp
	 * automatically updated to the current time.
	 * 
	 * @param ctxts A collection of resource contexts.
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#registerResourceContext(IMonitoredResource, ResourceContext)
	 * @see com.torvevia.cdz_ext.lifecycle.LifeCycleManager#notifyResourceContext(ResourceContext)
	 */
	public synchronized void notifyResourceContexts(Collection<ResourceContext> ctxts)
	{
		// The whole batch is stamped under one lock, so no pass can run between two contexts. Null
		// elements are skipped.
		Iterator<ResourceContext> iter = ctxts.iterator();
		while (iter.hasNext())
		{
			unsafeNotifyResourceContext(iter.next());		
		}
	}
	
	/**
	 * Does not lock by itself. Callers must already hold the manager's lock.
	 */
	private void unsafeNotifyResourceContext(ResourceContext ctxt)
	{
		if (!_config.isEnabled()) return;

		TraceLog.XS("LifeCycleManager : Notifying resource context " + ctxt);
		
		if (ctxt == null) return;
		
		Map<IMonitoredResource, MonitoringResourceInfo> contextResources = _resourceContexts.get(ctxt);

		if (contextResources == null)
			return;

		// All resources of the context get the same timestamp.
		long now = System.currentTimeMillis();
		
		Iterator<MonitoringResourceInfo> iter = contextResources.values().iterator();
		while (iter.hasNext())
		{
			MonitoringResourceInfo info = iter.next();
			info.setTimeStamp(now);
		}		
	}
	
	

	private void registerActions()
	{
		_actions.clear();
		_actions.addAll(ActionTypes.getSupportedActions());
	}

	/**
	 * Called by MonitoringThread once per delay. The lock is held for the whole pass, including
	 * resource callbacks, so a slow onCleanup or onSwapResource blocks every register and notify
	 * call until it returns.
	 */
	synchronized void runActions() throws Exception
	{
		if (!_config.isEnabled()) return;
		
		//run all actions on every registered resource; resources for which an action returns true are unregistered.
		
		Iterator<Map<IMonitoredResource, MonitoringResourceInfo>> contextResources = _resourceContexts.values().iterator();
		
		// Removals are deferred because removing from the maps while iterating their values would
		// throw ConcurrentModificationException.
		Collection<MonitoringResourceInfo> toBeRemoved = new Vector<MonitoringResourceInfo>();
		while (contextResources.hasNext())
		{
			Map<IMonitoredResource, MonitoringResourceInfo> resources = contextResources.next();
			Iterator<MonitoringResourceInfo> resourceInfos = resources.values().iterator();
			while (resourceInfos.hasNext())
			{
				MonitoringResourceInfo resourceInfo = resourceInfos.next();
				
				// An exception from any action ends the pass here, including pending removals. The
				// thread logs it and tries again after the next delay.
				if (runActions(resourceInfo))
					toBeRemoved.add(resourceInfo);
			}
		}
		
		Iterator<MonitoringResourceInfo> iter = toBeRemoved.iterator();
		
		while (iter.hasNext())
		{
			MonitoringResourceInfo info = iter.next();
			// This re-enters a synchronized method on the same lock, which Java allows from the
			// same thread.
			unregisterResourceContext(info.getResource(), info.getContext());
		}
	}
	
	/**
	 * Every action runs even after one returns true. A resource supporting both actions can
	 * therefore be swapped right after being cleaned in the same pass.
	 */
	private boolean runActions(MonitoringResourceInfo resourceInfo) throws Exception
	{		
		boolean isCleaned = false;
		Iterator<IMonitoringAction> iter = _actions.iterator();
		while (iter.hasNext())
		{
			IMonitoringAction action = iter.next();

			if (action.runAction(resourceInfo))
				isCleaned = true;
		}

		return isCleaned;
	}
}
