// Stand-in for the service framework's manager: it holds the process's one ORB (JacORB, relocated in
// this jar), made on the first call from the system properties and listening on 127.0.0.1 unless
// OAIAddr is set.
package com.crystaldecisions.enterprise.ocaframework;

import java.util.Properties;

import org.omg.CORBA.ORB;

public final class ServiceMgrFactory
{
    private static final ServiceMgr _serviceMgr = new ServiceMgr();

    private ServiceMgrFactory() {}

    public static ServiceMgr getServiceMgr()
    {
        return _serviceMgr;
    }

    public static final class ServiceMgr
    {
        private ORB _orb = null;

        private ServiceMgr() {}

        public synchronized ORB getORB()
        {
            if (_orb == null)
            {
                Properties props = new Properties();
                props.putAll(System.getProperties());
                props.putIfAbsent("OAIAddr", "127.0.0.1");
                _orb = ORB.init(new String[0], props);
            }
            return _orb;
        }
    }
}
