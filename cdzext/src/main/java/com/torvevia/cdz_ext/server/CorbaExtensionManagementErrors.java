/*
 * Integer error codes in two nested holders, major and minor, with zero meaning NO_ERROR in both;
 * private constructors stop instances being made outside.
 */
package com.torvevia.cdz_ext.server;

public class CorbaExtensionManagementErrors 
{
	
	private CorbaExtensionManagementErrors()
	{
	}
	
	public class MajorCodes
	{
		public static final int NO_ERROR = 0;
		public static final int CORBA_EXTENSION_FACTORY_ERROR = 1;
		
		private MajorCodes()
		{
		}
	}
	
	public class MinorCodes
	{
		public static final int NO_ERROR = 0;
		public static final int EXTENSION_CREATION_ERROR = 1;
		// error when getting the (CORBA) extension descriptor list
		public static final int SUPPORTED_EXTENSION_DESCRIPTOR_RETRIEVAL_ERROR = 2;
		
		private MinorCodes()
		{
		}
	}
}
