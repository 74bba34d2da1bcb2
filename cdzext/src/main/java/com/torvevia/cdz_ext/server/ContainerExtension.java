package com.torvevia.cdz_ext.server;

import com.torvevia.cdz_ext.lifecycle.LifeCycleManager;
import com.torvevia.jni.tools.JNITools;
import com.crystaldecisions.enterprise.ocaframework.ServiceMgrFactory;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactory;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactoryHelper;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.CORBA.Policy;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.IdAssignmentPolicyValue;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.ImplicitActivationPolicyValue;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.LifespanPolicyValue;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POA;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POAHelper;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POAManager;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.RequestProcessingPolicyValue;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.Servant;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.ServantRetentionPolicyValue;
import com.sap.tracelog.TraceLog;

import java.io.FileOutputStream;
import java.util.HashMap;


/**
 * Owns the ORB, a child POA and the ExtensionFactory servant. Every constructor keeps the same
 * order: prepare the servant, get the ORB, create the POA, then activate the factory, because
 * activation needs both the POA and the servant.
 */
public class ContainerExtension 
{
	public static final String ORB_POOL_SIZE_PROP = "orb_thread_pool_size";
	
	/**
	 * default size of the ORB thread pool
	 */
	public static final String DEFAULT_ORB_THREAD_POOL_SIZE = "10";
	  
	
	private ORB _orb = null;
	private POA _poa = null;
	/**
	 * Set by initPOA to the root POA's manager. The child POA is created with this same manager,
	 * so activating it starts request processing on both.
	 */
	POAManager _poaMgr = null;
	private ExtensionFactory _extensionFactory = null;
	private ExtensionFactoryServant _factoryServant = null;
	private HashMap _cfgProperties = null;
	
	
	/**
	 * the container constructor. Uses the given ORB, or the service manager's ORB when none is given
	 * 
	 * @throws Exception
	 */
	public ContainerExtension(ORB orb) throws Exception
	{
		TraceLog.M("creating ContainerExtension...");
		_orb = orb;
		// Runs before the ORB is resolved, because building the servant does not use the ORB.
		prepareExtensionFactory();
		// A null ORB falls back to the service manager's ORB.
		if(_orb == null)
		{
			_orb = this.initORB(new String[0]);
		}
		initPOA();
		initExtensionFactory();
		TraceLog.M("ContainerExtension created");
    	// disable the lifecycle manager
    	LifeCycleManager.getInstance().getConfig().setEnabled(false);
		
	}
	
	/**
	 * the container constructor. Automatically initialize the underlying ORB and the ExtensionFactory
	 * 
	 * @throws Exception
	 */
	public ContainerExtension() throws Exception
	{
		TraceLog.M("creating ContainerExtension...");
		prepareExtensionFactory();
		_orb = this.initORB(new String[0]);
		initPOA();
		initExtensionFactory();
    	// disable the lifecycle manager
    	LifeCycleManager.getInstance().getConfig().setEnabled(false);
    	TraceLog.M("ContainerExtension created");
	}
	
	/**
	 * the container constructor. Automatically initialize the underlying ORB, the POA and the ExtensionFactory
	 * 
	 * @throws Exception
	 */
	public ContainerExtension(String[] args) throws Exception
	{
		TraceLog.M("creating ContainerExtension...");
		prepareExtensionFactory();
		_orb = this.initORB(args);
		initPOA();
		initExtensionFactory();
    	// disable the lifecycle manager
    	LifeCycleManager.getInstance().getConfig().setEnabled(false);
    	TraceLog.M("ContainerExtension created");
	}

	/**
	 * get the underlying ORB from the service manager
	 * 
	 * @throws Exception
	 */
    private ORB initORB(String[] args) throws Exception 
    {
    	TraceLog.M("initializing the ORB...");
    	// The args are not used; the ORB always comes from the service manager.
    	return ServiceMgrFactory.getServiceMgr().getORB();
    }

