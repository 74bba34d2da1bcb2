// Stand-in for the vendor ORB's local object base class: the ORB's own LocalObject.
package com.crystaldecisions.thirdparty.com.ooc.CORBA;

public abstract class LocalObject extends org.omg.CORBA.LocalObject
{
    private static final long serialVersionUID = 1L;
}
