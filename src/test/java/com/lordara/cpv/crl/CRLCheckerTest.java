/*
 * Tests CRLChecker against CRLs built by TestPki for a self-signed test CA. Fetching a CRL by
 * HTTP, FTP or local path through CRLFetcher or HttpTransporter must end in a TransportException
 * caused by NoSuchProviderException after the source is reached. With CRLs supplied through
 * setUserCRLs and setUserDeltaCRLs, getCertStatus gives -1 for an unlisted serial and the entry's
 * CRL reason code for a listed one. It gives 255 in the cases shown where no status is decided: a
 * checker whose fetch stops, and a CRL whose signature fails checking. The CA keys and certificate
 * are made once in setUp.
 */
package com.lordara.cpv.crl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.TestServers;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.CRLs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Certificate status by CRL: fetching from the distribution point, and the status rules. */
public class CRLCheckerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String CA = "C=KR,O=Test,CN=CRL CA";
	static KeyPair caKeys;
	static X509Certificate ca;
	/**
	 * GOOD is never listed on a CRL here; REVOKED is the serial that most of the test CRLs list.
	 */
	static final BigInteger GOOD = BigInteger.valueOf(1001), REVOKED = BigInteger.valueOf(1002);

	@BeforeClass
	public static void setUp() throws Exception {
		// The project's provider and TestServers' store are set up once, before any checker or
		// fetch runs.
		LordaraProvider.addAsProvider(false, false);
		TestServers.configureStore();
		caKeys = TestPki.keyPair();
		ca = TestPki.root(CA, caKeys);
	}

	static X509Certificate user(BigInteger serial, String crlUri) throws Exception {
		TestPki.Cert c = TestPki.user(CA, caKeys, serial);
		c.crlUri = crlUri;
		return c.issue();
	}

	/**
	 * Every listed serial gets the same reason code; base is the base CRL number for a delta CRL
	 * and null for a complete one. Example: crl(caKeys, 6, 5, superseded, REVOKED) is delta CRL
	 * number 6 on base 5, listing REVOKED as superseded.
	 */
	static X509CRL crl(KeyPair keys, int number, Integer base, int reason, BigInteger... revoked) throws Exception {
		Map<BigInteger, Integer> r = new HashMap<BigInteger, Integer>();
		for (BigInteger s : revoked)
			r.put(s, reason);
		return TestPki.crl(CA, keys, number, base, r);
	}

	static CRLs crls(X509CRL... crl) {
		CRLs c = new CRLs();
		for (X509CRL one : crl)
			c.add(one);
		return c;
	}

	/** The transporter's parse needs a JCA provider under a name the code keeps hidden (README: stop). */
	static void assertStopsAtProvider(String location) {
		// Any normal return fails the test, and only a TransportException caused by
		// NoSuchProviderException passes; other exceptions propagate and fail it.
		try {
			CRLFetcher.getCRL(location, false);
			fail("fetched " + location);
		} catch (TransportException e) {
			assertTrue(e.getCause() instanceof NoSuchProviderException);
		}
	}

	@Test
	public void fetchesCrlByHttpUpToTheProviderStop() throws Exception {
		try (TestServers.Http http = new TestServers.Http(crl(caKeys, 1, null, CRLReason.keyCompromise, REVOKED))) {
			// the CRL store stops first (its digest asks for the same hidden provider)
			assertEquals(255, new CRLChecker(user(REVOKED, http.url())).getCertStatus());
			// No hits: the checker gave 255 without ever requesting the distribution point.
			assertEquals(0, http.hits);
			// The direct fetch reaches the server once before failing, so the failure comes after
			// the download, at the parse.
			assertStopsAtProvider(http.url());
			assertEquals(1, http.hits);
			try {
				// HttpTransporter.getCRL must fail the same way on the same URL.
				new com.lordara.core.wrapper.cpv.HttpTransporter(http.url()).getCRL();
				fail();
			} catch (TransportException e) {
				assertTrue(e.getCause() instanceof NoSuchProviderException);
			}
		}
	}

	@Test
	public void fetchesCrlByFtpAndFileUpToTheProviderStop() throws Exception {
		// The temporary folder serves both as the FTP root and, by plain path, as the file
		// location.
		TestFiles.write(tmp.getRoot(), "ca.crl", crl(caKeys, 1, null, CRLReason.keyCompromise, REVOKED).getEncoded());
		try (TestServers.Ftp ftp = new TestServers.Ftp(tmp.getRoot())) {
			assertStopsAtProvider(ftp.url("ca.crl"));
			// At least one login shows the FTP session was opened before the failure.
			assertTrue(ftp.logins() > 0);
		}
		// A plain filesystem path with no scheme is taken as a location too and fails at the same
		// point.
		assertStopsAtProvider(tmp.getRoot() + "/ca.crl");
	}

	@Test
	public void decidesStatusFromTheCrl() throws Exception {
		X509CRL crl = crl(caKeys, 1, null, CRLReason.keyCompromise, REVOKED);
		CRLChecker good = new CRLChecker(user(GOOD, null));
		good.setUserCRLs(crls(crl));
		// GOOD is absent from the CRL, which gives -1 and not revoked.
		assertEquals(-1, good.getCertStatus());
		assertFalse(good.isRevoked());

		// a later CRL (here another issuer's) does not undo the status found
		CRLChecker revoked = new CRLChecker(user(REVOKED, null));
		revoked.setUserCRLs(crls(crl, TestPki.crl("C=KR,O=Test,CN=Other CA", caKeys, 1, new HashMap<BigInteger, Integer>())));
		// The reason code of the matching entry, keyCompromise, becomes the status.
		assertEquals(CRLReason.keyCompromise, revoked.getCertStatus());
		assertTrue(revoked.isRevoked());
		assertNotNull(revoked.getRevokeDate());

		CRLChecker removed = new CRLChecker(user(REVOKED, null));
		// CRL number 2 lists REVOKED with reason removeFromCRL, which the checker treats as not
		// revoked and reports as -1.
		removed.setUserCRLs(crls(crl(caKeys, 2, null, CRLReason.removeFromCRL, REVOKED)));
		assertEquals(-1, removed.getCertStatus());
	}

	@Test
	public void appliesDeltaCrlOnlyToItsBase() throws Exception {
		// Base CRL 5 lists no serial, so any revoked status for REVOKED can only come from the
		// delta.
		X509CRL base = crl(caKeys, 5, null, CRLReason.keyCompromise);
		CRLChecker checker = new CRLChecker(user(REVOKED, null), null, false, true);
		checker.setUserCRLs(crls(base));
		checker.setUserDeltaCRLs(crls(crl(caKeys, 6, 5, CRLReason.superseded, REVOKED)));
		// Delta 6 names base 5, which is present, so its superseded entry gives the status.
		assertEquals(CRLReason.superseded, checker.getCertStatus());

		checker = new CRLChecker(user(REVOKED, null), null, false, true);
		checker.setUserCRLs(crls(base));
		// Delta 8 names base 7, which is absent, so its entry is not applied and the status stays
		// -1.
		checker.setUserDeltaCRLs(crls(crl(caKeys, 8, 7, CRLReason.superseded, REVOKED)));
		assertEquals(-1, checker.getCertStatus());
	}

	@Test
	public void verifiesCrlSignerWhenAsked() throws Exception {
		DefaultTrustManagerParameters trusted = new DefaultTrustManagerParameters();
		// The CA certificate is the only trust anchor of the TrustManager given to both checkers
		// below.
		trusted.addTrustCert(ca);
		TrustManager trustManager = new TrustManager(new DefaultTrustManager(trusted));
		CRLChecker genuine = new CRLChecker(user(REVOKED, null), trustManager, true, false);
		genuine.setUserCRLs(crls(crl(caKeys, 1, null, CRLReason.keyCompromise, REVOKED)));
		assertTrue(genuine.isRevoked());

		// names the CA's key as its signer, signed with another key
		KeyPair forger = new KeyPair(caKeys.getPublic(), TestPki.keyPair().getPrivate());
		CRLChecker forged = new CRLChecker(user(REVOKED, null), trustManager, true, false);
		forged.setUserCRLs(crls(crl(forger, 1, null, CRLReason.keyCompromise, REVOKED)));
		// The forged CRL's signature does not verify with the CA key, so its entry is not applied:
		// the status is 255 and isRevoked is false.
		assertEquals(255, forged.getCertStatus());
		assertFalse(forged.isRevoked());
	}
}
