/*
 * Process-wide counters of open sessions and extensions. Each Created call raises a counter and
 * the matching Closed call lowers it. getInstance creates the singleton lazily under the class
 * lock, and every counter method synchronizes on that one instance. Decrements are not floored at
 * zero.
 */
package com.torvevia.cdz_ext.pjs;

public class ExtensionFactoryMetricsManager
{
  private static ExtensionFactoryMetricsManager singleton;
  private int sessionCount = 0;
  private int extensionCount = 0;
  
  public static synchronized ExtensionFactoryMetricsManager getInstance()
  {
    if (singleton == null) {
      singleton = new ExtensionFactoryMetricsManager();
    }
    return singleton;
  }
  
  private ExtensionFactoryMetricsManager() {}
  
  public synchronized int getSessionCount()
  {
    return this.sessionCount;
  }
  
  public synchronized void sessionCreated()
  {
    this.sessionCount += 1;
  }
  
  public synchronized void sessionClosed()
  {
    this.sessionCount -= 1;
  }
  
  public synchronized int getExtensionCount()
  {
    return this.extensionCount;
  }
  
  public synchronized void extensionCreated()
  {
    this.extensionCount += 1;
  }
  
  public synchronized void extensionClosed()
  {
    this.extensionCount -= 1;
  }
}
