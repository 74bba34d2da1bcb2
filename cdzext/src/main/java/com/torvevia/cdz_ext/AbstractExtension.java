package com.torvevia.cdz_ext;

import com.sap.tracelog.TraceLog;

/**
 * Implements the IExtension interface
 * So, just extend this class to implements a WICDZ Extension.
 * Set the ExtensionProperties through setExtensionProperties, even if it is a null object
 * Set also an deleter object implementing the IExtensionDeleter interface to allow the extension to be removed
 */
public class AbstractExtension implements IExtension {
    
    private ExtensionProperties _properties = null;
    private IExtensionDeleter   _deleter    = null;
    
    /**
     * Set the extension properties. Needed to fetch the extension name and version 
     * @param props
     */
    public void setExtensionProperties( ExtensionProperties props ) {
        _properties = props;
    }
    
    /**
     * Getter for the ExtensionProperties instance
     * @return the ExtensionProperties instance, as set by the container
     */
    public ExtensionProperties getExtensionProperties() {
        return _properties;
    }
    
	/**
	 * Setter for the extension deleter object. This object is called by remove()
	 * to request the extension removal from the runtime environment
	 * @param deleter
	 */
	public void setDeleter( IExtensionDeleter deleter )
	{
		_deleter = deleter;
	}
	
	/**
     * delegates the extension removal to the IExtensionDeleter.removeExtension( extension ) method
     */
	public void remove() throws ExtensionManagementException {
        try {
            // With no deleter set, remove() does nothing: nothing is logged and no exception is
            // thrown.
            if( _deleter == null ) return;
            
            TraceLog.M("removing the extension");
            
            _deleter.removeExtension( this );
            TraceLog.M("extension removed");
        }
        catch( Throwable e ) {
            // Every failure from the deleter, Errors included, is logged and rethrown as one
            // ExtensionManagementException with major code EXTENSION_REMOVAL_ERROR, so callers
            // handle a single checked type.
            TraceLog.Error( e, "unable to remove the extension" );
            
            throw new ExtensionManagementException( e,
                    "AbstractExtension.remove has failed : "+e.toString(), 
                    ExtensionManagementErrors.MajorCodes.EXTENSION_REMOVAL_ERROR, 
                    ExtensionManagementErrors.MinorCodes.NO_ERROR );
        }
	}
	
}
