// Stand-in for the vendor ORB's SSL certificate type: it holds one X.509 certificate.
package com.crystaldecisions.thirdparty.com.ooc.FSSL;

import java.security.cert.X509Certificate;

public interface Certificate
{
    X509Certificate getCertificate();
}
