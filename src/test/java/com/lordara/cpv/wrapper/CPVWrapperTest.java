/*
 * Builds a small PKI with TestPki (a self-signed root, a CA signed by it, and leaves signed by the
 * CA) and checks what CPVWrapper.validate returns or throws for it. setUp runs once: it writes the
 * root and an unconstrained CA into the class folder and lists both under trust.certs in the
 * shared config. Tests that need other settings copy or rebuild that Properties instead of
 * changing it, and assertFails passes only when the exact exception class comes out.
 */
package com.lordara.cpv.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Path validation through CPVWrapper, on chains issued by the test. */
public class CPVWrapperTest {
	/**
	 * A class rule, so the files setUp writes stay in place for every test; config refers to them
	 * by path.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String ROOT = "C=KR,O=Test,CN=Root";
	static final String CA = "C=KR,O=Test,CN=CA";
	static final String POLICY = "1.3.6.1.4.1.99999.7.1", ANY_POLICY = "2.5.29.32.0";
	/**
	 * Shared by all certificates: every leaf carries eeKeys, which is why validatesGoodChain can
	 * compare the result's public key with it.
	 */
	static KeyPair rootKeys, caKeys, eeKeys;
	static X509Certificate root;
	static Properties config = new Properties();

	@BeforeClass
	public static void setUp() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		rootKeys = TestPki.keyPair();
		caKeys = TestPki.keyPair();
		eeKeys = TestPki.keyPair();
		// Self-issued: subject and issuer are both ROOT and it is signed with its own keys, the
		// form a trust anchor takes.
		TestPki.Cert r = new TestPki.Cert(ROOT, rootKeys.getPublic(), ROOT, rootKeys);
		r.ca = true;
		// Root and CA both assert anyPolicy, so a leaf's POLICY is not cut off higher up the
		// chain.
		r.policies = new String[] { ANY_POLICY };
		root = r.issue();
		File rootFile = TestFiles.write(tmp.getRoot(), "root.der", root.getEncoded());
		File caFile = TestFiles.write(tmp.getRoot(), "ca.der", ca(null).getEncoded());
		// Comma-separated, root first and CA second; appliesPoliciesAndNameConstraints relies on
		// this order when it swaps the CA.
		config.setProperty("trust.certs", rootFile + "," + caFile);
	}

	static X509Certificate ca(String permittedDn) throws Exception {
		TestPki.Cert c = new TestPki.Cert(CA, caKeys.getPublic(), ROOT, rootKeys);
		c.ca = true;
		// Distinct serials (2 unconstrained, 3 with a permitted DN) keep the two CA certificates,
		// which share subject and key, apart.
		c.serial = java.math.BigInteger.valueOf(permittedDn == null ? 2 : 3);
		c.policies = new String[] { ANY_POLICY };
		c.permittedDn = permittedDn;
		return c.issue();
	}

	/**
	 * Returns the unissued template so a test can change issuer key, dates, policies or
	 * alternative names before calling issue().
	 */
	static TestPki.Cert ee(String subject) {
		TestPki.Cert c = new TestPki.Cert(subject, eeKeys.getPublic(), CA, caKeys);
		c.policies = new String[] { POLICY };
		return c;
	}

	@Test
	public void validatesGoodChain() throws Exception {
		X509Certificate ee = ee("C=KR,O=Test,CN=User").issue();
		CertPathValidateResult result = new CPVWrapper(config, null).validate(ee);
		// The CA is also listed under trust.certs, yet the anchor expected is the root.
		assertEquals(root, result.getTrustAnchorCert());
		assertArrayEquals(eeKeys.getPublic().getEncoded(), result.getPublicKey().getEncoded());
		assertNotNull(result.getPolicyTree());
		assertTrue(x509CertificateInfo.validate(ee, config, null));
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		config.store(stored, null);
		File configFile = TestFiles.write(tmp.getRoot(), "cpv.properties", stored.toByteArray());
		assertTrue(x509CertificateInfo.validate(ee, configFile.getPath(), null));
	}

	@Test
	public void validatesByLocalTimeWhenTheTimeServerIsNotFound() throws Exception {
		// a malformed address fails without any lookup
		X509Certificate ee = ee("C=KR,O=Test,CN=Clock").issue();
		// With no usable time server, validation falls back to the local clock and still ends at
		// the root.
		assertEquals(root, new CPVWrapper(config, null).validate(ee, "[bad]:37").getTrustAnchorCert());
	}

	/**
	 * Exact class match, so a subclass of expected fails too. The fail() call raises an
	 * AssertionError, which is not an Exception, so it escapes the catch.
	 */
	static void assertFails(Class<? extends Exception> expected, Properties config, X509Certificate cert) {
		try {
			new CPVWrapper(config, null).validate(cert);
			fail("validated: " + cert.getSubjectDN());
		} catch (Exception e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void rejectsBadSignatureExpiryAndUntrustedRoot() throws Exception {
		TestPki.Cert forged = ee("C=KR,O=Test,CN=Forged");
		// Names CA as issuer but is signed with a fresh key, so the signature check fails.
		forged.issuerKey = TestPki.keyPair().getPrivate();
		assertFails(CertSigVerifyFailException.class, config, forged.issue());

		TestPki.Cert expired = ee("C=KR,O=Test,CN=Expired");
		// Valid from ten days ago until yesterday, so now is after notAfter.
		expired.notBefore = new Date(System.currentTimeMillis() - 10 * TestPki.DAY);
		expired.notAfter = new Date(System.currentTimeMillis() - TestPki.DAY);
		assertFails(CertTimeVerifyFailException.class, config, expired.issue());

		KeyPair otherKeys = TestPki.keyPair();
		X509Certificate stranger = TestPki.root("C=KR,O=Other,CN=Root", otherKeys);
		// A root that is not under trust.certs, alone and as issuer of a leaf; both must raise
		// plain PathValidateException, not a subclass.
		assertFails(PathValidateException.class, config, stranger);
		TestPki.Cert strangersUser = new TestPki.Cert("C=KR,O=Other,CN=User", eeKeys.getPublic(), "C=KR,O=Other,CN=Root", otherKeys);
		assertFails(PathValidateException.class, config, strangersUser.issue());
	}

	@Test
	public void appliesPoliciesAndNameConstraints() throws Exception {
		Properties policyConfig = new Properties();
		policyConfig.putAll(config);
		policyConfig.setProperty("initial.policies", POLICY);
		new CPVWrapper(policyConfig, null).validate(ee("C=KR,O=Test,CN=Policy").issue());
		TestPki.Cert other = ee("C=KR,O=Test,CN=Policy");
		other.policies = new String[] { "1.2.3.5" };
		assertFails(ExplicitPolicyRequiredException.class, policyConfig, other.issue());
		// a leaf asserting anyPolicy takes the user's initial policies
		other.policies = new String[] { ANY_POLICY };
		assertNotNull(new CPVWrapper(policyConfig, null).validate(other.issue()).getPolicyTree());

		File caFile = TestFiles.write(tmp.getRoot(), "ca-constrained.der", ca("C=KR,O=Test").getEncoded());
		Properties constrained = new Properties();
		// Keeps the root path and swaps the CA: "/t/root.der,/t/ca.der" becomes
		// "/t/root.der,/t/ca-constrained.der". Only trust.certs is set in this Properties.
		constrained.setProperty("trust.certs", config.getProperty("trust.certs").replaceFirst(",.*", "," + caFile));
		new CPVWrapper(constrained, null).validate(ee("C=KR,O=Test,CN=Inside").issue());
		// O=Else lies outside the CA's permitted subtree C=KR,O=Test.
		assertFails(NameConstraintsViolationException.class, constrained, ee("C=KR,O=Else,CN=Outside").issue());
		// each alternative name must lie in the permitted subtrees, not only the first
		TestPki.Cert alt = ee("C=KR,O=Test,CN=Inside");
		alt.altNames = new GeneralName[] { new GeneralName(new X500Name("C=KR,O=Test,CN=Mail")),
				new GeneralName(new X500Name("C=KR,O=Else,CN=Mail")) };
		assertFails(NameConstraintsViolationException.class, constrained, alt.issue());
	}

	@Test
	public void checksStatusOfEachCertificateUnlessUndeterminedIsIgnored() throws Exception {
		Properties checking = new Properties();
		checking.putAll(config);
		checking.setProperty("check.status", "true");
		// no distribution points: the CRL manager cannot determine the status
		assertFails(UndeterminedCertStatusException.class, checking, ee("C=KR,O=Test,CN=Status").issue());
		// Undetermined status is then accepted and the same leaf validates.
		checking.setProperty("ignore.undetermined", "true");
		new CPVWrapper(checking, null).validate(ee("C=KR,O=Test,CN=Status").issue());
	}
}