    /**
     * initialize the POA 
     * 
     * @throws Exception
     */
    private void initPOA() throws Exception
    {
    	com.crystaldecisions.thirdparty.org.omg.CORBA.Object obj;
    	POA poa = null;
    	
    	TraceLog.M("creating the POA 'wicdz_extensions_POA'...");
    	obj = _orb.resolve_initial_references("RootPOA");
    	poa = POAHelper.narrow(obj);
    	_poaMgr = poa.the_POAManager();
    	
    	// TRANSIENT references stop working once this process ends. SYSTEM_ID lets the POA choose
    	// object ids. IMPLICIT_ACTIVATION lets servant_to_reference activate a servant. RETAIN
    	// with USE_ACTIVE_OBJECT_MAP_ONLY serves only servants in the active object map, which
    	// servant_to_id in deactivateObject relies on.
    	Policy[] policyList =
    		new Policy[5];
    		policyList[0] = poa.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
    		policyList[1] = poa.create_id_assignment_policy(IdAssignmentPolicyValue.SYSTEM_ID);
    		policyList[2] = poa.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION);
    		policyList[3] = poa.create_request_processing_policy(RequestProcessingPolicyValue.USE_ACTIVE_OBJECT_MAP_ONLY);
    		policyList[4] = poa.create_servant_retention_policy(ServantRetentionPolicyValue.RETAIN);

