package com.torvevia.cdz_ext.server;

import com.torvevia.cdz_ext.AbstractExtension;
import com.torvevia.cdz_ext.ExtensionEntryPointType;
import com.torvevia.cdz_ext.ExtensionFactoryImpl;
import com.torvevia.cdz_ext.ExtensionManagementException;
import com.torvevia.cdz_ext.ExtensionProperties;
import com.torvevia.cdz_ext.IExtension;
import com.torvevia.cdz_ext.IExtensionCorbaEntryPoint;
import com.torvevia.cdz_ext.IExtensionDeleter;
import com.torvevia.cdz_ext.IExtensionFactory;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.Extension;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactoryPOA;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionHelper;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionMgmtException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.POA;
import com.crystaldecisions.thirdparty.org.omg.PortableServer.Servant;
import com.sap.tracelog.TraceLog;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * ExtensionFactoryServant is used to expose IExtension on the bus.
 */
public class ExtensionFactoryServant extends ExtensionFactoryPOA implements IExtensionDeleter
{
	private IExtensionFactory _extensionFactory = null;/* the factory of user-defined extension*/
	private Vector _activatedExtensions = null;
	private ORB _orb = null;
	private POA _poa = null;
	private String _filePath=null;
	
	/**
	 * Converts an ExtensionManagementException to an ExtensionMgmtException exception
	 * 
	 * @param e, ExtensionManagementException
	 * @return the corresponding ExtensionMgmtException exception
	 */
	public static ExtensionMgmtException convertException(ExtensionManagementException e){
		ExtensionMgmtException r = new ExtensionMgmtException();
		r.errorCode = e.getMajorCode();
		r.minorCode = e.getMinorCode();
		try{r.errorMessage = e.getMessage().getBytes("UTF-8");}catch(Throwable t){TraceLog.Error(t,"Error converting Exception in errorMessage"); r.errorMessage = new byte[0];}
		try{r.stackTrace = e.getStackTraceAsString().getBytes("UTF-8");}catch(Throwable t){TraceLog.Error(t,"Error converting Exception in stackTrace"); r.stackTrace = new byte[0];}
		
		return r;
	}
	
	/**
	 * Creates an ExtensionMgmtException exception
	 * 
	 * @param e, original exception
	 * @param message, error message to provide
	 * @param major
	 * @param minor
	 * @return the corresponding ExtensionMgmtException exception
	 */
	public static ExtensionMgmtException createException(Throwable e, String message, int major, int minor){
		ExtensionMgmtException r = new ExtensionMgmtException();
		r.errorCode = major;
		r.minorCode = minor;
		try{r.errorMessage = message.getBytes("UTF-8");}catch(Throwable t){TraceLog.Error(t,"Error creating Exception in errorMessage"); r.errorMessage = new byte[0];}
		try{r.stackTrace = ExtensionManagementException.getStackTraceAsString(e).getBytes("UTF-8");}catch(Throwable t){TraceLog.Error(t,"Error creating Exception in stackTrace"); r.stackTrace = new byte[0];}
		return r;
	}
		
	/**
	 * Creates an extension factory servant without a file path or container.
	 */
	public ExtensionFactoryServant() throws Exception{
		this(null,null,null);
	}

	/**
	 * Creates an extension factory servant.
	 * 
	 * @param filePath, path on the filesystem to the registered extensions
	 * @param container, a container extension
	 */
	public ExtensionFactoryServant(String filePath, ContainerExtension container) throws Exception{
		this(filePath,container.getORB(),container.getPOA());
	}
	
	/**
	 * Creates an extension factory servant.
	 * 
	 * @param filePath, path on the filesystem to the registered extensions
	 * @param orb
	 * @param poa
	 */
	public ExtensionFactoryServant(String filePath, ORB orb , POA poa) throws Exception{
		this(filePath,orb,poa,true);
	}
	
	/**
	 * Creates an extension factory servant.
	 * 
	 * @param filePath, path on the filesystem to the registered extensions
	 * @param orb
	 * @param poa
	 * @param createImpl, whether to create the extension factory implementation now
	 */
	public ExtensionFactoryServant(String filePath, ORB orb , POA poa, boolean createImpl) throws Exception{
		
		try{
			TraceLog.M("Create ExtensionFactoryServant");
			
			if(filePath == null){
				filePath = System.getProperty("businessobjects.workdir")
					   + File.separator
					   + ".."
					   + File.separator
					   + ".."
					   + File.separator
					   + "services"
					   + File.separator
					   + "ExtensionFactoryService"
					   + File.separator
					   + "resources";
			}
			_filePath=filePath;
			TraceLog.M("ExtensionFactoryServant working dir file path: " + filePath);
			_orb = orb;
			_poa = poa;
			
			if (createImpl)
				_extensionFactory = new ExtensionFactoryImpl(filePath, ExtensionEntryPointType.CORBA_ENTRY_POINT);
			
			_activatedExtensions = new Vector();
		}catch(Throwable e){
			TraceLog.Error(e,"Error during ExtensionFactoryServant creation");
			e.printStackTrace();
			throw e;
		}
	}
	
