/*
 * Checks how AbstractExtension.remove() uses the deleter set on it. With a deleter, remove()
 * passes the extension itself to it exactly once. With no deleter, remove() does nothing and does
 * not throw. If the deleter throws, remove() turns that into an ExtensionManagementException.
 */
package com.torvevia.cdz_ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class AbstractExtensionTest
{
	@Test
	public void removeHandsTheExtensionToItsDeleter() throws Exception
	{
		List<IExtension> removed = new Vector<IExtension>();
		AbstractExtension extension = new AbstractExtension();
		// The deleter takes the extension being removed, so a method reference to List.add is
		// enough to record each call.
		extension.setDeleter(removed::add);

		extension.remove();

		assertEquals(1, removed.size());
		assertSame(extension, removed.get(0));
	}

	@Test
	public void removeWithoutDeleterDoesNothing() throws Exception
	{
		// No setDeleter call here, so the test passes as long as remove() does not throw.
		new AbstractExtension().remove();
	}

	@Test
	public void failingDeleterGivesRemovalError()
	{
		AbstractExtension extension = new AbstractExtension();
		// The deleter throws an Error, not an Exception, yet the next asserts show it is still
		// wrapped. The result has major code 3, minor code 0, and a trace that keeps the Error's
		// own message.
		extension.setDeleter(e -> { throw new Error("deleter broke"); });
		try
		{
			extension.remove();
			fail("remove() ignored the failure");
		}
		catch (ExtensionManagementException e)
		{
			assertEquals(3, e.getMajorCode());
			assertEquals(0, e.getMinorCode());
			assertTrue(e.getStackTraceAsString(), e.getStackTraceAsString().contains("java.lang.Error: deleter broke"));
		}
	}
}
