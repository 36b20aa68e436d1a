/*
 * Builds OCSP requests, single responses and basic responses with the library's own classes,
 * encodes them to DER and reads them back with those classes and with Bouncy Castle's OCSP
 * classes. Agreement with the second toolkit shows that the encoding follows the standard
 * structure. The round trip through the same classes shows that fields and extensions survive. One
 * small PKI of a self-signed CA, a user certificate and a second leaf for the revoked case is
 * built before all tests and shared by them.
 */
package com.lordara.core.ocsp;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.core.ocsp.extensions.AcceptableResponses;
import com.lordara.core.ocsp.extensions.ArchiveCutoff;
import com.lordara.core.ocsp.extensions.CrlID;
import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.core.ocsp.extensions.ServiceLocator;
import com.lordara.TestPki;

/** OCSP requests and responses built, signed, encoded, parsed and verified. */
public class OCSPObjectsTest {
	private static final String CA_DN = "CN=OCSP Test CA, O=Test, C=KR";
	/**
	 * Filled once by pki() and only read by the tests.
	 */
	private static KeyPair caKeys, userKeys;
	private static X509Certificate ca, user, revoked;

	@BeforeClass
	public static void pki() throws Exception {
		caKeys = TestPki.keyPair();
		userKeys = TestPki.keyPair();
		ca = TestPki.root(CA_DN, caKeys);
		// Both leaves are issued under CA_DN with the CA key, so a CertID built from ca and either
		// leaf hashes the CA's name and key.
		user = new TestPki.Cert("CN=User, O=Test, C=KR", userKeys.getPublic(), CA_DN, caKeys).issue();
		revoked = new TestPki.Cert("CN=Revoked, O=Test, C=KR", TestPki.keyPair().getPublic(), CA_DN, caKeys).issue();
	}

