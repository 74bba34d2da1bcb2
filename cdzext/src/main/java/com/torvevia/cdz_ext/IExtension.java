/*
 * Common type for extension objects, giving access to their descriptor.
 */
package com.torvevia.cdz_ext;

public abstract interface IExtension
{
  public abstract ExtensionProperties getExtensionProperties();
}
