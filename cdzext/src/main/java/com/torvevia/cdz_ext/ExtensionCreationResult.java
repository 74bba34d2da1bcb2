/*
 * Pairs an extension instance with a flag telling whether its singleton already existed; both are
 * fixed by the constructor and only read afterwards.
 */
package com.torvevia.cdz_ext;

/**
 * Describe the result of the IExtensionFactory.createExtension operation
 */
public class ExtensionCreationResult {
    
    private IExtension _extension = null;
    private boolean _singletonAlreadyExists = false;
    
    public ExtensionCreationResult( IExtension ext, boolean singletonInstance ) {
        _extension = ext;
        _singletonAlreadyExists = singletonInstance;
    }
    
    public IExtension getExtension() {
        return _extension;
    }
    
    /**
     * Returns the constructor's second argument unchanged, since no other code sets this flag.
     */
    public boolean _isSingletonAlreadyExists() {
        return _singletonAlreadyExists;
    }
}
