/*
 * Creates extensions by name and version, and reports which extensions it supports and its
 * configuration properties.
 */
package com.torvevia.cdz_ext;

import java.util.Collection;
import java.util.HashMap;

public abstract interface IExtensionFactory
{
  public abstract IExtension createExtension(String name, String version)
    throws ExtensionManagementException;
  
  public abstract Collection getSupportedExtensions();
  
  public abstract HashMap getConfigurationProperties();
}
