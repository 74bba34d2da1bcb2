package com.torvevia.cdz_ext;

import com.sap.tracelog.TraceLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a WICDZ Extension descriptor file
 * Instantiated a Collection of ExtensionProperties.
 * Each entry of this Collection can be used to get the ExtensionProperties built from the descriptor file
 */
public class DescriptorFileParser {
    
    /**
     * Element and attribute names expected in every descriptor file; renaming one makes existing
     * descriptors lose that information.
     */
    private final static String EXTENSION_NODE    = "extension";
    private final static String EXTENSION_NAME_ATTR    = "name";
    private final static String EXTENSION_VERSION_ATTR = "version";
    private final static String EXTENSION_ENTRY_POINT_NODE      = "entrypoint";
    private final static String EXTENSION_ENTRY_POINT_TYPE_ATTR  = "type";
    private final static String EXTENSION_ENTRY_POINT_CLASS_ATTR = "class";
    private final static String EXTENSION_CLASSPATH_NODE        = "classpath";
    private final static String GLOBAL_CLASSPATH_NODE           = "global_classpath";
    
    private final static String CONTAINER_CFG_PROPERTIES = "container";
    private final static String CONTAINER_CFG_PROPERTY   = "property";
    
    /**
     * Entry point types are compared ignoring case; any other type value is ignored.
     */
    private final static String ENTRY_POINT_CORBA_TYPE = "corba";
    private final static String ENTRY_POINT_POJO_TYPE  = "pojo";
    
    private final static String EXTENSION_FACTORY_CLASSPATH_NODE = "extension_factory_classpath";
    
    private Collection _extensionProperties  = null;
    private HashMap    _containerCfgProperties = null;
    
    private Collection    _extFactoryClassPaths = null;
    private ExtensionFactoryImpl    _extFactory = null;
    
    /**
     * All parsing happens inside this constructor, and it calls back into extFactory to build the
     * shared class loader, so extFactory must be ready to take that call here.
     */
    public DescriptorFileParser( ExtensionFactoryImpl extFactory, String descriptorDirectory ) throws Exception {
        _extensionProperties = new Vector();
        _containerCfgProperties = new HashMap();
        _extFactoryClassPaths = new Vector();
        
        _extFactory = extFactory;
        
        parseAllExtensionDescribingFiles( descriptorDirectory );
    }
    
    /**
     * Getter for the _extensionProperties field
     * @return the extension properties collection
     */
    public Collection getProperties() {
        return _extensionProperties;
    }
    
    /**
     * Getter for the container properties
     * @return the container properties
     */
    public HashMap getContainerProperties() {
        return _containerCfgProperties;
    }
    
    public Collection getExtensionFactoryClassPathList() {
        return _extFactoryClassPaths;
    }
    
    /**
     * Given a directory path, calls the parse method for all descriptor files in this directory
     * ConfigFilePath must be the path to the directory where are stored the WICDZ Extension endpoint descriptor files
     * @param configFilePath
     */
    private void parseAllExtensionDescribingFiles( String configFilePath ) throws Exception {
        TraceLog.M("parseAllExtensionDescribingFiles in "+configFilePath);
        File fileDir = new File( configFilePath );
        
        if( fileDir.exists() && fileDir.isDirectory() )
        {
            // Only files named like webi_java_ext*.xml are read, e.g. webi_java_ext_report.xml;
            // File.list gives no fixed order, so the order of extensions across files is not fixed
            // either.
            String[] fileList = fileDir.list( new FilenameFilter() {
                    public boolean accept( File dir, String name ) {
                        return (name.startsWith("webi_java_ext") && name.endsWith(".xml") );
                    }
            });
                
            TraceLog.M("loading extensions from the following files :");
            for( int i = 0; i < fileList.length; i++ )
                TraceLog.M("- "+fileList[i]);
            
            // Without the separator, "res" and "webi_java_ext1.xml" would give
            // "reswebi_java_ext1.xml" instead of a path inside "res".
            if( !(configFilePath.endsWith("/") || configFilePath.endsWith("\\")) )
            	configFilePath += File.separator;
            
            for( int i = 0; i < fileList.length; i++ ) {
                parse( configFilePath + fileList[i] );
            }
            
            //now, creates the ExtensionFactoryClassLoader instance, which has been configured by the parse()
            //method calls (see DescriptorFileParser.parse(String))
            _extFactory.initExtensionFactoryClassLoader( _extFactoryClassPaths );
            
            //extensions initialization
            initExtensions();
        }
        else {
            // A missing directory is only logged: no extension is loaded and the factory class
            // loader is never created.
            TraceLog.Error("the descriptor directory: "+ configFilePath +"doesn't exist !!!");
        }
            
    }