	@Test
	public void signedRequestWithExtensionsRoundTripsAndVerifies() throws Exception {
		OCSPRequest req = new OCSPRequest(user, ca);
		Nonce nonce = new Nonce();
		// A fixed nonce, so that the decoded value can be compared byte for byte.
		nonce.setNonce(new byte[] { 4, 0, 9, 2, 7, 1, 5, 3 });
		req.addExtension(nonce);
		req.addExtension(AcceptableResponses.RFC2560);
		// The request is signed with the user's private key, so only the user's public key must
		// verify it, as the checks below expect.
		req.sign(user, userKeys.getPrivate(), new AlgorithmID("SHA256withRSA"));
		byte[] der = req.getEncoded();

		// another toolkit reads the same request, its CertID and its signature
		OCSPReq bc = new OCSPReq(der);
		assertEquals(user.getSerialNumber(), bc.getRequestList()[0].getCertID().getSerialNumber());
		// matchesIssuer recomputes the issuer name and key hashes from the CA certificate, so it
		// passes only if the CertID was built from ca.
		assertTrue(bc.getRequestList()[0].getCertID().matchesIssuer(new JcaX509CertificateHolder(ca),
				new JcaDigestCalculatorProviderBuilder().build()));
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(user.getPublicKey())));

		OCSPRequest parsed = new OCSPRequest(der);
		// verify returns normally on a match and throws OCSPException for a wrong key.
		parsed.verify(user.getPublicKey());
		try {
			parsed.verify(caKeys.getPublic());
			fail("verified with the wrong key");
		} catch (OCSPException expected) {
		}
		assertEquals(1, parsed.size());
		assertEquals(req.getRequestAt(0).getCertID(), parsed.getRequestAt(0).getCertID());
		// Extensions are looked up by OID and decoded by the matching constructor, and the nonce
		// and the acceptable types must come back unchanged.
		assertArrayEquals(nonce.getNonce(), new Nonce(parsed.getExtensionValue(nonce.getExtensionID())).getNonce());
		AcceptableResponses types = new AcceptableResponses(
				parsed.getExtensionValue(AcceptableResponses.RFC2560.getExtensionID()));
		assertArrayEquals(AcceptableResponses.RFC2560.getAcceptableTypes(), types.getAcceptableTypes());

		// a request read unsigned can be signed afterwards
		OCSPRequest unsigned = new OCSPRequest(new OCSPRequest(user, ca).getEncoded());
		unsigned.sign(user, userKeys.getPrivate(), new AlgorithmID("SHA256withRSA"));
		new OCSPRequest(unsigned.getEncoded()).verify(user.getPublicKey());
	}

	@Test
	public void revocationReasonSurvivesEncoding() throws Exception {
		SingleResponse sr = new SingleResponse();
		sr.setCertID(new CertID(ca, revoked));
		sr.setThisUpdate(new Date());
		// Reason code 1 is keyCompromise in the CRLReason list, and it must survive encoding
		// inside the revoked status.
		sr.setStatusRevoked(new Date(), 1);
		SingleResponse parsed = new SingleResponse();
		parsed.decode(new DERDecoder(sr.getEncoded()));
		assertEquals(1, parsed.getRevocationReason());
	}

	@Test
	public void signedBasicResponseWithExtensionsRoundTripsAndVerifies() throws Exception {
		// Truncated to whole seconds so that dates read back from the encoding compare equal to
		// it.
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		Date revokedAt = new Date(now.getTime() - 86400000L);
		BasicResponse basic = new BasicResponse();
		ResponderID rid = new ResponderID();
		rid.setByName(ca);
		basic.setResponderID(rid);
		basic.add(new CertID(ca, user), SingleResponse.good, now, new Date(now.getTime() + 3600000L));
		// The revoked entry gets revokedAt and now, which the checks below read back as its
		// revocation time and thisUpdate.
		basic.add(new CertID(ca, revoked), SingleResponse.revoked, revokedAt, now, null);
		// CrlID carries a URL, CRL number 42 and a time, and ArchiveCutoff carries revokedAt; both
		// are read back by OID after parsing.
		CrlID crlId = new CrlID("http://127.0.0.1/ca.crl", BigInteger.valueOf(42), now);
		basic.addExtension(crlId);
		ArchiveCutoff cutoff = new ArchiveCutoff(revokedAt);
		basic.addExtension(cutoff);
		// The CA certificate is attached so that the parsed response lists it first in getCerts.
		basic.addCert(ca);
		basic.sign(caKeys.getPrivate(), new AlgorithmID("SHA256withRSA"));
		byte[] der = new OCSPResponse(OCSPResponse.SUCCESSFUL, basic).getEncoded();

		BasicOCSPResp bc = (BasicOCSPResp) new OCSPResp(der).getResponseObject();
		assertTrue(bc.isSignatureValid(new JcaContentVerifierProviderBuilder().build(ca.getPublicKey())));
		// Bouncy Castle reports good status as null, so null here means the first entry is good.
		assertNull(bc.getResponses()[0].getCertStatus());
		assertEquals(revokedAt, ((RevokedStatus) bc.getResponses()[1].getCertStatus()).getRevocationTime());
		// The responder ID was set by name from ca, so it must equal the CA's DN.
		assertEquals(new X500Name(CA_DN), bc.getResponderId().toASN1Primitive().getName());

		OCSPResponse parsed = new OCSPResponse(der);
		assertEquals(OCSPResponse.SUCCESSFUL, parsed.getStatus());
		BasicResponse pb = (BasicResponse) parsed.getResponse();
		pb.verify(ca.getPublicKey());
		try {
			pb.verify(userKeys.getPublic());
			fail("verified with the wrong key");
		} catch (OCSPException expected) {
		}
		// The order of the add calls is kept: entry 0 is the good certificate and entry 1 the
		// revoked one.
		assertEquals(2, pb.size());
		assertTrue(pb.getResponseAt(0).isStatusGood());
		assertEquals(new CertID(ca, user), pb.getResponseAt(0).getCertID());
		assertTrue(pb.getResponseAt(1).isStatusRevoked());
		assertEquals(revokedAt, pb.getResponseAt(1).getRevocationTime());
		assertEquals(now, pb.getResponseAt(1).getThisUpdate());
		assertEquals(ca, pb.getCerts()[0]);
		CrlID crl = new CrlID(pb.getExtensionValue(crlId.getExtensionID()));
		assertEquals("http://127.0.0.1/ca.crl", crl.getCRLUrl());
		assertEquals(BigInteger.valueOf(42), crl.getCRLNumber());
		assertEquals(now, crl.getCRLTime());
		assertEquals(revokedAt, new ArchiveCutoff(pb.getExtensionValue(cutoff.getExtensionID())).getCutoff());
	}

	@Test
	public void serviceLocatorReadsIssuerAndLocator() throws Exception {
		// The ServiceLocator value is a sequence of the issuer name and an
		// AuthorityInformationAccess, here holding one OCSP URI.
		byte[] value = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { new X500Name(CA_DN),
				new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1:8080/ocsp")) })
				.getEncoded();
		ServiceLocator locator = new ServiceLocator(value);
		// The decoded issuer must equal the CA certificate's subject name.
		assertEquals(new Name(ca.getSubjectX500Principal().getName()), locator.getIssuer());
		com.lordara.asn1.useful.GeneralName[] where = locator.get(
				new com.lordara.asn1.ASN1OID(AccessDescription.id_ad_ocsp.getId()));
		// get with the id-ad-ocsp OID returns the location names, whose text is the URI.
		assertEquals("http://127.0.0.1:8080/ocsp", where[0].toString());
	}
}
