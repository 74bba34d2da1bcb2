package com.torvevia.cdz_ext;

import com.crystaldecisions.enterprise.ocaframework.idl.OCA.OCAcdz.WICDZExtensions.ExtensionDescriptor;

/**
 * Helper class for WICDZ Extension Containers handling
 */
public class CorbaExtensionHelpers {

    /**
     * Converts an ExtensionProperties instance into an ExtensionDescriptor CORBA struct
     */
    public static ExtensionDescriptor convert( ExtensionProperties props ) {
        // Only name and version are carried over to the CORBA struct; a null props throws
        // NullPointerException here.
        ExtensionDescriptor result = new ExtensionDescriptor();
        result.name = props.getName();
        result.version = props.getVersion();
        return result;
    }

}