    /**
     * Extension initialization
     * Passes the ClassLoader instance shared by all the declared extensions (the extension factory one)
     * to each ExtensionProperties instance
     */
    private void initExtensions() throws Exception {
        // Every extension receives the same factory class loader instance, not a loader of its
        // own.
        Iterator i = _extensionProperties.iterator();
        for( ; i.hasNext(); ) {
        	ExtensionProperties props = (ExtensionProperties)i.next();
            
        	TraceLog.M("props: "+props.getName());
        	
            //sets the ClassLoader object to use when loading the Extension classes
            props.initClassLoader( _extFactory.getExtensionFactoryClassLoader() );
        }
    }
    
    /**
     * Parses (using DOM API) the given WICDZ Extension Endpoint descriptor file and builds a corresponding ExtensionProperties
     * instance for each extension declared in the file.
     * If an error occurs during the file parsing, an Exception is generated
     * @param configFileName the path of the XML descriptor file
     * @see ExtensionProperties
     */
    private void parse( String configFileName ) throws Exception {
        TraceLog.M("parsing the WICDZ Extension descriptor file: "+configFileName);
        
        //the ExtensionProperties instances declared in this file.
        //the global classpath of this file is applied to them
        Vector props = new Vector();
        
        File configFile = new File( configFileName );
        // A missing file is logged and skipped; the other files are still parsed.
        if( !configFile.exists() ) {
            TraceLog.Error("the descriptor file doesn't exist !!");
            return;
        }
        
        var docBuilderFactory = DocumentBuilderFactory.newInstance();
        //no external entities are resolved while reading the descriptor
        docBuilderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        docBuilderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        // Entity references stay as reference nodes in the tree instead of being replaced by their
        // text.
        docBuilderFactory.setExpandEntityReferences( false );
        var parser = docBuilderFactory.newDocumentBuilder();
        
        // A malformed file throws here and aborts the whole factory construction, including the
        // files not parsed yet.
        var document = parser.parse( configFile );
        var xmlDesc = document.getDocumentElement();
        
        //getting the extension nodes
        NodeList extNodes = xmlDesc.getElementsByTagName( EXTENSION_NODE );
        
        //getting all extensions defined, individually
        for( int i = 0; i < extNodes.getLength(); i++ ) {
            //getting an extension
            var extNode = (Element)extNodes.item(i);
            
            //initializes an ExtensionProperties for this descriptor
            var extprops = processExtensionNode( extNode );
            
            //adding the parsing result to the result collection
            _extensionProperties.add( extprops );
            props.add( extprops ); 
            
            TraceLog.M("extension '"+extprops.getName()+"' version "+extprops.getVersion()+" added");
        }
        
        // getElementsByTagName searches all descendants, so a container element is found at any
        // depth, not only directly under the root.
        NodeList containerNodes = xmlDesc.getElementsByTagName( CONTAINER_CFG_PROPERTIES );
        if( containerNodes.getLength() != 0 ) {
            //process the container confiuration properties
            //only one container node is supported, the first is selected
            processContainerProperties( (Element)(containerNodes.item(0)) );
        }
        
        //getting the global_classpath node
        NodeList globalCP = xmlDesc.getElementsByTagName( GLOBAL_CLASSPATH_NODE );
        // Only the first global_classpath element counts, and only when its first child is a text
        // node; a comment placed before the text makes it ignored.
        if( globalCP != null && globalCP.getLength() > 0 ) {
            TraceLog.M("getting the global classpath");
            var firstGlobalCP = globalCP.item(0);
            //getting the first child node
            var cpNode = firstGlobalCP.getFirstChild();
            if( cpNode != null && cpNode.getNodeType() == Node.TEXT_NODE ) {
                var globalClasspath = cpNode.getNodeValue().trim();
                TraceLog.M("global classpath : "+globalClasspath);
                
                // One SharedClasspath instance is given to all extensions of this file, and only
                // to those.
                var sharedCP = new SharedClasspath( globalClasspath );
                
                //sets this global classpath to all the extensions described in the parsed descriptor file
                var itProps = props.iterator();
                for( ;itProps.hasNext(); ) {
                	var ep = (ExtensionProperties)itProps.next();
                	
                	TraceLog.M("setting sharedClasspath for: "+ep.getName());
                	
                	ep.setSharedClasspath( sharedCP );
                }
            }
        }
        
        //getting the extension_factory_classpath node
        NodeList extFactoryCP = xmlDesc.getElementsByTagName( EXTENSION_FACTORY_CLASSPATH_NODE );
        // Each file adds at most one extension_factory_classpath string; it may hold several
        // ';'-separated paths, which the factory splits later.
        if( extFactoryCP.getLength() != 0 ) {
            var cp = extFactoryCP.item(0);
            
            //enumerating the subnodes
            var cpNode = cp.getFirstChild();
            if( cpNode != null && cpNode.getNodeType() == Node.TEXT_NODE ) {
                _extFactoryClassPaths.add( cpNode.getNodeValue().trim() );
            }
        }
        
        TraceLog.M("descriptor file '"+configFileName+"' parsed");
    }

