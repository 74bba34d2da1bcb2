/*
 * Read-only view of the metrics singleton; it holds no state, so every instance reports the same
 * counts.
 */
package com.torvevia.cdz_ext.pjs;

public class ExtensionFactoryMetrics
{
  public int getSessionCount()
  {
    return ExtensionFactoryMetricsManager.getInstance().getSessionCount();
  }
  
  public int getExtensionCount()
  {
    return ExtensionFactoryMetricsManager.getInstance().getExtensionCount();
  }
}
