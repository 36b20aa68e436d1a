/*
 * Tests CertStatusManager.getInstance for the "crl" kind. With user-defined CRLs in the
 * parameters, the manager judges certificates from those CRLs: serial 11 is valid, while serial
 * 12, listed with a null reason, is not and leaves no error message. Without user CRLs, isValid
 * throws UndeterminedCertStatusException both for a certificate with no CRL location and for one
 * whose CRL must be fetched over HTTP. An unknown kind name raises NoSuchAlgorithmException.
 */
package com.lordara.cpv.manager.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.TestPki;
import com.lordara.TestServers;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.CRLs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.junit.Test;

/** CertStatusManager.getInstance with CRL parameters, as x509CertificateInfo.checkCertStatus reaches it. */
public class CRLCertStatusManagerTest {
	static final String CA = "C=KR,O=Test,CN=Status CRL CA";

	/**
	 * A null crlUri issues the certificate with no CRL distribution point.
	 */
	static X509Certificate user(KeyPair caKeys, long serial, String crlUri) throws Exception {
		TestPki.Cert c = TestPki.user(CA, caKeys, BigInteger.valueOf(serial));
		c.crlUri = crlUri;
		return c.issue();
	}

	@Test
	public void crlParametersChooseTheCrlManager() throws Exception {
		KeyPair caKeys = TestPki.keyPair();
		CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
		params.useUserDefinedCRL = true;
		params.userDefinedCompleteCRLs = new CRLs();
		// Lists serial 12 with a null reason; the cast makes singletonMap infer Map<BigInteger,
		// Integer>.
		params.userDefinedCompleteCRLs.add(TestPki.crl(CA, caKeys, 1, Collections.singletonMap(BigInteger.valueOf(12), (Integer) null)));
		CertStatusManager csm = CertStatusManager.getInstance("crl", params);
		csm.setCertificate(user(caKeys, 11, "ca.crl"));
		assertTrue(csm.isUsable());
		assertTrue(csm.isValid());
		// The same manager is reused; setCertificate switches the certificate that isValid judges
		// next.
		csm.setCertificate(user(caKeys, 12, "ca.crl"));
		assertFalse(csm.isValid());
		assertNull(csm.getErrorMessage());
	}

	@Test
	public void undeterminedWithoutDistributionPointOrFetchedCrl() throws Exception {
		// The provider and server store must be set up before the HTTP fetch is attempted.
		LordaraProvider.addAsProvider(false, false);
		TestServers.configureStore();
		KeyPair caKeys = TestPki.keyPair();
		CertStatusManager csm = CertStatusManager.getInstance("crl", new CRLCertStatusManagerParameters());
		try (TestServers.Http http = new TestServers.Http(TestPki.crl(CA, caKeys, 1, Collections.<BigInteger, Integer>emptyMap()))) {
			// One loop covers both cases: null for no distribution point, then the test server's
			// URL.
			for (String cdp : new String[] { null, http.url() }) {
				csm.setCertificate(user(caKeys, 13, cdp));
				try {
					csm.isValid();
					fail(cdp);
				} catch (UndeterminedCertStatusException e) {
					// no distribution point; the fetch stops at the hidden provider name (README)
				}
			}
		}
		try {
			// An unknown kind with an empty anonymous parameters subclass must be refused by
			// getInstance.
			CertStatusManager.getInstance("other", new CertStatusManagerParameters() {});
			fail();
		} catch (NoSuchAlgorithmException e) {
		}
	}
}
