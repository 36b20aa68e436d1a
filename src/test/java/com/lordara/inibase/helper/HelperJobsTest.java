package com.lordara.inibase.helper;

import static org.junit.Assert.*;

import java.io.File;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.NoSuchProviderException;
import java.util.MissingResourceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;
import com.lordara.TestPki;

/** INICryptoHelper and CertificateInfo, each up to its hidden name. */
public class HelperJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The private key loads from a file; the certificate factory and the SEED cipher are asked
	 * for by a provider name the code keeps hidden, so those calls stop there.
	 */
	@Test
	public void cryptoHelperLoadsKeyAndStopsAtTheHiddenProvider() throws Exception {
		TestPki.UserCerts certs = new TestPki.UserCerts(null, null);
		File keyFile = TestFiles.write(tmp.getRoot(), "signPri.key", TestPki.pkcs8(certs.userKeys.getPrivate(), "pw"));
		assertEquals(((RSAPrivateCrtKey) certs.userKeys.getPrivate()).getPrivateExponent(),
				((RSAPrivateCrtKey) INICryptoHelper.loadPrivateKey(keyFile.getPath(), "pw")).getPrivateExponent());

		try {
			INICryptoHelper.loadCertificate(certs.user.getEncoded());
			fail("the certificate factory comes from a hidden provider");
		} catch (NoSuchProviderException expected) {
		}
		try {
			INICryptoHelper.seedEncrypt("0123456789abcdef".getBytes(), "fedcba9876543210".getBytes(), "text".getBytes());
			fail("the SEED key factory comes from a hidden provider");
		} catch (NoSuchProviderException expected) {
		}
	}

	@Test
	public void certificateInfoStopsAtItsHiddenBundleName() throws Exception {
		TestPki.UserCerts certs = new TestPki.UserCerts(null, null);
		try {
			new CertificateInfo(certs.user);
			fail("CertificateInfo loads a bundle whose name is hidden and not shipped");
		} catch (ExceptionInInitializerError expected) {
			assertTrue(expected.getCause() instanceof MissingResourceException);
		}
	}
}
