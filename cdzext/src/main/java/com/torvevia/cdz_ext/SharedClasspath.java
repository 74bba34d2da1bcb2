/*
 * Classpath string shared by several ExtensionProperties. The first of them to need a loader
 * builds it from the string and stores it here, so later ones reuse it.
 */
package com.torvevia.cdz_ext;

public class SharedClasspath
{
  private String _classPath = null;
  private ClassLoader _classLoader = null;
  
  public SharedClasspath(String classPath)
  {
    this._classPath = classPath;
  }
  
  public void setClasspath(String classPath)
  {
    this._classPath = classPath;
  }
  
  public String getClasspath()
  {
    return this._classPath;
  }
  
  public ClassLoader getClassLoader()
  {
    return this._classLoader;
  }
  
  public void setClassLoader(ClassLoader classLoader)
  {
    this._classLoader = classLoader;
  }
}
