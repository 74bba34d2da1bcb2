package com.torvevia.cdz_ext;

/**
 * Plain int codes rather than an enum, so any int is accepted, e.g. by setEntryPoint.
 */
public class ExtensionEntryPointType
{
	/**
	 * Corba entry point type
	 */
	public final static int CORBA_ENTRY_POINT = 1;
	
	/**
	 * POJO entry point type
	 */
	public final static int POJO_ENTRY_POINT  = 2;
}
