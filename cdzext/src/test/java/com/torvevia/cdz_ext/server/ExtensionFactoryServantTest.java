/*
 * Checks that a servant built with no arguments finds descriptor files from the
 * businessobjects.workdir property. Here the resources folder sits two levels above workdir, under
 * services/ExtensionFactoryService. The returned IDL descriptors carry each extension's name and
 * version.
 */
package com.torvevia.cdz_ext.server;

import static org.junit.Assert.assertEquals;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionFactoryServantTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void servantWithoutArgumentsListsTheDescriptorsUnderTheWorkdir() throws Exception
	{
		File workdir = tmp.newFolder("bin", "workdir");
		File resources = tmp.newFolder("services", "ExtensionFactoryService", "resources");
		// The extension has no entrypoint, yet it is still listed.
		Files.writeString(new File(resources, "webi_java_ext_w.xml").toPath(),
				"<extensions><extension name=\"w\" version=\"3\"/></extensions>");
		System.setProperty("businessobjects.workdir", workdir.getPath());

		ExtensionDescriptor[] supported = new ExtensionFactoryServant().getSupportedExtensions();

		assertEquals(1, supported.length);
		assertEquals("w", supported[0].name);
		assertEquals("3", supported[0].version);
	}
}
