package com.torvevia.cdz_ext.server;

import com.crystaldecisions.thirdparty.com.ooc.CORBA.LocalObject;
import com.crystaldecisions.thirdparty.com.ooc.FSSL.Certificate;
import com.crystaldecisions.thirdparty.com.ooc.FSSL.TrustDecider;

/**
 * Implementation of {@link TrustDecider} that trusts every certificate chain
 * and exposes a single stored certificate.
 */
public class TrustDeciderImpl extends LocalObject implements TrustDecider
{
    private static final long serialVersionUID = 1;
    
    Certificate[] _caCertArray;
    
    TrustDeciderImpl(final Certificate cert)
    {
        // we support only one certificate
        _caCertArray = new Certificate[1];
        
        _caCertArray[0] = cert;
    }
    
    /**
     * Always trust certificate.
     * @return true always
     */
    public boolean 
        is_trusted(Certificate[] certChain) 
    {
        return true;
    }
    
    /** 
     * @return the stored certificate. 
     */
    public Certificate[] 
        getCertificates()
    {
        return _caCertArray;
    }
}
