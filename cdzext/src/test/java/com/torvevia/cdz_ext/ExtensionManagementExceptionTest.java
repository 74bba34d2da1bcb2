/*
 * Checks what ExtensionManagementException keeps: its message, its codes, and its cause's stack
 * trace. Also checks how ExtensionFactoryServant turns that data into the IDL
 * ExtensionMgmtException, with the message and trace sent as UTF-8 bytes.
 */
package com.torvevia.cdz_ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionMgmtException;
import com.torvevia.cdz_ext.server.ExtensionFactoryServant;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ExtensionManagementExceptionTest
{
	private static String utf8(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void keepsMessageCodesAndTheCausesTrace()
	{
		ExtensionManagementException e = new ExtensionManagementException(
				new IllegalStateException("root cause"), "load failed", 1, 2);

		assertEquals("load failed", e.getMessage());
		// getMessage(true) adds the fixed separator and then the cause's trace after the plain
		// message.
		assertTrue(e.getMessage(true), e.getMessage(true).startsWith("load failed - Origin Exception Stack Trace : "));
		assertTrue(e.getMessage(true), e.getMessage(true).contains("java.lang.IllegalStateException: root cause"));
		assertEquals(1, e.getMajorCode());
		assertEquals(2, e.getMinorCode());
		// toString gives the class name, the message, and both codes in parentheses.
		assertEquals("com.torvevia.cdz_ext.ExtensionManagementException : load failed (major=1, minor=2)", e.toString());
		// With no cause, the trace is an empty string rather than null.
		assertEquals("", new ExtensionManagementException("no cause", 1, 2).getStackTraceAsString());
	}

	@Test
	public void convertExceptionCarriesCodesMessageAndTraceAsUtf8()
	{
		ExtensionManagementException e = new ExtensionManagementException(
				new IllegalStateException("cause"), "échec", 2, 1);

		ExtensionMgmtException converted = ExtensionFactoryServant.convertException(e);

		assertEquals(2, converted.errorCode);
		assertEquals(1, converted.minorCode);
		assertEquals("échec", utf8(converted.errorMessage));
		assertEquals(e.getStackTraceAsString(), utf8(converted.stackTrace));
	}

	@Test
	public void createExceptionCarriesCodesMessageAndTraceAsUtf8()
	{
		// createException builds the IDL exception straight from a Throwable, so its trace begins
		// with the Throwable's own first line.
		ExtensionMgmtException created = ExtensionFactoryServant.createException(
				new RuntimeException("cause"), "créé", 1, 2);

		assertEquals(1, created.errorCode);
		assertEquals(2, created.minorCode);
		assertEquals("créé", utf8(created.errorMessage));
		assertTrue(utf8(created.stackTrace).startsWith("java.lang.RuntimeException: cause"));
	}
}
