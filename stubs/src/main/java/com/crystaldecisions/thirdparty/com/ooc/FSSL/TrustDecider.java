// Stand-in for the vendor ORB's SSL trust decider: a plain type, so that TrustDeciderImpl compiles.
package com.crystaldecisions.thirdparty.com.ooc.FSSL;

public interface TrustDecider
{
    boolean is_trusted(Certificate[] certChain);
}
