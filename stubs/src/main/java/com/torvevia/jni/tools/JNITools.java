// Stand-in for the native registry access: it reads a value from the java.util.prefs user
// preferences, at the node named by the key with each backslash read as '/'. It writes nothing.
package com.torvevia.jni.tools;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class JNITools
{
    private static final Registry _registry = new Registry();

    private JNITools() {}

    public static Registry getRegistry()
    {
        return _registry;
    }

    public static final class Registry
    {
        private Registry() {}

        /** @return the value, or null where the key or the value is missing */
        public String getRegistryKeyValue(String key, String valueName) throws BackingStoreException
        {
            Preferences root = Preferences.userRoot();
            String path = key.replace('\\', '/');
            return root.nodeExists(path) ? root.node(path).get(valueName, null) : null;
        }
    }
}
