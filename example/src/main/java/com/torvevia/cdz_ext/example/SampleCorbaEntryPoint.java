package com.torvevia.cdz_ext.example;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionPOA;
import com.torvevia.cdz_ext.AbstractExtension;
import com.torvevia.cdz_ext.ExtensionProperties;
import com.torvevia.cdz_ext.IExtensionCorbaEntryPoint;

/**
 * The sample extension's CORBA entry point: the servant that the container activates, bound to
 * the sample's POJO.
 */
public class SampleCorbaEntryPoint extends ExtensionPOA implements IExtensionCorbaEntryPoint
{
	private AbstractExtension _pojo = null;

	public void setExtensionPojo(AbstractExtension extensionPojo)
	{
		_pojo = extensionPojo;
	}

	public AbstractExtension getExtensionPojo()
	{
		return _pojo;
	}

	public ExtensionProperties getExtensionProperties()
	{
		return _pojo.getExtensionProperties();
	}
}
