package com.torvevia.cdz_ext.lifecycle;

import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

/**
 * Thread used to execute actions on registered resources.
 * 
 * The MonitoringThread is launched by the LifeCycleManager
 * <code>startMonitoring()</code> method. Once started, it periodically
 * runs the registered actions until it is stopped.
 * 
 * To stop the thread execution, the LifeCycleManager must call the 
 * <code>stopMonitoring()</code> method. Once this method is called,
 * no action can be executed anymore.
 *
 */
public class MonitoringThread extends Thread
{
	/**
	 * Only changed inside the class-synchronized makeThreadName, so thread names stay unique
	 * across restarts.
	 */
	private static int     _nextId       = 1;

	private LifeCycleManager          _manager      = null;
	private boolean                   _isRunning    = false;

	private static synchronized String makeThreadName()
	{
		return "Extension_MonitoringThread#" + _nextId++;
	}

	/**
	 * Creates a new MonitoringThread bound to the specified LifeCycleManager instance.
	 * @param threadGroup The ThreadGroup in which the thread is launched.
	 * @param manager A LifeCycleManager instance.
	 */
	public MonitoringThread(ThreadGroup threadGroup, LifeCycleManager manager)
	{
		super(threadGroup, makeThreadName());

		_manager = manager;
		// Set before start, so that a stop arriving before run begins is not undone.
		_isRunning = true;

		// A daemon thread does not keep the JVM alive.
		setDaemon(true);
	}
	

	public void run()
	{
		TraceLog.XS("Starting MonitoringThread");

		TraceLog.XS("LifeCycle config :");
		TraceLog.XS("- MonitoringThreadLoopDelayInMilliSecs = " + _manager.getConfig().getMonitoringThreadDelay());
		TraceLog.XS("- DefaultCleanupTimeoutInMilliSecs = " + _manager.getConfig().getCleanupTimeout());
		TraceLog.XS("- DefaultSwapTimeoutInMilliSecs = " + _manager.getConfig().getSwapTimeout());
		
		while(_isRunning)
		{
			try
			{
				synchronized (this)
				{
					// wait() needs this object's monitor. The delay is re-read on every loop.
					wait(_manager.getConfig().getMonitoringThreadDelay());
				}
				
				// Checked again so that a stop arriving during the wait does not run one more
				// pass.
				if (!_isRunning)
					break;
				
				Scope.Scoper scope = TraceLog.XS.scope("MonitoringThread : running actions...");

			    try
			    {
			    	_manager.runActions();
			    }
			    finally
			    {
			      scope.close();
			    }
			}
			catch (InterruptedException e)
			{
				// An interrupt after a stop is expected and silent. Otherwise it is logged and the
				// loop continues.
				if (_isRunning)
					TraceLog.Error(e, "MonitoringThread wait interrupted abnormally");
			}
			catch (Exception e)
			{
				// Any other failure is logged and the loop continues, so one failing pass does not
				// end monitoring.
				TraceLog.Error(e, "Error caught during monitoring");
			}
		}
	}

	/**
	 * Stops the execution of the MonitoringThread and wakes it up.
	 */
	public void stopMonitoring()
	{
		TraceLog.XS("Stopping MonitoringThread");
		// The flag is cleared before notify, so the woken thread sees it and exits.
		_isRunning = false;
		synchronized (this)
		{
			notify();
		}		
	}
}
