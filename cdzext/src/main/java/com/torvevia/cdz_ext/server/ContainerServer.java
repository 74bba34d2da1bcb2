/*
 * Entry point of the extension container process. It routes standard output and error into the
 * trace log and tries to load the RepoProxy JNI singleton. It then builds a ContainerExtension
 * from the arguments, writes the ExtensionFactory IOR to the file named by
 * extension_factory.ior.filepath and serves requests on the ORB. If startup fails, it writes class
 * and library paths and the stack trace to that path with "_error" appended.
 */
package com.torvevia.cdz_ext.server;

import com.sap.tracelog.Admin;
import com.sap.tracelog.TraceLog;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class ContainerServer 
{
	
	private static Object _repoProxyHandler = null;
	
    public static void main(String[] args) 
    {
	    // Output is redirected before any other step prints, so later prints land in TraceLog;
	    // each PrintStream flushes on println.
	    LoggingOutputStream out = new LoggingOutputStream(TraceLog.M);
	    System.setOut(new PrintStream(out, true));
	
	    LoggingOutputStream err = new LoggingOutputStream(TraceLog.Error);
	    System.setErr(new PrintStream(err, true));
	
		System.setProperty("tracelog.name","ContainerServer_");
		Admin.MutableDeviceAdmin admin = Admin.MutableDevice.main.deviceAdmin();
	
		ContainerExtension ex;
		FileOutputStream errorFile = null;
		String errorFilePath="";
	
		// dynamically load the Java RepoProxy JNI singleton
		java.lang.reflect.Method m;
    	try 
    	{
    		// The class is loaded by name, so this code has no compile-time link to it; any
    		// failure is only logged, and startup goes on.
    		m = Class.forName("com.torvevia.repoproxy.jni.RepoProxyForJNI").getMethod("getInstance", new Class[0]);
    		_repoProxyHandler = m.invoke(null, new Object[0]);
    	} 
    	catch (Throwable e) 
    	{
    		TraceLog.Error(e, "Unable to load the RepoProxy JNI singleton");
    	}
	
		try
		{
			// This path is computed first so the catch block has a target; an unset property gives
			// the path "null_error".
			errorFilePath = System.getProperties().getProperty("extension_factory.ior.filepath")+"_error";
			new ContainerServer();
			String logdir = System.getProperty("bo_trace.log_dir");
			TraceLog.M("LogDir: " + logdir);
			if(logdir==null)
				logdir="c:";
			admin.logdir(logdir);
			TraceLog.M("Container server....");
			for(int i=0;i<args.length;i++)
			{
				TraceLog.M("args["+i+"] = "+args[i]);
			}
			ex = new ContainerExtension(args);
			ex.dumpExtensionFactoryIOR(System.getProperties().getProperty("extension_factory.ior.filepath"));
			// This call blocks while the ORB serves requests, which is why the IOR file is written
			// first.
			ex.run();
		}
		catch(Throwable e)
		{
			TraceLog.Error(e, "ContainerServer failed to start");
			try
			{
				// write the startup failure details into the error file
				errorFile = new FileOutputStream(errorFilePath);
				errorFile.write( ("java.class.path = "+System.getProperty("java.class.path")+"\n").getBytes("UTF-8") );
				errorFile.write( ("java.library.path = "+System.getProperty("java.library.path")+"\n").getBytes("UTF-8") );
				errorFile.write( ("businessobjects.connectivity.directory = "+System.getProperty("businessobjects.connectivity.directory")+"\n").getBytes("UTF-8") );
				errorFile.write( "\n".getBytes("UTF-8") );
				errorFile.write( e.toString().getBytes("UTF-8") );
				StackTraceElement[] strace = e.getStackTrace();
				for(int i=0;i<strace.length;i++)
				{
					errorFile.write( (strace[i].toString()+"\n").getBytes("UTF-8") );
				}
				//so buffers are flushed
				errorFile.flush();
				errorFile.close();
				errorFile=null;
			}
			catch (Exception e1) 
			{
				TraceLog.Error("unable to write ior error file: "+e1);
				// errorFile is cleared once closed, so a write that failed leaves it set
				if(errorFile!=null) try { errorFile.close(); } catch (Exception e2) {}
				TraceLog.Error(e, "Throwable exception: ");
			} 
		}
    }
}
