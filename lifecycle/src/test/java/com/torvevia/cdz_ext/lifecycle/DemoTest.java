/*
 * Runs the lifecycle package's demo main with standard output captured in UTF-8. It then checks
 * that three contexts were cleaned: two with a session part and one without.
 */
package com.torvevia.cdz_ext.lifecycle;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DemoTest
{
	@Test
	public void demoCleansItsThreeContexts() throws Exception
	{
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush is on so every println reaches the buffer before it is read. The finally block
		// restores the console.
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try
		{
			com.torvevia.cdz_ext.lifecycle.Test.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}

		String printed = captured.toString("UTF-8");
		assertTrue(printed, printed.contains("cleaning context [server_instance1]session1"));
		assertTrue(printed, printed.contains("cleaning context [server_instance2]session2"));
		// The line separator right after the bracket proves that this context has no session part,
		// as opposed to the first check.
		assertTrue(printed, printed.contains("cleaning context [server_instance1]" + System.lineSeparator()));
	}
}
