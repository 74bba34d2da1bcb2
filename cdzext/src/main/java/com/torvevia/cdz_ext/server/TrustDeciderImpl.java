package com.torvevia.cdz_ext.server;

import com.crystaldecisions.thirdparty.com.ooc.CORBA.LocalObject;
import com.crystaldecisions.thirdparty.com.ooc.FSSL.Certificate;
import com.crystaldecisions.thirdparty.com.ooc.FSSL.TrustDecider;

import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link TrustDecider} that trusts the certificate chains issued
 * under a single stored CA certificate, which it exposes.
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
     * Trusts a chain that validates (PKIX, without revocation) up to the stored CA certificate.
     * @return true if the chain validates, false otherwise
     */
    public boolean 
        is_trusted(Certificate[] certChain) 
    {
        if( certChain.length == 0 ) return false;
        try
        {
            List<X509Certificate> path = new ArrayList<X509Certificate>();
            for( int i = 0; i < certChain.length; i++ )
                path.add( certChain[i].getCertificate() );
            PKIXParameters params = new PKIXParameters( Collections.singleton( new TrustAnchor( _caCertArray[0].getCertificate(), null ) ) );
            params.setRevocationEnabled( false );
            CertPathValidator.getInstance( "PKIX" ).validate( CertificateFactory.getInstance( "X.509" ).generateCertPath( path ), params );
            return true;
        }
        catch( Exception e )
        {
            return false;
        }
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
