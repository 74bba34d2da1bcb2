/*
 * Checks TrustDeciderImpl, built on one stored CA certificate. It trusts a peer chain signed by
 * that CA, whether or not the CA is included in the chain. It rejects a chain signed by a
 * different CA that only shares the CA's name, that CA on its own, and an empty chain.
 */
package com.torvevia.cdz_ext.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.crystaldecisions.thirdparty.com.ooc.FSSL.Certificate;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Chains made with openssl (EC P-256, valid until 2126): "peer" signed by the "Test CA", and the same
 * "peer" signed by another self-signed CA that takes the name "Test CA".
 */
public class TrustDeciderImplTest
{
	private static final String CA = """
		-----BEGIN CERTIFICATE-----
		MIIBijCCATGgAwIBAgIUCfJ3t7AKh84hIV9zBxg9G7dcbmcwCgYIKoZIzj0EAwIw
		EjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTgwMzM2MzlaGA8yMTI2MTEyNDAz
		MzYzOVowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEH
		A0IABLquZj5GIM6a4oU+5qbi53X0dFBexwkqqTjHpzkWYxdUvQwWdcjBffm2wvga
		mVAaE6u+NB9T0Zce/x6P9DERwlujYzBhMB0GA1UdDgQWBBQkTwmZMLnbe1BBbsNf
		IlEnYe0h8DAfBgNVHSMEGDAWgBQkTwmZMLnbe1BBbsNfIlEnYe0h8DAPBgNVHRMB
		Af8EBTADAQH/MA4GA1UdDwEB/wQEAwICBDAKBggqhkjOPQQDAgNHADBEAiAsglXN
		wJgVgDB+X0PudkeKxgNwv3wCRbdqBrqCp6BEZQIgJuL6tyr/+ozl5OmbdjhWoVHG
		thy6HXxGPVhmKtNUU24=
		-----END CERTIFICATE-----
		""";
	private static final String PEER = """
		-----BEGIN CERTIFICATE-----
		MIIBHTCBxAIURjLyvC1ujJ0NoOe7ek4MzEuuGqUwCgYIKoZIzj0EAwIwEjEQMA4G
		A1UEAwwHVGVzdCBDQTAgFw0yNjEyMTgwMzM2MzlaGA8yMTI2MTEyNDAzMzYzOVow
		DzENMAsGA1UEAwwEcGVlcjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABH7WfZpF
		Vr1bt1QL5RXTCLvkOpTufU5h0isxMlDwkbqQoLDdapo3F226Kppf0hlw+4vyN6Pw
		TXpOynqPdWkHuXYwCgYIKoZIzj0EAwIDSAAwRQIgHxa8fgZaimkhLRVKYrgWsDo6
		pFATZfhaqLV4O5AYOIgCIQCFeoKEBkK6sq3dUNlApAwxNCKWbtC7+NxKWF3SUeCB
		Ag==
		-----END CERTIFICATE-----
		""";
	private static final String FAKE_CA = """
		-----BEGIN CERTIFICATE-----
		MIIBjDCCATGgAwIBAgIUVTNHF878Ryvu9HMTIDVv7+lDgw0wCgYIKoZIzj0EAwIw
		EjEQMA4GA1UEAwwHVGVzdCBDQTAgFw0yNjEyMTgwMzM2MzlaGA8yMTI2MTEyNDAz
		MzYzOVowEjEQMA4GA1UEAwwHVGVzdCBDQTBZMBMGByqGSM49AgEGCCqGSM49AwEH
		A0IABF1Lr9169MNBTPjr6x9A46kDzrIZ87MDCB80jFoORHw1HDDrSPErubL7oota
		eh8NmqOqGCNZchEkHfqRFG1CehSjYzBhMB0GA1UdDgQWBBQ1fMPsIBQeWCpBeSGf
		HpieP/rfwTAfBgNVHSMEGDAWgBQ1fMPsIBQeWCpBeSGfHpieP/rfwTAPBgNVHRMB
		Af8EBTADAQH/MA4GA1UdDwEB/wQEAwICBDAKBggqhkjOPQQDAgNJADBGAiEA5dLV
		xM9W13YFkN5x20N9Xw/JOpa+VuRJcJ1dCIJJ0ZMCIQDwjA2FY38UJO4sD2P6T7nT
		cbFDTBcGxKVMiXdR1QzabA==
		-----END CERTIFICATE-----
		""";
	private static final String FORGED_PEER = """
		-----BEGIN CERTIFICATE-----
		MIIBHjCBxAIUT7+MiAsALZlojrnDhkKkXPEOrAswCgYIKoZIzj0EAwIwEjEQMA4G
		A1UEAwwHVGVzdCBDQTAgFw0yNjEyMTgwMzM2MzlaGA8yMTI2MTEyNDAzMzYzOVow
		DzENMAsGA1UEAwwEcGVlcjBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABH7WfZpF
		Vr1bt1QL5RXTCLvkOpTufU5h0isxMlDwkbqQoLDdapo3F226Kppf0hlw+4vyN6Pw
		TXpOynqPdWkHuXYwCgYIKoZIzj0EAwIDSQAwRgIhAIUDH7b2OymiHV/UEWgta2VV
		cyHzM5mv01YiubFxfbpBAiEAhzu/oX2AYY/3Mam4EjPUbxLTP6WtxlER5ieFbX6/
		qlw=
		-----END CERTIFICATE-----
		""";

	/**
	 * Parses the PEM with the standard X.509 CertificateFactory. The FSSL Certificate is then made
	 * as a lambda that returns the parsed X509Certificate.
	 */
	private static Certificate cert(String pem) throws Exception
	{
		X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
		return () -> x509;
	}

	@Test
	public void trustsOnlyChainsIssuedUnderTheStoredCa() throws Exception
	{
		TrustDeciderImpl decider = new TrustDeciderImpl(cert(CA));

		// The chain is ordered peer first, then issuer.
		assertTrue(decider.is_trusted(new Certificate[] { cert(PEER), cert(CA) }));
		// The stored CA is enough to check the peer, so the chain can omit it.
		assertTrue(decider.is_trusted(new Certificate[] { cert(PEER) }));
		// The names match, but the signature comes from a different key, so the chain is rejected.
		assertFalse(decider.is_trusted(new Certificate[] { cert(FORGED_PEER), cert(FAKE_CA) }));
		assertFalse(decider.is_trusted(new Certificate[] { cert(FAKE_CA) }));
		// An empty chain returns false; it does not throw.
		assertFalse(decider.is_trusted(new Certificate[0]));
	}
}