    	// Under CORBA, create_POA throws AdapterAlreadyExists if this name is already used under
    	// the same root POA. A second container on one ORB would therefore fail here.
    	_poa = poa.create_POA("wicdz_extensions_POA", _poaMgr, policyList);
    	TraceLog.M("'wicdz_extensions_POA' POA created");
    }

    /**
     * blindly activate a servant object and return its CORBA object reference
     * 
     * @param servant the tie object (to be activated)
     * @return the CORBA object reference which corresponds to the servant
     * @throws Exception
     */
    public com.crystaldecisions.thirdparty.org.omg.CORBA.Object activateObject(Servant servant) throws Exception
    {
    	TraceLog.M("incarnating a servant object...");
    	// Under these policies, the first call implicitly activates the servant. A later call with
    	// the same servant returns a reference to the same object id.
    	com.crystaldecisions.thirdparty.org.omg.CORBA.Object obj = _poa.servant_to_reference(servant);
    	TraceLog.M("CORBA object activated");
    	return obj;
    }
    
    /**
     * blindly deactivate a servant object
     * 
     * @param servant object reference to etherealize
     * @throws Exception 
     */
    public void deactivateObject(Servant servant) throws Exception
    {
    	TraceLog.M("etherealizing the CORBA object");
    	// Under CORBA, this throws ServantNotActive if the servant was never activated or was
    	// already deactivated.
    	byte[] oid = _poa.servant_to_id(servant);
    	_poa.deactivate_object(oid);
    	TraceLog.M("CORBA object etherealized");
    	return;
    }

    /**
     * check that the extension factory can be initialized properly
     */
    public void prepareExtensionFactory() throws Exception
    {
    	TraceLog.M("preparing the ExtensionFactory");
    	String configDir = null;
    	
    	try
    	{
    		// check that the System properties bo_cluster.config_dir is set
    		configDir = System.getProperties().getProperty("bo_cluster.config_dir");
    		// An empty property counts as unset, so the registry is consulted again.
    		if(configDir==null || configDir.length()==0)
    		{
    			// fallback on the registry value "Config"
    			configDir = JNITools.getRegistry().getRegistryKeyValue("%SharedRoot%\\General\\Directories", "Config");
    			// default to an empty value
    			if(configDir==null)
    			{
    				// An empty value is stored when the registry has none, so a later call reads
    				// the registry again.
    				configDir = "";
    			}
    			System.getProperties().setProperty("bo_cluster.config_dir", configDir);
    		}
    		
    		// check that the System properties bo_cluster.classes_dir is set
    		String classesDir = System.getProperties().getProperty("bo_cluster.classes_dir");
    		if(classesDir==null || classesDir.length()==0)
    		{
    			// fallback on the registry value "Classes"
    			classesDir = JNITools.getRegistry().getRegistryKeyValue("%SharedRoot%\\General\\Directories", "Classes");
    			// default to an empty value
    			if(classesDir==null)
    			{
    				classesDir = "";
    			}
    			System.getProperties().setProperty("bo_cluster.classes_dir", classesDir);
    		}
    		
    		// check that the System properties bo_cluster.common_classes_dir is set
    		String commonClassesDir = System.getProperties().getProperty("bo_cluster.common_classes_dir");
    		if(commonClassesDir==null || commonClassesDir.length()==0)
    		{
    			// fallback on the registry value "CommonClasses"
    			commonClassesDir = JNITools.getRegistry().getRegistryKeyValue("%SharedRoot%\\General\\Directories", "CommonClasses");
    			// default to an empty value
    			if(commonClassesDir==null)
    			{
    				commonClassesDir = "";
    			}
    			System.getProperties().setProperty("bo_cluster.common_classes_dir", commonClassesDir);
    		}
    		
    		
    		// log
    		TraceLog.XS("bo_cluster.config_dir=" + configDir);
    		TraceLog.XS("bo_cluster.classes_dir=" + classesDir);
    		TraceLog.XS("bo_cluster.common_classes_dir=" + commonClassesDir);

    		if(configDir==null)
    		{
    			configDir="";
    		}
    	}
    	catch(Throwable e)
    	{
    		// Failures here are only logged. The servant below is still built, with configDir null
    		// if the lookup threw before a value was set.
    		TraceLog.Error(e, "unable to check and/or update the System properties bo_cluster.XXX");
    	}
    	
    	
    	// The servant is created before any POA exists; it receives the POA later through setPoa
    	// in initExtensionFactory.
    	_factoryServant = new ExtensionFactoryServant(configDir, this);
    	// load some extra valuable configuration properties
    	_cfgProperties = _factoryServant.getImplementation().getConfigurationProperties();
    }
    
    /**
     * create the object reference of the extensionFactory
     * 
     * @throws Exception
     */
    public void initExtensionFactory() throws Exception
    {
    	TraceLog.M("initializing the ExtensionFactory CORBA object");
    	// make sure our new POA is in active state
    	if (_poaMgr == null)
		{
    		_poa.the_POAManager().activate();
		}
		else
		{
			_poaMgr.activate();	
		}
		_factoryServant.setPoa(_poa);

    	//Incarnate : associate the servant and a new generated object ID
		com.crystaldecisions.thirdparty.org.omg.CORBA.Object obj = activateObject(_factoryServant);

		//Narrow : convert the generic CORBA ref to the specific ref type
		TraceLog.M("narrowing the ExtensionFactory CORBA reference");
		// Under CORBA, narrow throws BAD_PARAM if the reference is not an ExtensionFactory.
		_extensionFactory = ExtensionFactoryHelper.narrow(obj);
		
		TraceLog.M("ExtensionFactory CORBA object initialized");
		
		// activate the supported extensions once the extensionFactory exists
		_factoryServant.activateSupportedExtensions();
    }
    
    /**
     * return the created container POA
     */
    public POA getPOA()
    {
    	return _poa;
    }
    
    /**
     * return the created container ORB
     */
    public ORB getORB()
    {
    	return _orb;
    }

    /**
     * server really starts running (i.e. ORB is active from now on)
     * 
     * @throws Exception
     */
    public void run() throws Exception
    {
    	// Blocks the calling thread until the ORB is shut down.
    	_orb.run();
    	return;
    }
    
    /**
     * used to properly deactivate our container
     * 
     * @throws Exception
     */
    public void deactivateContainer() throws Exception
    {
       	// Clearing the field makes a repeated call do nothing; the factory servant deactivates
       	// its activated extensions before it is deactivated itself.
       	if(_factoryServant != null)
    	{
           	_factoryServant.dispose();
           	deactivateObject(_factoryServant);
           	_factoryServant=null;
    	}
    }
    
    /**
     * write the external CORBA ior of our extensionFactory into disk
     * 
     * @param iorFileName
     * @throws Exception
     */
    public void dumpExtensionFactoryIOR(String iorFileName) throws Exception
    {
    	TraceLog.M("dump extension Factory IOR in the file: " + iorFileName);
    	// Null unless initExtensionFactory completed the narrow.
    	if(_extensionFactory == null)
    	{
    		TraceLog.Error("ExtensionFactory has not been properly initialized, unable to dump ExtensionFactory IOR");
    		throw new Exception("ExtensionFactory has not been properly initialized");
    	}
    	
    	// Replaces any existing file with the stringified reference, UTF-8 encoded and with no
    	// trailing newline.
    	try (FileOutputStream fileStream = new FileOutputStream(iorFileName))
    	{
    		fileStream.write(_orb.object_to_string(_extensionFactory).getBytes("UTF-8"));
    		fileStream.flush();
    	}
    }
    
    /**
     * 
     * @return the extensionFactory of the container.
     */
    public ExtensionFactory getExtensionFactory()
    {
    	return _extensionFactory;
    }
}
