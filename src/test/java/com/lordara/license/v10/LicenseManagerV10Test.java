/*
 * Builds a self-signed certificate, wraps it as PEM and expects LicenseManager_v10 verification to
 * fail with INVALID_LICENSEFILE.
 */
package com.lordara.license.v10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.TestPki;
import com.lordara.license.LicenseException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.KeyPair;
import java.util.Base64;

import org.junit.Test;

public class LicenseManagerV10Test {

	/** A certificate licence that names no host is refused by the host check. */
	@Test
	public void certificateWithoutHostsIsRefused() throws Exception {
		// Registers the provider before any key or certificate work.
		LordaraProvider.addAsProvider(false, false);
		KeyPair kp = TestPki.keyPair();
		// The subject and issuer names are the same, and the certificate is signed with its own
		// key pair.
		byte[] der = new TestPki.Cert("CN=licence test", kp.getPublic(), "CN=licence test", kp).issue().getEncoded();
		// PEM body: MIME Base64 wrapped at 64 characters with LF breaks, between the BEGIN and END
		// lines.
		String pem = "-----BEGIN CERTIFICATE-----\n"
			+ Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der) + "\n-----END CERTIFICATE-----\n";
		try {
			new LicenseManager_v10(pem).createVerifier("1.0").doVerify();
			fail("licence accepted");
		} catch (LicenseException e) {
			// The test checks the error code, not only the exception type.
			assertEquals(LicenseException.INVALID_LICENSEFILE, e.getErrorCode());
		}
	}
}
