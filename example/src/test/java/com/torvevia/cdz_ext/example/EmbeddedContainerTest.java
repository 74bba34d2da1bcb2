/*
 * Builds a ContainerExtension on a local ORB, creates an extension through its factory, and then
 * deactivates the container. After that, both the factory and the extension it created must be
 * gone from the ORB. A second deactivation must not throw.
 */
package com.torvevia.cdz_ext.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.Extension;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;
import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionFactory;
import com.crystaldecisions.thirdparty.org.omg.CORBA.OBJECT_NOT_EXIST;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.torvevia.cdz_ext.server.ContainerExtension;

import org.junit.Test;

public class EmbeddedContainerTest
{
	@Test
	public void deactivatedContainerNoLongerServesTheFactoryOrItsExtensions() throws Exception
	{
		// Reuses the sibling test's setup, so the descriptor and class folders are resolved the
		// same way.
		RemoteExtensionFactoryTest.useExampleDescriptor();
		ORB orb = RemoteExtensionFactoryTest.newOrb();
		try
		{
			ContainerExtension container = new ContainerExtension(orb);
			ExtensionFactory factory = container.getExtensionFactory();
			assertEquals(1, factory.getSupportedExtensions().length);
			// The extension is created before deactivation, so the test can check afterwards that
			// it was deactivated too.
			Extension extension = factory.createExtension(new ExtensionDescriptor("sample", "1.0"));

			container.deactivateContainer();

			try
			{
				// A call on the deactivated factory must raise OBJECT_NOT_EXIST.
				factory.getSupportedExtensions();
				fail("the factory still answers");
			}
			catch (OBJECT_NOT_EXIST expected)
			{
			}
			// Extension has no operation of its own: ask the ORB whether the object still exists
			assertTrue(extension._non_existent());
			// The second call checks that deactivating twice does not throw.
			container.deactivateContainer();
		}
		finally
		{
			// Shut down in finally, so a failed assert still releases the ORB.
			orb.shutdown(true);
		}
	}
}
