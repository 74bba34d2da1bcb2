// Stand-in for the trace log library: a traced scope, opened by EventInfo.scope (see TraceLog).
package com.sap.tracelog;

public final class Scope
{
    private Scope() {}

    public static final class Scoper
    {
        private final EventInfo _event;
        private final String _text;

        Scoper(EventInfo event, String text)
        {
            _event = event;
            _text = text;
            event.println("{ " + text);
        }

        public void close()
        {
            _event.println("} " + _text);
        }
    }
}
