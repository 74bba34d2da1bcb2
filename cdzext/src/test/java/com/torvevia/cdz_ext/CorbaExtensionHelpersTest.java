/*
 * Checks that CorbaExtensionHelpers.convert copies an ExtensionProperties' name and version into
 * the public fields of the IDL ExtensionDescriptor.
 */
package com.torvevia.cdz_ext;

import static org.junit.Assert.assertEquals;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;

import org.junit.Test;

public class CorbaExtensionHelpersTest
{
	@Test
	public void convertGivesTheNameAndVersion()
	{
		ExtensionProperties props = new ExtensionProperties();
		props.setName("report");
		props.setVersion("2.1");

		// Only the name and version are set before the call, and only they are checked afterwards.
		ExtensionDescriptor descriptor = CorbaExtensionHelpers.convert(props);

		assertEquals("report", descriptor.name);
		assertEquals("2.1", descriptor.version);
	}
}