    /**
     * Parse the <container> node of the descriptor file
     * @param containerConfigNode the <container> node, as an Element instance
     * @throws Exception
     */
    private void processContainerProperties(
            Element containerConfigNode ) throws Exception {
        
        NodeList nl = containerConfigNode.getElementsByTagName( CONTAINER_CFG_PROPERTY );
        
        for( int i = 0; i < nl.getLength(); i++ ) {
            Element prop = (Element)(nl.item(i));
            
            String key = prop.getAttribute("name");
            // getAttribute gives "" for a missing attribute, so properties with no name or no
            // value are skipped. The map is shared by all files, so a key repeated in a later file
            // overwrites the earlier value.
            if( key == null || key.length() == 0 ) continue;
            
            String value = prop.getAttribute("value");
            if( value == null || value.length() == 0 ) continue;
            
            //store 1 key=value entry
            _containerCfgProperties.put( key, value );
        }
    }
    
    
	/**
	 * Parses a WICDZ Extension <extension> node
	 * @param extNode the extension node, as an Element instance
	 * @return the ExtensionProperties instance representing this node
	 */
	private ExtensionProperties processExtensionNode( Element extNode ) throws Exception {
	    //getting the extension name and version
	    ExtensionProperties props = new ExtensionProperties();
	    // A missing name or version attribute is stored as "", not null.
	    props.setName( extNode.getAttribute( EXTENSION_NAME_ATTR ) );
        props.setVersion( extNode.getAttribute( EXTENSION_VERSION_ATTR ) );
    
	    //now, processing its subnodes
        NodeList subnodes = extNode.getElementsByTagName( EXTENSION_ENTRY_POINT_NODE );
        // Entry point elements are found at any depth below the extension node and are handled in
        // document order.
        for( int i = 0; i < subnodes.getLength(); i++ ) {
            processEntryPointNode( (Element)subnodes.item(i), props );
        }
        
        //getting the extension classpath
        NodeList classPathNode = extNode.getElementsByTagName( EXTENSION_CLASSPATH_NODE );
        // Without a classpath element the classpath is set to ""; with one whose first child is
        // not text, setClassPath is not called.
        if( classPathNode.getLength() != 0 ) {
            var cp = classPathNode.item(0);
            
            //enumerating the subnodes
            var cpNode = cp.getFirstChild();
            if( cpNode != null && cpNode.getNodeType() == Node.TEXT_NODE ) {
                props.setClassPath( cpNode.getNodeValue().trim() );
            }
        }
        else {
        	//set it to an empty String
        	props.setClassPath("");
        }
        
        return props;
	}

	/**
	 * Parses (using DOM technology) an extension <entrypoint> node
	 * @param epNode the extension entry point node, as an Element instance
	 * @param props the ExtensionProperties instance describing the extension where the entry point node
	 * belongs to.
	 */
    private void processEntryPointNode( Element epNode, ExtensionProperties props ) throws Exception {
        String type = epNode.getAttribute( EXTENSION_ENTRY_POINT_TYPE_ATTR );
        if( type == null ) return;
        
        // Matching ignores case, so "CORBA" and "Pojo" are both accepted; any other type is
        // dropped without a log.
        if( type.equalsIgnoreCase( ENTRY_POINT_CORBA_TYPE ) ) {
            props.setCorbaEntryPointClassName( epNode.getAttribute( EXTENSION_ENTRY_POINT_CLASS_ATTR ) );
        }
        else
        if( type.equalsIgnoreCase( ENTRY_POINT_POJO_TYPE ) ) {
            props.setPojoEntryPointClassName( epNode.getAttribute( EXTENSION_ENTRY_POINT_CLASS_ATTR ) );
        }
    }
	
    
}
