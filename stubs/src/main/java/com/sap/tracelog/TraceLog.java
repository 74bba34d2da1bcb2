// Stand-in for the trace log library: a small trace writer. Each line goes to the standard error that
// the process started with (never through System.err, which may be routed back into this log) and,
// once Admin sets a log directory, to a file there.
package com.sap.tracelog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class TraceLog
{
    public static final EventInfo M = new EventInfo("M");
    public static final EventInfo XS = new EventInfo("XS");
    public static final EventInfo L = new EventInfo("L");
    public static final EventInfo Warning = new EventInfo("Warning");
    public static final EventInfo Error = new EventInfo("Error");

    private static final PrintStream _stderr = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
    private static PrintStream _file = null;

    private TraceLog() {}

    public static void M(String text) { M.println(text); }

    public static void XS(String text) { XS.println(text); }

    public static void Warning(String text) { Warning.println(text); }

    public static void Error(String format, Object... args) { Error.println(format(format, args)); }

    public static void Error(Throwable t, String text)
    {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace, true));
        Error.println(text + System.lineSeparator() + trace);
    }

    static String format(String format, Object... args)
    {
        return args.length == 0 ? format : String.format(format, args);
    }

    static synchronized void write(String event, String text)
    {
        String line = String.format("%1$tF %1$tT.%1$tL [%2$s] %3$s: %4$s", System.currentTimeMillis(),
                Thread.currentThread().getName(), event, text);
        _stderr.println(line);
        if (_file != null) _file.println(line);
    }

    static synchronized void logdir(String dir)
    {
        String name = System.getProperty("tracelog.name", "trace_") + ProcessHandle.current().pid() + ".log";
        try
        {
            PrintStream file = new PrintStream(new FileOutputStream(new File(dir, name), true), true, "UTF-8");
            if (_file != null) _file.close();
            _file = file;
        }
        catch (Exception e)
        {
            write("Error", "unable to open the trace file " + name + " in " + dir + ": " + e);
        }
    }
}
