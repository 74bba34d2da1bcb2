/*
 * Describes one extension by name, version and entry-point class names, builds the ClassLoader its
 * classes come from, and creates the extension through that loader. The expected order is to set
 * the properties and either a classpath or a SharedClasspath, call initClassLoader, then call
 * initExtension or newInstance. Classpath strings are split on semicolons, and the $(CLASSES_DIR)
 * and $(COMMON_CLASSES_DIR) tags in each entry are replaced from system properties before the
 * entry becomes a URL. A SharedClasspath lets several descriptors reuse one loader, while a plain
 * classpath gets a new URLClassLoader on each call.
 */
package com.torvevia.cdz_ext;

import com.sap.tracelog.TraceLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExtensionProperties
{
  /**
   * Tags searched for in classpath entries; the two _ENV constants name the system properties
   * whose values replace them.
   */
  private static final String CLASSES_DIR_TAG = "$(CLASSES_DIR)";
  private static final String COMMON_CLASSES_DIR_TAG = "$(COMMON_CLASSES_DIR)";
  private static final String CLASSES_DIR_ENV = "bo_cluster.classes_dir";
  private static final String COMMON_CLASSES_DIR_ENV = "bo_cluster.common_classes_dir";
  /**
   * Name and version default to empty strings, so isCompatible can call equals on them directly;
   * _classPath defaults to null, which getClassLoader treats like an empty path.
   */
  private String _name = "";
  private String _version = "";
  private String _corbaEntryPointClassName = "";
  private String _pojoEntryPointClassName = "";
  private IExtension _extension = null;
  /**
   * Set by initClassLoader. newInstance uses it to load the entry-point classes and also makes it
   * the thread context loader while they are built.
   */
  private ClassLoader _classLoader = null;
  private SharedClasspath _sharedClasspath = null;
  private String _classPath = null;
  
  public String getName()
  {
    return _name;
  }
  
  public void setName(String name)
  {
    _name = name;
  }
  
  public String getVersion()
  {
    return _version;
  }
  
  public void setVersion(String version)
  {
    _version = version;
  }
  
  public String getClassPath()
  {
    return _classPath;
  }
  
  public void setClassPath(String classPath)
  {
    _classPath = classPath;
  }
  
  public void setSharedClasspath(SharedClasspath sharedClasspath)
  {
    _sharedClasspath = sharedClasspath;
  }
  
  public String getCorbaEntryPointClassName()
  {
    return _corbaEntryPointClassName;
  }
  
  public void setCorbaEntryPointClassName(String entryPointClassName)
  {
    _corbaEntryPointClassName = entryPointClassName;
  }
  
  public String getPojoEntryPointClassName()
  {
    return _pojoEntryPointClassName;
  }
  
  public void setPojoEntryPointClassName(String entryPointClassName)
  {
    _pojoEntryPointClassName = entryPointClassName;
  }
  
  /**
   * Call before initExtension or newInstance, because they load classes only through the loader
   * stored here.
   */
  public void initClassLoader(ClassLoader parentClassLoader)
  {
    _classLoader = getClassLoader(parentClassLoader);
  }
  
  /**
   * Both values must match exactly, including case; a null argument gives false.
   */
  public boolean isCompatible(String name, String version)
  {
    return (_name.equals(name)) && (_version.equals(version));
  }
  
  /**
   * A null parent falls back to the thread context loader, and then to this class's own loader.
   * With neither a classpath nor a SharedClasspath, the parent is returned as is; otherwise the
   * SharedClasspath takes precedence over _classPath.
   */
  public ClassLoader getClassLoader(ClassLoader parent)
  {
    TraceLog.M("retrieving the ClassLoader associated to the extension '" + getName() + "' version " + getVersion());
    if (parent == null)
    {
      parent = Thread.currentThread().getContextClassLoader();
      if (parent == null) {
        parent = getClass().getClassLoader();
      }
    }
    if (((_classPath == null) || (_classPath.length() == 0)) && (this._sharedClasspath == null))
    {
      TraceLog.M("no specific classpath for this extension : ClassLoader is the parent one");
      return parent;
    }
    TraceLog.M("check if a shared class loader must be used for the extension " + _name);
    // The shared loader is built on the first request and cached in the SharedClasspath, so later
    // descriptors holding the same object reuse it; _classPath is ignored on this branch.
    if (this._sharedClasspath != null)
    {
      TraceLog.M("check if a shared class loader exists");
      ClassLoader scl = this._sharedClasspath.getClassLoader();
      if (scl != null)
      {
        TraceLog.M("a shared class loader has already been created. Use it");
        return scl;
      }
      // An empty shared path falls back to the parent even when _classPath is set.
      if ((_sharedClasspath.getClasspath() == null) || (_sharedClasspath.getClasspath().length() == 0))
      {
        TraceLog.Warning("empty shared class path");
        TraceLog.M("no specific classpath for this extension : ClassLoader is the parent one");
        return parent;
      }
      TraceLog.M("create the shared ClassLoader");
      scl = getClassLoader(this._sharedClasspath.getClasspath(), parent);
      this._sharedClasspath.setClassLoader(scl);
      return scl;
    }
    // Nothing is cached on this path, so each call builds a new URLClassLoader holding its own
    // copies of the classes.
    TraceLog.M("creating a dedicated ClassLoader to handle the following classpath : '" + _classPath + "'");
    ClassLoader cl = getClassLoader(_classPath, parent);
    return cl;
  }
  
  /**
   * Splits on ';' on every platform, and empty segments such as ';;' produce no token. Each entry
   * is resolved and kept only if it exists on disk. For "$(CLASSES_DIR)a.jar;missing.jar" with the
   * property set to /opt/cls, only /opt/cls/a.jar is added when missing.jar is absent. If no entry
   * is usable, the loader has no URLs and delegates everything to parent.
   */
  public static ClassLoader getClassLoader(String classPath, ClassLoader parent)
  {
    TraceLog.M("creating a class loader with classpath " + classPath);
    StringTokenizer st = new StringTokenizer(classPath, ";");
    Collection c = new Vector();
    while (st.hasMoreTokens())
    {
      String strPathElem = st.nextToken();
      TraceLog.M("resolving the classpath entry '" + strPathElem + "'");
      String resolvedPathElem = resolvePath(strPathElem);
      TraceLog.M("resolved classpath entry : '" + resolvedPathElem + "'");
      // A failure on one entry is logged and skipped, so the remaining entries are still added.
      try
      {
        File fileElem = new File(resolvedPathElem);
        if (fileElem.exists()) {
          c.add(fileElem.toURL());
        } else {
          TraceLog.Warning("entry '" + resolvedPathElem + "' doesn't exist !! Skipping the entry...");
        }
      }
      catch (Throwable t)
      {
        TraceLog.Error(t, "unable to build the URL from the classpath entry. Skipping the entry...");
      }
    }
    TraceLog.M("creating the ClassLoader object, with the URL list built from the resolved classpath entry");
    ClassLoader cl = new URLClassLoader((URL[])c.toArray(new URL[0]), parent);
    TraceLog.M("ClassLoader created");
    return cl;
  }
  
  /**
   * Replaces every $(CLASSES_DIR) tag first and every $(COMMON_CLASSES_DIR) tag second, using the
   * matching system property with a File.separator appended if it has no trailing slash. For
   * example, with bo_cluster.classes_dir=/opt/cls on Unix, "$(CLASSES_DIR)lib/x.jar" becomes
   * "/opt/cls/lib/x.jar". A path without tags is returned unchanged.
   */
  public static String resolvePath(String path)
  {
    String head = "";
    int iPos = path.indexOf(CLASSES_DIR_TAG);
    if (iPos != -1)
    {
      String classesDir = System.getProperties().getProperty(CLASSES_DIR_ENV);
      if ((classesDir == null) || (classesDir.length() <= 0))
      {
        TraceLog.Error("The system property %s has not been set, some jars will not be resolved", new Object[] { CLASSES_DIR_ENV });
      }
      else if ((!classesDir.endsWith("\\")) && (!classesDir.endsWith("/"))) {
        classesDir = classesDir + File.separator;
      }
      // Each pass searches the rewritten path from the start and replaces the first tag still
      // left.
      for (; iPos != -1; iPos = path.indexOf(CLASSES_DIR_TAG))
      {
        head = path.substring(0, iPos);
        String tail = "";
        if (iPos + CLASSES_DIR_TAG.length() < path.length()) {
          tail = path.substring(iPos + CLASSES_DIR_TAG.length());
        }
        path = head + classesDir + tail;
      }
    }
    iPos = path.indexOf(COMMON_CLASSES_DIR_TAG);
    if (iPos != -1)
    {
      String commonClassesDir = System.getProperties().getProperty(COMMON_CLASSES_DIR_ENV);
      if ((commonClassesDir == null) || (commonClassesDir.length() <= 0))
      {
        TraceLog.Error("The system property %s has not been set, some jars will not be resolved", new Object[] { COMMON_CLASSES_DIR_ENV });
      }
      else if ((!commonClassesDir.endsWith("\\")) && (!commonClassesDir.endsWith("/"))) {
        commonClassesDir = commonClassesDir + File.separator;
      }
      for (; iPos != -1; iPos = path.indexOf(COMMON_CLASSES_DIR_TAG))
      {
        head = path.substring(0, iPos);
        String tail = "";
        if (iPos + COMMON_CLASSES_DIR_TAG.length() < path.length()) {
          tail = path.substring(iPos + COMMON_CLASSES_DIR_TAG.length());
        }
        path = head + commonClassesDir + tail;
      }
    }
    return path;
  }
  
  /**
   * Stores the result for getExtension. A load or construction failure stores null, while an
   * invalid type throws.
   */
  public void initExtension(int entryPointType)
    throws Exception
  {
    _extension = newInstance(entryPointType);
  }
  
  // entry point type: 1 = CORBA entry point, 2 = POJO entry point
  public IExtension newInstance(int entryPointType)
    throws Exception
  {
    // While the entry-point classes are loaded and constructed, the context loader is switched to
    // the extension's loader. The finally block restores the caller's loader, even after an early
    // return or an exception.
    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(_classLoader);
    try
    {
      TraceLog.M("creating the new IExtension instance...");
      
      IExtension instance = null;
      
      IExtension extensionPojo = null;
      switch (entryPointType)
      {
      // Creates the CORBA entry point, then calls this method again to build a POJO instance and
      // binds it to the entry point. The nested call saves and restores the context loader in the
      // same way.
      case ExtensionEntryPointType.CORBA_ENTRY_POINT: 
      {
        TraceLog.M("loading the CORBA entry point class : " + _corbaEntryPointClassName);
        Class cl = null;
        try
        {
          cl = _classLoader.loadClass(_corbaEntryPointClassName);
        }
        catch (Throwable t)
        {
          // Load and construction failures return null rather than throwing; only an unknown type
          // raises an exception.
          TraceLog.Error(t, "unable to load the CORBA entry point class");
          return null;
        }
        TraceLog.M("creating the IExtension instance from the class loaded with the dedicated ClassLoader");
        try
        {
          instance = (IExtension)cl.newInstance();
        }
        catch (Throwable t)
        {
          TraceLog.Error(t, "unable to create the new IExtension instance in the dedicated ClassLoader");
          return null;
        }
        TraceLog.M("creating the POJO extension implementation");
        extensionPojo = newInstance(ExtensionEntryPointType.POJO_ENTRY_POINT);
        TraceLog.M("binding the POJO extension object to the CORBA entry point object");
        ((IExtensionCorbaEntryPoint)instance).setExtensionPojo((AbstractExtension)extensionPojo);
        TraceLog.M("IExtension CORBA entry point object created");
        break;
      }
      case ExtensionEntryPointType.POJO_ENTRY_POINT: 
      {
        TraceLog.M("loading the POJO entry point class : " + _pojoEntryPointClassName);
        Class cl = null;
        try
        {
          cl = _classLoader.loadClass(_pojoEntryPointClassName);
        }
        catch (Throwable t)
        {
          TraceLog.Error(t, "unable to load the POJO entry point class");
          return null;
        }
        TraceLog.M("creating the IExtension instance from the class loaded with the dedicated ClassLoader");
        try
        {
          instance = (IExtension)cl.newInstance();
        }
        catch (Throwable t)
        {
          TraceLog.Error(t, "unable to create the new IExtension instance in the dedicated ClassLoader");
          return null;
        }
        // Gives the POJO a back-reference to this descriptor.
        TraceLog.M("inject in the POJO object the extension descriptor");
        ((AbstractExtension)instance).setExtensionProperties(this);
        TraceLog.M("IExtension POJO entry point object created");
        break;
      }
      default: 
        TraceLog.Error("invalid entry point type");
        throw new Exception("invalid entry point type");
      }
      if (instance == null) {
        throw new Exception("unable to load the extension");
      }
      return instance;
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(contextClassLoader);
    }
  }
  
  public IExtension getExtension()
  {
    return _extension;
  }
  
  public void setExtension(IExtension extension)
  {
    _extension = extension;
  }
}
