package com.lordara.core.x509;

import static org.junit.Assert.*;

import java.io.File;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.TestPki.UserCerts;
import com.lordara.TestServers;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;

/**
 * Loading certificates, reading their fields and the virtual-ID check.
 * Loading from PEM, file or URL and the VID hash comparison ask the JCA for a provider whose name
 * the code keeps hidden; those jobs run up to that call and the tests show the code's handling.
 */
public class CertificateJobsTest {
	private static final String ID_NUMBER = "8001011234567";
	private static final byte[] RANDOM = "twenty random bytes!".getBytes();
	private static UserCerts certs;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void issue() throws Exception {
		certs = new UserCerts(ID_NUMBER, RANDOM);
	}

	private static byte[] extension(X509Certificate cert, String oid) {
		return ASN1OctetString.getInstance(ASN1OctetString.getInstance(cert.getExtensionValue(oid)).getOctets())
				.getOctets();
	}

	@Test
	public void loadsFromBytesAndReadsFields() throws Exception {
		X509Certificate user = certs.user;
		byte[] der = user.getEncoded();
		X509Certificate loaded = x509CertificateInfo.loadCertificate(der);
		assertArrayEquals(der, loaded.getEncoded());
		String pem = x509CertificateInfo.X509CertificateToPem(user);
		assertTrue(pem.contains(new String(Base64Util.encode(der), "US-ASCII")));

		assertArrayEquals(extension(user, "2.5.29.14"), x509CertificateInfo.getSubjectKeyIdentifierKeyID(loaded));
		assertArrayEquals(extension(certs.ca, "2.5.29.14"), x509CertificateInfo.getAuthorityKeyIdentifierKeyID(loaded));
		assertEquals(UserCerts.POLICY, x509CertificateInfo.getCertOID(loaded));
		assertTrue(x509CertificateInfo.getCRLDistPoints(loaded).contains(UserCerts.CRL_URL));
		String access = x509CertificateInfo.getAuthorityInfoAccess(loaded);
		assertTrue(access, UserCerts.OCSP_URL.equals(access) || UserCerts.CA_ISSUERS_URL.equals(access));
		assertTrue(x509CertificateInfo.verifyCert(loaded, certs.ca));

		X509CertImpl impl = new X509CertImpl(der);
		assertEquals(user.getSerialNumber(), impl.getSerialNumber());
		assertEquals(user.getNotAfter(), impl.getNotAfter());
		assertTrue(impl.getSubjectDn().contains("Hong Gildong"));
	}

	@Test
	public void pemFileAndUrlLoadsStopAtTheHiddenProvider() throws Exception {
		String pem = x509CertificateInfo.X509CertificateToPem(certs.user);
		try {
			x509CertificateInfo.loadCertificate(pem);
			fail("PEM is parsed by a factory of a hidden provider");
		} catch (Exception expected) {
			assertTrue(TestPki.stoppedAtHiddenProvider(expected));
		}
		File file = TestFiles.write(tmp.getRoot(), "user.der", certs.user.getEncoded());
		try {
			x509CertificateInfo.loadCertificateFromFile(file.getPath());
			fail("a file is parsed by a factory of a hidden provider");
		} catch (Exception expected) {
			assertTrue(TestPki.stoppedAtHiddenProvider(expected));
		}

		try (TestServers.Http server = new TestServers.Http("/user.pem", pem.getBytes("US-ASCII"))) {
			// The body is fetched; the parse failure is logged and reported as null.
			assertNull(x509CertificateInfo.loadCertFromURL(server.url()));
			assertEquals(1, server.hits);
		}
	}

	/** checkVID looks for an otherName under an OID it keeps hidden; the test's certificates carry one of their own. */
	@Test
	public void virtualIdSearchStopsAtTheHiddenIdentityDataOid() throws Exception {
		byte[] random = Base64Util.encode(RANDOM);
		x509CertificateInfo info = new x509CertificateInfo();
		try {
			info.checkVID(certs.user, ID_NUMBER, random);
			fail("no otherName of the test's certificate is under the OID it looks for");
		} catch (INICoreException expected) {
		}
		assertNull(info.getVID());
		assertArrayEquals(RANDOM, info.getVIDRandom());

		try {
			new x509CertificateInfo().checkVID(certs.ca, ID_NUMBER, random);
			fail("a certificate without identity data must be refused");
		} catch (INICoreException expected) {
		}
	}
}
