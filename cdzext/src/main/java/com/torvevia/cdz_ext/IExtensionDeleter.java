/*
 * Callback contract for removing a previously created extension instance.
 */
package com.torvevia.cdz_ext;

public abstract interface IExtensionDeleter
{
  public abstract void removeExtension(IExtension extension);
}
