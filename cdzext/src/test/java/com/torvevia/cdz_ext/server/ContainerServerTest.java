/*
 * Starts ContainerServer.main in a setup where writing the IOR fails, then reads the error file
 * that the failed startup leaves next to the IOR path.
 */
package com.torvevia.cdz_ext.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void failedStartupWritesTheErrorFile() throws Exception
	{
		File descriptors = tmp.newFolder("descriptors");
		File iorPath = tmp.newFolder("ior");
		System.setProperty("bo_cluster.config_dir", descriptors.getPath());
		System.setProperty("bo_cluster.classes_dir", descriptors.getPath());
		System.setProperty("bo_cluster.common_classes_dir", descriptors.getPath());
		System.setProperty("bo_trace.log_dir", tmp.getRoot().getPath());
		// a directory: the IOR can't be written there
		System.setProperty("extension_factory.ior.filepath", iorPath.getPath());

		// Saved before main runs so the finally block can restore both streams, whatever main did
		// to them.
		PrintStream out = System.out;
		PrintStream err = System.err;
		try
		{
			ContainerServer.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}

		// The error file is the IOR path with _error appended. Its first line gives the class
		// path, and the rest holds the FileNotFoundException raised on the folder path.
		String error = Files.readString(Path.of(iorPath.getPath() + "_error"));
		assertTrue(error, error.startsWith("java.class.path = " + System.getProperty("java.class.path") + "\n"));
		assertTrue(error, error.contains("java.io.FileNotFoundException: " + iorPath.getPath()));
	}
}
