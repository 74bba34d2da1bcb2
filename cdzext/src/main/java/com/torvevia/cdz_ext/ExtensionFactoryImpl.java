package com.torvevia.cdz_ext;

import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExtensionFactoryImpl implements IExtensionFactory  {
    
    /**
     * Relative to the process working directory, e.g. "./resources" on Unix-like systems.
     */
    private static String _pjsConfigDirectory = "." + File.separator + "resources";
    
    /**
     * Every constructor overwrites this default; the no-arg constructor sets CORBA.
     */
    private int _entryPointType = ExtensionEntryPointType.POJO_ENTRY_POINT;
    
    //index => ExtensionProperties instance
    private Collection _extensionProperties = null;
    
    private HashMap          _cfgProperties = null;
    
    /**
     * ClassLoader instance shared by all the WICDZ Extensions object loaded and instantiated by the factory
     * This field is set through initExtensionFactoryClassLoader, called by the DescriptorFileParser class
     */
    private ClassLoader _extFactoryClassLoader = null;
    
    /**
     * ExtensionFactory constructor, using default parameters :
     * _pjsConfigDirectory, set to ./resources
     * _entryPointType, set to CORBA
     */
    public ExtensionFactoryImpl() throws ExtensionManagementException {
        this( _pjsConfigDirectory, ExtensionEntryPointType.CORBA_ENTRY_POINT );
        TraceLog.M("PJS Extension Factory Service instantiated.");
    }
    
    /**
     * Instantiates the ExtensionFactory class and Load then Initialize the extensions
     *
     * @param configFilePath the directory where the descriptor files are stored
     * @param entryPointType the entry point type used to initialize the extensions
     */
    public ExtensionFactoryImpl( String configFilePath, int entryPointType ) throws ExtensionManagementException 
    {
        Scope.Scoper scope = TraceLog.L.scope( "scope %s", "ExtensionFactoryImpl" );
        
        _entryPointType = entryPointType;
        
        _extensionProperties = new Vector();
        _cfgProperties = new HashMap();
        
        //load the Extension descriptor files
        
        DescriptorFileParser descParser = null;
        try {
            TraceLog.M("loading the descriptor files locating in '"+configFilePath+"'" );
            
            // The parser calls initExtensionFactoryClassLoader on this object before the
            // constructor ends; the class loader exists only after this returns, and only if the
            // descriptor directory exists.
            descParser = new DescriptorFileParser( this, configFilePath );
            TraceLog.M("descriptor files loaded");
        }
        catch( ExtensionManagementException emgdE ) {
            // An ExtensionManagementException passes through unchanged; any other failure, Errors
            // included, is wrapped with XML_DECRIPTORS_MGMT_ERROR and XML_PARSING_ERROR.
            TraceLog.Error( "descriptor file loading error: "+emgdE );
            scope.close();
            throw emgdE;
        }
        catch( Throwable t ) {
            TraceLog.Error( t, "descriptor file loading error" );
            scope.close();
            throw new ExtensionManagementException(
                    t, "ExtensionFactoryImpl.CTor : unable to load the extension properties from the file "+configFilePath+" : "+t.toString(),
                    ExtensionManagementErrors.MajorCodes.XML_DECRIPTORS_MGMT_ERROR,
                    ExtensionManagementErrors.MinorCodes.XML_PARSING_ERROR );
        };
        
        if( descParser != null ) {
            // These are the parser's own collections, not copies, replacing the empty ones created
            // above.
            _extensionProperties = descParser.getProperties();
            _cfgProperties = descParser.getContainerProperties();
        }
       
        TraceLog.M("initializating the extensions...");
        
        //initialization
        try {
            TraceLog.M("create the ExtensionFactory ClassLoader...");
            TraceLog.M("ExtensionFactory ClassLoader created");
            
            for( Iterator i = _extensionProperties.iterator(); i.hasNext(); )
            {
                ExtensionProperties props = (ExtensionProperties)i.next();
                TraceLog.M( ">>>>> initializing extension '"+props.getName()+"' "+props.getVersion()+"..." );
                
                // Extensions are initialized in list order; the first failure stops the loop and
                // aborts construction, leaving the later ones uninitialized, reported with the
                // same XML codes as a parse error.
                props.initExtension( _entryPointType );
                
                TraceLog.M( ">>>>> extension '"+props.getName()+"' "+props.getVersion()+"initialized" );
            }
        }
        catch( Throwable t )
        {
            TraceLog.Error( t, "error occured during the extension initialization phasis" );
            throw new ExtensionManagementException(
                    t, "ExtensionFactoryImpl.CTor : unable to load the extension properties from the file "+configFilePath+" : "+t.toString(),
                    ExtensionManagementErrors.MajorCodes.XML_DECRIPTORS_MGMT_ERROR,
                    ExtensionManagementErrors.MinorCodes.XML_PARSING_ERROR );
        }
        finally {
            TraceLog.M("ExtensionFactory created");
            
            scope.close();
        }
        
        return;
    }
    
    public ClassLoader getExtensionFactoryClassLoader() {
    	return _extFactoryClassLoader;
    }
    
    /**
     * To be called by the DescriptorFileParser
     * @param classPathList
     */
    public void initExtensionFactoryClassLoader( Collection classPathList ) throws Exception
    {
		 //get the container classLoader. It will be the parent classloader for all the extensions CLs
		var parent = Thread.currentThread().getContextClassLoader();
		// Falls back to this class's own loader when the thread has no context class loader.
		if( parent == null ) parent = this.getClass().getClassLoader();
		
    	var urlsList = aggregateClassPathList( classPathList );
    	
    	TraceLog.M("creating the ClassLoader object, with the URL list built from the resolved classpath entry");
        // The URLs come from a HashSet, so the search order between classpath entries is not
        // fixed.
        _extFactoryClassLoader = new URLClassLoader( (URL[])urlsList.toArray( new URL[0] ), parent );
        TraceLog.M("ClassLoader created");
    }
    
    private Collection aggregateClassPathList( Collection classPathList ) throws Exception 
    {
    	//resulting collection
    	var result = new Vector();
    	
    	//store the resolved path to avoid duplication
    	var resolvedCPEntries = new HashSet();
    	
    	//unpacking the classpath entries
    	for( Iterator j = classPathList.iterator(); j.hasNext(); )
    	{
    		var cp = (String)j.next();
    		
    		// Entries are split on ';' only, e.g. "a.jar;lib/b.jar" gives two entries;
    		// StringTokenizer drops empty tokens such as the one in "a.jar;;b.jar".
    		StringTokenizer st = new StringTokenizer( cp, ";" );
    		while( st.hasMoreTokens() )
    		{
    			var entry = st.nextToken();
    			
    			TraceLog.M("resolving the classpath entry '"+entry+"'" );
				var resolvedEntry = ExtensionProperties.resolvePath( entry );
				TraceLog.M("resolved classpath entry : '"+resolvedEntry+"'");
				
				// Entries that resolve to the same path collapse to one, e.g. the same jar named
				// in two descriptor files.
				resolvedCPEntries.add( resolvedEntry );
    		}
    	}
    	
    	//convert all the resolved classpath entries given in the descriptor file by a File instance
    	for( Iterator j = resolvedCPEntries.iterator(); j.hasNext(); ) {
    		var resolvedEntry = (String)j.next();
    		
    		// File.toURL adds a trailing slash for an existing directory, which URLClassLoader
    		// reads as a directory; any other path is opened as a jar.
    		result.add( new File( resolvedEntry ).toURL() );
    	}
    	
    	return result;
    }
    
    /**
     * Synchronized, so extension creation is serialized per factory. Every failure, an unknown
     * name included, reaches the caller as ExtensionManagementException.
     */
    public synchronized IExtension createExtension( String name, String version ) throws ExtensionManagementException
    {
        Scope.Scoper scope = TraceLog.L.scope( "createExtension name: %s version: %s", name, version );
        
        //gets the matching properties
        ExtensionProperties props = getCompatibleProperties( name, version );
        
        try {
            // An unknown name or version becomes a plain Exception, reported by the last catch
            // with EXTENSION_CREATION_ERROR and RUNTIME_ENVIRONMENT_ERROR.
            if( props == null ) {
                TraceLog.Error( "unknown extension : '"+name+"' version "+version );
                throw new Exception( "no compatible extension for "+name+" ("+version+")" );
            }
            
            IExtension ext = props.getExtension();
            if( ext == null )
                throw new Exception("extension creation failed : null object");
            
            TraceLog.M( "extension '"+name+"' version "+version+" created." );
            
            return ext;
        }
        catch( ExtensionManagementException emgdE ) {
            TraceLog.Error( "unable to create the extension '"+name+"' version "+version +": "+emgdE );
            throw emgdE;
        }
        catch( ClassNotFoundException cnfE ) {
            TraceLog.Error( "unable to create the extension '"+name+"' version "+version +": "+cnfE );
            throw new ExtensionManagementException( cnfE, 
                    "ExtensionFactoryImpl.createExtension has failed : class not found in '"+props.getClassPath()+"' : "+cnfE.toString(),
                    ExtensionManagementErrors.MajorCodes.EXTENSION_CREATION_ERROR, ExtensionManagementErrors.MinorCodes.RUNTIME_ENVIRONMENT_ERROR );
        }
        catch( Throwable t ) {
            TraceLog.Error( t, "unable to create the extension '"+name+"' version "+version );
            throw new ExtensionManagementException( t,
                    "ExtensionFactoryImpl.createExtension has failed : "+ t.toString(), ExtensionManagementErrors.MajorCodes.EXTENSION_CREATION_ERROR, ExtensionManagementErrors.MinorCodes.RUNTIME_ENVIRONMENT_ERROR );
        }
        finally {
            scope.close();
        }
        
    }
    
    /**
     * Returns the collection of the extensions described in the descriptor file
     * @return the extension properties collection
     */
    public Collection getSupportedExtensions() {
        // Returns the live collection, not a copy.
        return _extensionProperties;
    }
    
    public HashMap getConfigurationProperties() {
        return _cfgProperties;
    }

    /**
     * Returns a compatible ExtensionProperties instance for the given extension name / version
     * @param name the name of the extension to load
     * @param version the expected version of the extension
     * @return a compatible ExtensionProperties instance. Null if no compatible ExtensionProperties is found
     */
    private ExtensionProperties getCompatibleProperties( String name, String version ) {
        TraceLog.M("looking for a compatible descriptor for the extension '"+name+"' version "+version );
        // The first compatible entry in list order wins: files in listing order, then extensions
        // in document order inside each file.
        for( Iterator i = _extensionProperties.iterator(); i.hasNext(); ) {
            var props = (ExtensionProperties)i.next();
            if( props.isCompatible( name, version ) ) {
                TraceLog.M("descriptor found");
                return props;
            }
        }
        
        TraceLog.Warning("no compatible descriptor found for extension '"+name+"' version "+version );
        return null;
    }
    
	/**
	 * Only stores the value; extensions already initialized in the constructor are not
	 * re-initialized with the new type.
	 */
	public void setEntryPoint(int entrypoint) {
		_entryPointType = entrypoint;
	}
	
	public int getEntryPoint() {
		return _entryPointType;
	}
}
