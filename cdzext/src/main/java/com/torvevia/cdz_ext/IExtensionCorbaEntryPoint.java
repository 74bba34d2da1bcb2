/*
 * Extension entry point that wraps a POJO extension set through setExtensionPojo.
 */
package com.torvevia.cdz_ext;

public abstract interface IExtensionCorbaEntryPoint
  extends IExtension
{
  public abstract void setExtensionPojo(AbstractExtension extensionPojo);
  
  public abstract AbstractExtension getExtensionPojo();
}
