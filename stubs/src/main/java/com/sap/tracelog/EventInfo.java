// Stand-in for the trace log library: one kind of trace event (see TraceLog).
package com.sap.tracelog;

public final class EventInfo
{
    private final String _name;

    EventInfo(String name)
    {
        _name = name;
    }

    public void println(String text)
    {
        TraceLog.write(_name, text);
    }

    /** Writes the scope's opening line; closing the returned Scoper writes its closing line. */
    public Scope.Scoper scope(String format, Object... args)
    {
        return new Scope.Scoper(this, TraceLog.format(format, args));
    }
}
