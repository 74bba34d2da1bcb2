/*
 * Starts one container for the whole class on a server ORB and writes its factory IOR to a
 * temporary file. A separate client ORB reads that file and narrows the reference, so every test
 * call goes through the ORB. The static fields share this state across tests. stopContainer
 * deactivates the container before shutting down both ORBs.
 */
package com.torvevia.cdz_ext.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.Extension;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactory;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactoryHelper;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionMgmtException;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.torvevia.cdz_ext.server.ContainerExtension;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The container started on the example descriptor, called by a client ORB through the IOR file.
 */
public class RemoteExtensionFactoryTest
{
	private static ORB _serverOrb;
	private static ORB _clientOrb;
	private static ContainerExtension _container;
	private static ExtensionFactory _factory;

	static ORB newOrb()
	{
		Properties props = new Properties();
		props.setProperty("OAIAddr", "127.0.0.1");
		return ORB.init(new String[0], props);
	}

	/** Points the container at the example descriptor and its jar's folder. */
	static void useExampleDescriptor()
	{
		// These paths are relative, so the tests must run from the example module's folder, where
		// the descriptor and the built classes are found.
		System.setProperty("bo_cluster.config_dir", ".");
		System.setProperty("bo_cluster.classes_dir", "target");
		System.setProperty("bo_cluster.common_classes_dir", "target");
	}

	@BeforeClass
	public static void startContainer() throws Exception
	{
		useExampleDescriptor();
		_serverOrb = newOrb();
		_container = new ContainerExtension(_serverOrb);
		// The IOR goes through a file, as an outside client would get it, and the file is deleted
		// once read.
		Path ior = Files.createTempFile("ExtensionFactory", ".ior");
		_container.dumpExtensionFactoryIOR(ior.toString());

		_clientOrb = newOrb();
		_factory = ExtensionFactoryHelper.narrow(_clientOrb.string_to_object(Files.readString(ior)));
		Files.delete(ior);
	}

	@AfterClass
	public static void stopContainer() throws Exception
	{
		// The container is deactivated before its ORB is shut down, and the client ORB is shut
		// down first.
		_container.deactivateContainer();
		_clientOrb.shutdown(true);
		_serverOrb.shutdown(true);
	}

	@Test
	public void listsTheSampleExtension() throws Exception
	{
		ExtensionDescriptor[] supported = _factory.getSupportedExtensions();
		assertEquals(1, supported.length);
		assertEquals("sample", supported[0].name);
		assertEquals("1.0", supported[0].version);
	}

	@Test
	public void givesTheSameActivatedExtensionEachTime() throws Exception
	{
		// Two creations with the same descriptor return equivalent references, so the factory
		// reuses the one activated extension.
		Extension first = _factory.createExtension(new ExtensionDescriptor("sample", "1.0"));
		Extension second = _factory.createExtension(new ExtensionDescriptor("sample", "1.0"));
		assertTrue(first._is_equivalent(second));
		// The reference must support the Extension IDL interface.
		assertTrue(first._is_a("IDL:OCA/OCAcdz/WICDZExtensions/Extension:1.0"));
	}

	@Test
	public void unknownNameOrVersionRaisesCreationError()
	{
		// An unknown name and an unknown version both fail. They carry major 2 and minor 2 across
		// the ORB, the same codes the library raises.
		assertCreationFails(new ExtensionDescriptor("unknown", "1.0"));
		assertCreationFails(new ExtensionDescriptor("sample", "2.0"));
	}

	private static void assertCreationFails(ExtensionDescriptor descriptor)
	{
		try
		{
			_factory.createExtension(descriptor);
			fail("created " + descriptor.name + " " + descriptor.version);
		}
		catch (ExtensionMgmtException e)
		{
			assertEquals(2, e.errorCode);
			assertEquals(2, e.minorCode);
		}
	}
}