	public void createExtensionFactoryImpl() throws Exception
	{
		if (_extensionFactory == null)
			_extensionFactory = new ExtensionFactoryImpl(_filePath, ExtensionEntryPointType.CORBA_ENTRY_POINT);
	}
	
	
	
	/**
	 * Activates all the compatible extensions found in the filePath.
	 *
	 */
	public void activateSupportedExtensions() throws Exception{
		TraceLog.M("activating all the supported extensions");
		
		 for (Iterator it=_extensionFactory.getSupportedExtensions().iterator(); it.hasNext(); )
		 {
			 ExtensionProperties extensionProperties = (ExtensionProperties)it.next();
			 ExtensionDescriptor desc = new ExtensionDescriptor();
			 desc.name = extensionProperties.getName();
			 desc.version = extensionProperties.getVersion();
			 try{
				 activateExtension(desc);
			 }catch(Throwable e){
				 TraceLog.Error(e,"unable to activate extension " + desc.name);
			 }
		 }
	}

	/**
	 * Activates a particular extension.
	 * 
	 * @param descriptor, the extension to activate
	 * @throws Exception
	 */
	private void activateExtension(ExtensionDescriptor descriptor) throws Exception
	{
		TraceLog.M("activateExtension on "+descriptor.name);
		//dont activate twice
		ActivatedExtensionInfo activated = getActivatedExtensionInfo(descriptor.name,descriptor.version);
		if(activated != null){
			TraceLog.M("the searched extension is already loaded in the POA.");
			return;
		}
		
		TraceLog.M("creating the extension");
		//create the user-defined implementation of IExtension.
		IExtension extension = _extensionFactory.createExtension(descriptor.name,descriptor.version);
		
		if( extension == null)
		{
			TraceLog.Error("ExtensionFactoryServant unable to retrieve the IExtension interface");
			throw new Exception("unable to retrieve the IExtension interface");
		}
		TraceLog.M("extension created");
		
		AbstractExtension pojo = null;
		
		if (extension instanceof IExtensionCorbaEntryPoint)
		{
			TraceLog.M("the extension entrypoint is a CORBA entry point");
			pojo = ((IExtensionCorbaEntryPoint)extension).getExtensionPojo();
		}
		else
		{
			TraceLog.M("the extension entrypoint is a POJO entry point");
			pojo = (AbstractExtension)extension;
		}
			
		
		//delegate the free of any object to the servant, because 
		//an extension will create many objects to pass to the client
		//We only keep a Log
		TraceLog.M("setting the deleter manager for this extension");
		pojo.setDeleter(this);
		
		ActivatedExtensionInfo info = new ActivatedExtensionInfo();

		//bind the POJO to the CORBA servant, the entry point
		TraceLog.M("bind the POJO extension to the CORBA entry point");
		info.setExtensionServant(extension);
		
		//bind the servant to the POA
		com.crystaldecisions.thirdparty.org.omg.CORBA.Object extensionObjectReference = null;
		
		TraceLog.M("activating the extension CORBA entry point in the POA");
		if( _poa != null){
			extensionObjectReference = _poa.servant_to_reference((Servant)extension); 
			
			//create the reference
			TraceLog.M("narrowing the CORBA reference of the extension entry point");
			info.setExtensionObject(ExtensionHelper.narrow(extensionObjectReference));
			
			//put the reference in the activated extension vector
			TraceLog.M("adding the extension to the activated extension cache");
			_activatedExtensions.add(info);
		}else{
			TraceLog.Error("ContainerExtension not initialized");
			throw new Exception("ContainerExtension not initialized");
		}
		TraceLog.M("extension '" + descriptor.name + "' version " + descriptor.version + " created");
	}

