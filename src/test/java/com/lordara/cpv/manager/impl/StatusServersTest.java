/*
 * Tests the "vfsvr", "ocspgd" and "oppra" status managers made by CertStatusManager.getInstance
 * against local test servers that record each request and answer per serial. Each manager gets
 * parameters loaded from an empty properties file. The test then writes host, port and other
 * settings into the parameter classes' static fields before calling isUsable or isValid, so those
 * settings are shared by every manager of that kind. Certificates come from two test CAs and carry
 * an OCSP URI and policy 1.2.410.9.1. The tests check verdicts, error messages, request counts and
 * what each request contains.
 */
package com.lordara.cpv.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.standin.OCSPGDStandIn;
import com.lordara.cpv.standin.OPPRAStandIn;
import com.lordara.cpv.standin.VFSVRStandIn;
import com.lordara.cpv.vfsvf.VFSVRException;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Status checks against the stand-ins of the VFSVR, OCSPGD and OPPRA servers, reached through
 * CertStatusManager.getInstance as x509CertificateInfo.checkCertStatus does. The stand-ins answer
 * with their own result codes; the clients compare them with hidden codes, so each test shows the
 * verdict the client's own code gives for that answer (README: stops).
 */
public class StatusServersTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String CA_A = "C=KR,O=Test,CN=Status CA A", CA_B = "C=KR,O=Test,CN=Status CA B";
	static KeyPair keysA, keysB;
	/**
	 * Path of an empty properties file given to every parameters constructor, so no setting comes
	 * from the file.
	 */
	static String config;

	@BeforeClass
	public static void setUp() throws Exception {
		keysA = TestPki.keyPair();
		keysB = TestPki.keyPair();
		config = TestFiles.write(tmp.getRoot(), "empty.properties", new byte[0]).getPath();
	}

	/**
	 * Every test certificate gets the same OCSP URI and the single policy 1.2.410.9.1, which only
	 * the version-4 OCSPGD request is expected to contain.
	 */
	static X509Certificate user(String ca, KeyPair caKeys, long serial) throws Exception {
		TestPki.Cert c = TestPki.user(ca, caKeys, BigInteger.valueOf(serial));
		c.ocspUri = "http://status.test/ocsp";
		c.policies = new String[] { "1.2.410.9.1" };
		return c.issue();
	}

	/**
	 * Sets client info and the certificate on the given manager and returns it for chaining; a
	 * manager can be re-pointed at a new certificate this way.
	 */
	static CertStatusManager check(CertStatusManager csm, X509Certificate cert) {
		csm.setClientInfo("client", "request-uri");
		csm.setCertificate(cert);
		return csm;
	}

	@Test
	public void vfsvrSendsTheCertificateAndStopsAtTheResultCode() throws Exception {
		X509Certificate cert = user(CA_A, keysA, 301);
		try (VFSVRStandIn server = new VFSVRStandIn("S-1", "stand-in answer", "u?")) {
			// Serial 301 is the certificate's own serial, so this entry is the one the server
			// looks up.
			server.setStatus(BigInteger.valueOf(301), "g?");
			CertStatusManager csm = check(CertStatusManager.getInstance("vfsvr", new VFSVRCertStatusManagerParameters(config)), cert);
			// Host and port are static and set after getInstance, so the manager reads them when
			// isValid runs, not when it is built.
			VFSVRCertStatusManagerParameters.host = "127.0.0.1";
			VFSVRCertStatusManagerParameters.port = server.getPort();
			assertTrue(csm.isUsable());
			try {
				csm.isValid();
				fail();
			} catch (UndeterminedCertStatusException e) {
				// isValid reports undetermined, wrapping a VFSVRException whose message includes
				// the server's answer text; getErrorMessage returns that exception's toString.
				assertTrue(e.getCauseException() instanceof VFSVRException);
				assertTrue(e.getCauseException().getMessage().contains("stand-in answer"));
				assertTrue(e.getCauseException().toString().equals(csm.getErrorMessage()));
			}
			// The server recorded the full certificate as the first item it received.
			assertEquals(cert, server.certificates.get(0));
			// Once the server is closed, the next request fails, and that must surface as the same
			// exception type.
			server.close();
			try {
				csm.isValid();
				fail();
			} catch (UndeterminedCertStatusException e) {
				assertTrue(e.getCauseException() instanceof VFSVRException);
			}
		}
	}

	/**
	 * All OCSPGD settings are static fields; only CA A's name is in issuers, which is why a CA B
	 * certificate is later not usable.
	 */
	static void configureOcspgd(int version, int port, boolean dbQuery) {
		OCSPGDCertStatusManagerParameters.version = version;
		OCSPGDCertStatusManagerParameters.ipAddr = "127.0.0.1";
		OCSPGDCertStatusManagerParameters.port = port;
		OCSPGDCertStatusManagerParameters.raCode = "RA-7";
		OCSPGDCertStatusManagerParameters.dbQuery = dbQuery;
		OCSPGDCertStatusManagerParameters.issuers = new String[] { "CN=Status CA A" };
	}

	@Test
	public void ocspgdSendsBothVersionsAndStopsAtTheResultCode() throws Exception {
		// Serial 0x4a1 is 1185 in decimal; the server matches it by the serial it parses out of
		// the request.
		X509Certificate cert = user(CA_A, keysA, 0x4a1);
		try (OCSPGDStandIn server = new OCSPGDStandIn("S-1", "unknown")) {
			server.setStatus(BigInteger.valueOf(0x4a1), "revoked");
			CertStatusManager csm = check(CertStatusManager.getInstance("ocspgd", new OCSPGDCertStatusManagerParameters(config)), cert);
			configureOcspgd(3, server.getPort(), true);
			assertTrue(csm.isUsable());
			// The revoked answer gives a false verdict, and the error message carries the status
			// between $ separators.
			assertFalse(csm.isValid());
			assertTrue(csm.getErrorMessage().contains("$revoked$"));
			// the first answer is not valid, so no second request follows
			assertEquals(1, server.requests.size());
			String request = new String(server.requests.get(0));
			// A version-3 request carries the serial, the RA code and the issuer DN but not the
			// certificate policy.
			assertEquals(BigInteger.valueOf(0x4a1), server.serialOf(server.requests.get(0)));
			assertTrue(request.contains("RA-7") && request.contains(cert.getIssuerDN().toString()));
			assertFalse(request.contains("1.2.410.9.1"));

			configureOcspgd(4, server.getPort(), false);
			assertFalse(csm.isValid());
			// Switching to version 4 with no DB query adds the certificate policy to the second
			// request.
			assertTrue(new String(server.requests.get(1)).contains("1.2.410.9.1"));

			// With version 5, isValid must be undetermined without sending anything, so the
			// request count stays at 2.
			configureOcspgd(5, server.getPort(), false);
			try {
				csm.isValid();
				fail();
			} catch (UndeterminedCertStatusException e) {
				assertEquals(2, server.requests.size());
			}
			// A certificate from CA B, whose issuer is not configured, is not usable and leaves an
			// error message.
			assertFalse(check(csm, user(CA_B, keysB, 2)).isUsable());
			assertNotNull(csm.getErrorMessage());
		}
	}

	/**
	 * Parallel arrays: index 0 is CA A's server at version 5 and index 1 is CA B's at version 4;
	 * subjects and advanced are empty for both.
	 */
	static void configureOppra(int portA, int portB) {
		OPPRACertStatusManagerParameters.raCode = "RA-8";
		OPPRACertStatusManagerParameters.versions = new int[] { 5, 4 };
		OPPRACertStatusManagerParameters.ipAddrs = new String[] { "127.0.0.1", "127.0.0.1" };
		OPPRACertStatusManagerParameters.ports = new int[] { portA, portB };
		OPPRACertStatusManagerParameters.issuers = new String[] { "CN=Status CA A", "CN=Status CA B" };
		OPPRACertStatusManagerParameters.subjects = new String[] { "", "" };
		OPPRACertStatusManagerParameters.advanced = new String[] { "", "" };
	}

	@Test
	public void oppraChoosesServerByIssuerAndStopsAtTheResultCode() throws Exception {
		// Two servers let the choice by issuer be seen: serial 76 is revoked on A and serial 77 is
		// good on B.
		try (OPPRAStandIn serverA = new OPPRAStandIn("S-1", "unknown"); OPPRAStandIn serverB = new OPPRAStandIn("S-1", "unknown")) {
			serverA.setStatus(BigInteger.valueOf(76), "revoked");
			serverB.setStatus(BigInteger.valueOf(77), "good");
			// This getInstance overload takes "P-9" as an extra value, which then appears in the
			// requests next to a $ separator.
			CertStatusManager csm = CertStatusManager.getInstance("oppra", "P-9", new OPPRACertStatusManagerParameters(config));
			configureOppra(serverA.getPort(), serverB.getPort());

			assertFalse(check(csm, user(CA_A, keysA, 76)).isValid());
			assertTrue(csm.getErrorMessage().contains("$revoked"));
			assertEquals(BigInteger.valueOf(76), serverA.serialOf(serverA.requests.get(0)));
			assertTrue(new String(serverA.requests.get(0)).contains("$P-9$"));

			// isValid is false even for a good answer, and the message still carries the server's
			// status text.
			assertFalse(check(csm, user(CA_B, keysB, 77)).isValid());
			assertTrue(csm.getErrorMessage().contains("$good"));
			String legacy = new String(serverB.requests.get(0));
			assertEquals(BigInteger.valueOf(77), serverB.serialOf(serverB.requests.get(0)));
			// The version-4 request to B carries the RA code and P-9 followed by a $.
			assertTrue(legacy.contains("RA-8") && legacy.contains("P-9$"));
			// A still has only one request, so the CA B certificate went to B alone.
			assertEquals(1, serverA.requests.size());

			// a manager made without a policy takes it from the certificate, not from an earlier manager
			CertStatusManager plain = CertStatusManager.getInstance("oppra", new OPPRACertStatusManagerParameters(config));
			configureOppra(serverA.getPort(), serverB.getPort());
			assertFalse(check(plain, user(CA_A, keysA, 76)).isValid());
			assertFalse(new String(serverA.requests.get(1)).contains("P-9"));

			X509Certificate stranger = user("C=KR,O=Test,CN=Other CA", keysB, 78);
			// An issuer outside the configured list is not usable, and isValid then throws without
			// contacting either server: the total stays at 3 requests, two to A and one to B.
			assertFalse(check(csm, stranger).isUsable());
			try {
				csm.isValid();
				fail();
			} catch (UndeterminedCertStatusException e) {
				assertEquals(3, serverA.requests.size() + serverB.requests.size());
			}
		}
	}
}
