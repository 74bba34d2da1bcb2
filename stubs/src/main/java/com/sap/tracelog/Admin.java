// Stand-in for the trace log library: its administration, which only sets the trace file's
// directory (see TraceLog).
package com.sap.tracelog;

public final class Admin
{
    private Admin() {}

    public static final class MutableDevice
    {
        public static final MutableDevice main = new MutableDevice();

        private MutableDevice() {}

        public MutableDeviceAdmin deviceAdmin()
        {
            return new MutableDeviceAdmin();
        }
    }

    public static final class MutableDeviceAdmin
    {
        private MutableDeviceAdmin() {}

        /** From now on the trace is also written to a file in dir, named from the property tracelog.name. */
        public void logdir(String dir)
        {
            TraceLog.logdir(dir);
        }
    }
}