	/**
	 * Implements WICDZExtensions::ExtensionFactory.createExtension()
	 * 
	 * @param descriptor, the extension to create
	 * @return the WICDZExtensions::Extension created
	 * @throws ExtensionMgmtException
	 *  
	 */
	public synchronized Extension createExtension(ExtensionDescriptor descriptor) throws ExtensionMgmtException{
		TraceLog.M("creating the extension '" + descriptor.name + "' version " + descriptor.version);
		try{
			//look if the extension is already loaded
			Extension result=null;
			ActivatedExtensionInfo info = getActivatedExtensionInfo(descriptor.name, descriptor.version);
			if( info != null){
				TraceLog.M("the searched extension is already loaded in the POA. Return it");
				return info.getExtensionObject();
			}else{
				TraceLog.Warning("extension not activated. It should be activated. Reactivate it");
				activateExtension(descriptor);
				info = getActivatedExtensionInfo(descriptor.name, descriptor.version);
				if( info != null){
					result = info.getExtensionObject();
				}else{
					TraceLog.Error("Extension not found in the activated extension registry");
					throw new Exception("Extension not found in the activated extension registry");
				}
			}
			return result;
		}catch(ExtensionMgmtException e){
			TraceLog.Error("unable to create the extension '" + descriptor.name + "' version " + descriptor.version+": "+e);
			throw e;
		} catch (ExtensionManagementException e) 
		{
			TraceLog.Error("unable to create the extension '" + descriptor.name + "' version " + descriptor.version+": "+e);
			throw convertException(e);
		}catch(Throwable e){
			TraceLog.Error(e,"unable to create the extension '" + descriptor.name + "' version " + descriptor.version);
			throw createException(e,"ExtensionFactoryServant.createExtension has failed : "+e.toString(),CorbaExtensionManagementErrors.MajorCodes.CORBA_EXTENSION_FACTORY_ERROR,CorbaExtensionManagementErrors.MinorCodes.EXTENSION_CREATION_ERROR);
	    }
	}

	public synchronized void removeExtension(IExtension extension)
	{
		TraceLog.M("remove extension");
	}

	/**
	 * Looks in the extension cache if an extension is already activated.
	 * 
	 * @param name, name of the extension to look in the cache
	 * @param version, version of the extension that must be loaded.
	 * 
	 * @return if the extension is in the cache, an ActivatedExtensionInfo is returned, null otherwise
	 */
	private ActivatedExtensionInfo getActivatedExtensionInfo(String name, String version){
		TraceLog.M("looking in the activated extension cache for the extension '" + name + "' version " + version);
		for (Iterator it=_activatedExtensions.iterator(); it.hasNext(); )
		{
			ActivatedExtensionInfo info = (ActivatedExtensionInfo)it.next();
			if (info.getExtensionServant().getExtensionProperties().isCompatible(name, version))
			{
				//already loaded, return it
				TraceLog.M("extension already loaded in the cache");
				return info;
			}
		}
		TraceLog.M("the extension '"+name+"' version "+version+" is not activated yet in the cache");
		return null;
	}
		
	/**
	 * Implements WICDZExtensions::ExtensionFactory.getSupportedExtensions()
	 * 
	 * @return an array of ExtensionDescriptor supported.
	 * 
	 * @throws ExtensionMgmtException  
	 */
	public ExtensionDescriptor[] getSupportedExtensions() throws ExtensionMgmtException
	{
		TraceLog.M("ExtensionFactoryServant.getSupportedExtensions");
		try{
			Vector v = new Vector();
			 for (Iterator it=_extensionFactory.getSupportedExtensions().iterator(); it.hasNext(); )
			 {
				ExtensionProperties extensionProperties = (ExtensionProperties)it.next();
				v.add(convert(extensionProperties));
		     }
			 ExtensionDescriptor[] propertiesList = (ExtensionDescriptor[]) v.toArray(new ExtensionDescriptor[0]);
			 if(propertiesList == null){
				 TraceLog.Error("null collection");
				 propertiesList = new ExtensionDescriptor[0];
			 }
			 TraceLog.M("supported extensions count : " + propertiesList.length);
			 for(int i=0;i<propertiesList.length;i++){
				 TraceLog.M("- "+propertiesList[i].name + " " + propertiesList[i].version);
			 }
			 return propertiesList;
		}catch(Throwable e){
			TraceLog.Error(e,"unable to retrieve the supported extensions");
			throw createException(e,"ExtensionFactoryServant.getSupportedExtensions has failed : "+e.toString(),CorbaExtensionManagementErrors.MajorCodes.CORBA_EXTENSION_FACTORY_ERROR,CorbaExtensionManagementErrors.MinorCodes.SUPPORTED_EXTENSION_DESCRIPTOR_RETRIEVAL_ERROR);
	    }
	}
	
	/**
	 * Converts ExtensionProperties to ExtensionDescriptor
	 * 
	 * @param p, ExtensionProperties to convert
	 * @return the corresponding ExtensionDescriptor
	 */
	private ExtensionDescriptor convert(ExtensionProperties p){
		ExtensionDescriptor r = new ExtensionDescriptor();
		r.name = p.getName();
		r.version = p.getVersion();
		return r;
	}

	public IExtensionFactory getImplementation()
	{
		return _extensionFactory;
	}
	
	public void setPoa(POA poa){
		_poa = poa;
	}
	
	/**
	 * Operation called by the container to dispose the extension factory.
	 * 
	 */
	public void dispose(){
		try{
			for (Iterator it=_activatedExtensions.iterator(); it.hasNext(); )
			{
				ActivatedExtensionInfo info = (ActivatedExtensionInfo)it.next();
				_poa.deactivate_object(_poa.reference_to_id(info.getExtensionObject()));
			}
		}catch(Throwable t){t.printStackTrace();}
		_activatedExtensions.clear();
	}
}
