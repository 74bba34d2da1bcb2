package com.torvevia.cdz_ext.server;

import com.torvevia.cdz_ext.IExtension;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.Extension;

/**
 *
 * This is a helper class to hold both the CORBA Extension Object 
 * and its associated tie object   
 *             
 */
public class ActivatedExtensionInfo 
{

	/**
	 * Both fields start null and are set separately, so a holder can carry only one of the CORBA
	 * object and its tie servant until both setters have been called.
	 */
	private Extension _extensionObj = null;
	private IExtension _extensionServant = null;
	
	public ActivatedExtensionInfo()
	{
	}

	/**
	 * @return Returns the _extension which is the CORBA Extension Object.
	 */
	public Extension getExtensionObject() 
	{
		return _extensionObj;
	}

	/**
	 * @param extension The _extension object to set.
	 */
	public void setExtensionObject(Extension extension) 
	{
		_extensionObj = extension;
	}

	/**
	 * @return Returns an IExtension, which is the implementation tie object for a CORBA Extension Object.
	 */
	public IExtension getExtensionServant() 
	{
		return _extensionServant;
	}

	/**
	 * @param iExtension Takes an IExtension object.
	 */
	public void setExtensionServant(IExtension iExtension) 
	{
		_extensionServant = iExtension;
	}
}
