package com.torvevia.cdz_ext.lifecycle;

/**
 * LifeCycle configuration class.
 * 
 * The LifeCycleManager will read this configuration object at start time.
 * It uses those values to set its internal variable used during monitoring process.
 */
public class LifeCycleConfig
{
	/**
	 * 5 * 60 * 1000 = 300000 ms. The thread reads this again before every wait, so changing it on
	 * the live object affects the next wait. With 0, the thread waits until it is notified, so no
	 * pass runs until stop. A negative value makes wait throw on every loop.
	 */
	private int     _monitoringThreadDelay = 5 * 60 * 1000; //default is 5 minutes
	/**
	 * 20 * 60 * 1000 = 1200000 ms. Used only when a resource's own cleanup timeout is zero or
	 * less. It is read on every pass.
	 */
	private long    _cleanupTimeout        = 20 * 60 * 1000; //default is 20 minutes
	/**
	 * 10 * 60 * 1000 = 600000 ms. Used only when a resource's own swap timeout is zero or less.
	 */
	private long    _swapTimeout           = 10 * 60 * 1000; //default is 10 minutes

	/**
	 * The manager checks this on each call, not only at start. Clearing it on the live object
	 * makes registration, notification and every pass return early.
	 */
	private boolean _isEnabled               = true; //default is true
	private boolean _isProfilingEnabled      = true; //default is true
	private boolean _isActivityMonitoringEnabled = true; //default is true

	/**
	 * Creates a new instance of LifeCycleConfig.
	 */
	public LifeCycleConfig()
	{
	}
	
	/**
	 * If set to false, this will disable the lifecycle monitoring for this server.
	 * 
	 * @param val True to enable, false to disable.
	 */
	public void setEnabled(boolean val)
	{
		_isEnabled = val;
	}
	
	/**
	 * Indicates if lifecycle monitoring is enabled or not for this server.
	 * 
	 * @return true if monitoring is enabled, otherwise returns false.
	 */
	public boolean isEnabled()
	{
		return _isEnabled;
	}

	/**
	 * Sets the time in millisecs between two wakups of the 
	 * Monitoring thread.
	 * 
	 * @param threadDelay The millisecs delay between two executions of monitoring actions.
	 */
	public void setMonitoringThreadDelay(int threadDelay)
	{
		_monitoringThreadDelay = threadDelay;
	}

	/**
	 * Returns the time in millisecs between two wakups of the 
	 * Monitoring thread.
	 * 
	 * @return The millisecs delay between two executions of monitoring actions.
	 */
	public int getMonitoringThreadDelay()
	{
		return _monitoringThreadDelay;
	}
	
	/**
	 * Sets the cleanup timeout in millisecs to apply to resources that
	 * have not defined their own timeout.
	 * 
	 * @param cleanupTimeout The time in millisecs before timing out.
	 */
	public void setCleanupTimeout(long cleanupTimeout)
	{
		_cleanupTimeout = cleanupTimeout;
	}

	/**
	 * Returns the cleanup timeout in millisecs applied to resources that
	 * have not defined their own cleanup timeout.
	 * 
	 * @return the time in millisecs before timing out.
	 */
	public long getCleanupTimeout()
	{
		return _cleanupTimeout;
	}

	/**
	 * Sets the swap timeout in millisecs to apply to resources that
	 * have not defined their own swap timeout.
	 * 
	 * @param swapTimeout The time in millisecs before the resource is swapped.
	 */
	public void setSwapTimeout(long swapTimeout)
	{
		_swapTimeout = swapTimeout;
	}

	/**
	 * Returns the swap timeout in millisecs applied to resources that
	 * have not defined their own swap timeout.
	 * 
	 * @return the time in millisecs before the resource is swapped.
	 */
	public long getSwapTimeout()
	{
		return _swapTimeout;
	}

	/**
	 * If set to false, this will disable the time tracks profiler.
	 * 
	 * @param val True to enable, false to disable.
	 */	
	public void setProfilingEnabled(boolean val)
	{
		_isProfilingEnabled = val;	
	}

	/**
	 * Indicates if time tracks profiling is enabled or not for this server.
	 * 
	 * @return true if profiling is enabled, otherwise returns false.
	 */
	public boolean isProfilingEnabled()
	{
		return _isProfilingEnabled;
	}

	/**
	 * If set to false, this will disable the activity trackers.
	 * 
	 * @param val True to enable, false to disable.
	 */	
	public void setActivityMonitoringEnabled(boolean val)
	{
		_isActivityMonitoringEnabled = val;		
	}

	/**
	 * Indicates if activity trackers are enabled or not for this server.
	 * 
	 * @return true if activity trackers are enabled, otherwise returns false.
	 */
	public boolean isActivityMonitoringEnabled()
	{
		return _isActivityMonitoringEnabled;
	}
	
}
