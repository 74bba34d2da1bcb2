// Stand-in for the vendor ORB's SSL certificate type: a plain type, so that TrustDeciderImpl compiles.
package com.crystaldecisions.thirdparty.com.ooc.FSSL;

public interface Certificate
{
}
