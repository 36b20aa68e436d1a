/*
 * Exercises PKCS7Manager's CMS jobs with a self-signed RSA certificate and its key, checking the
 * results with Bouncy Castle. Outputs of sign and authSign are parsed back as CMSSignedData; their
 * content is compared and their signer is verified against the certificate. removeContentType and
 * addContentType must round-trip, and eb_verify must turn false after a one-bit change. Jobs that
 * read the class's string table must throw NullPointerException from inside the named PKCS7Manager
 * method, which assertStopsAtHiddenString checks in the top stack frame. issueCertificate runs
 * once before all tests and fills the shared keys and cert.
 */
package com.lordara.core.wrapper.pkcs.pkcs7;

import static org.junit.Assert.*;

import com.lordara.TestPki;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * PKCS7Manager's jobs on a certificate and key the test issues. The class's string table
 * (encodedTable) is declared and left empty, so a job that reads a hidden string stops there with
 * the NullPointerException of its own table read; jobs that read none run to the end.
 */
public class PKCS7ManagerTest {
	/**
	 * Passed explicitly to each Bouncy Castle builder and verifier on the test side instead of
	 * being registered with Security.
	 */
	private static final Provider BC = new BouncyCastleProvider();
	/**
	 * getBytes() uses the platform default charset, so the exact bytes depend on the platform, but
	 * every check compares against this same array.
	 */
	private static final byte[] CONTENT = "계약서 본문 / contract text".getBytes();
	/**
	 * The signing time is Base64 of the decimal seconds string 1700000000; the tests expect it
	 * back as 1700000000000 ms in the signingTime attribute.
	 */
	private static final String TIME = Base64.getEncoder().encodeToString("1700000000".getBytes());

	private static KeyPair keys;
	private static X509Certificate cert;

	@BeforeClass
	public static void issueCertificate() throws Exception {
		// the app registers the project's provider at start (MainActivity.onCreate)
		LordaraProvider.changeMode();
		// A 2048-bit RSA pair; the certificate below is signed SHA256withRSA with its private
		// half.
		keys = TestPki.keyPair(2048);
		X500Name dn = new X500Name("CN=Signer,O=Test,C=KR");
		// Self-signed: subject and issuer are the same DN and the certificate is signed with its
		// own key. It has serial 7 and is valid from 1600000000000 ms until one day (86400000 ms)
		// after the test starts.
		cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(new JcaX509v3CertificateBuilder(dn,
				BigInteger.valueOf(7), new Date(1600000000000L),
				new Date(System.currentTimeMillis() + 86400000L), dn, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(keys.getPrivate())));
	}

	/**
	 * Wraps the private key as an encrypted PKCS#8 structure under AES-128-CBC password-based
	 * encryption, the form that sign and authSign take together with the password.
	 */
	private static byte[] encryptedKey(String password) throws Exception {
		return new JcaPKCS8EncryptedPrivateKeyInfoBuilder(keys.getPrivate())
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC).setProvider(BC)
						.build(password.toCharArray()))
				.getEncoded();
	}

	/**
	 * Fails unless the attached content equals CONTENT and the first signer verifies against cert;
	 * it returns that signer so callers can inspect its attributes.
	 */
	private static SignerInformation checkedSigner(byte[] contentInfo) throws Exception {
		CMSSignedData cms = new CMSSignedData(contentInfo);
		assertArrayEquals(CONTENT, (byte[]) cms.getSignedContent().getContent());
		SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)));
		return si;
	}

	/** The job throws the NullPointerException of its own encodedTable read. */
	private static void assertStopsAtHiddenString(String method, ThrowingRunnable job) {
		// The top stack frame must be in PKCS7Manager and in the named method, so an NPE thrown
		// from a helper or from the test itself fails the check.
		NullPointerException e = assertThrows(NullPointerException.class, job);
		assertEquals(PKCS7Manager.class.getName(), e.getStackTrace()[0].getClassName());
		assertEquals(method, e.getStackTrace()[0].getMethodName());
	}

	/**
	 * Signs CONTENT with SHA256, decrypting the key with the same password it was encrypted under
	 * and passing TIME as the signing time.
	 */
	private static byte[] signed() throws Exception {
		return new PKCS7Manager().sign(cert, encryptedKey("pw"), "pw", CONTENT, "SHA256", null, TIME);
	}

	@Test
	public void signDecryptsTheKeyAndMakesAVerifiableSignedData() throws Exception {
		SignerInformation si = checkedSigner(signed());
		Time t = Time.getInstance(si.getSignedAttributes().get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));
		assertEquals(1700000000000L, t.getDate().getTime());
	}

	@Test
	public void authSignWrapsASignatureMadeOutside() throws Exception {
		final PKCS7Manager pm = new PKCS7Manager();
		// setAuthentedAttributes returns the DER SET of signed attributes, signingTime included;
		// the outside signature is made over exactly these bytes, so they must reach authSign
		// unchanged.
		byte[] attrs = pm.setAuthentedAttributes(CONTENT, TIME, "SHA256");
		AttributeTable table = new AttributeTable(ASN1Set.getInstance(attrs));
		assertEquals(1700000000000L,
				Time.getInstance(table.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate().getTime());
		// The signature over the attribute bytes is made by the test through the JCA, outside
		// PKCS7Manager.
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(keys.getPrivate());
		s.update(attrs);

		// authSign assembles the SignedData around the given signature and also keeps the result,
		// which getSignedData must return byte for byte.
		byte[] out = pm.authSign(cert, CONTENT, attrs, s.sign(), null, "SHA256", null);
		checkedSigner(out);
		assertArrayEquals(out, pm.getSignedData());

		// signing with the key itself loads certificate and key, then stops in doCipherAttribute
		final byte[] key = encryptedKey("pw");
		// The top frame is expected to be createSignature, a PKCS7Manager method reached from this
		// authSign overload, which takes the encoded certificate, the encrypted key and the
		// password.
		assertStopsAtHiddenString("createSignature",
				() -> pm.authSign(cert.getEncoded(), key, "pw", CONTENT, "SHA256", "", ""));
	}

	@Test
	public void contentTypeIsRemovedAndAddedAndEbVerifyChecksTheBareSignedData() throws Exception {
		PKCS7Manager pm = new PKCS7Manager();
		byte[] signed = signed();
		// removeContentType and addContentType must be exact inverses on this input.
		byte[] bare = pm.removeContentType(signed);
		assertArrayEquals(signed, pm.addContentType(bare));
		assertTrue(pm.eb_verify(bare));
		bare[bare.length - 1] ^= 1; // the signature value is the last element
		// Flipping the lowest bit of the last byte changes the signature value, so eb_verify must
		// now return false.
		assertFalse(pm.eb_verify(bare));
	}

	@Test
	public void verifyingJobsStopAtTheirFirstLogLine() throws Exception {
		final byte[] signed = signed();
		final PKCS7Manager pm = new PKCS7Manager();
		assertStopsAtHiddenString("verify", () -> pm.verify(signed));
		// verify has already parsed its input before it throws, so getSignedDataObject holds the
		// single certificate the signed data carries.
		assertEquals(1, pm.getSignedDataObject().getCertificatesAsVector().size());
		assertStopsAtHiddenString("authVerify", () -> pm.authVerify(signed));
		// Unlike sign, addSign receives the private key object itself rather than encrypted key
		// bytes.
		assertStopsAtHiddenString("addSign", () -> pm.addSign(cert, keys.getPrivate(), signed));
	}

	@Test
	public void envelopJobsStopBeforeEncryptingOrDecrypting() throws Exception {
		// Builds an EnvelopedData for cert with Bouncy Castle, an AES-128-CBC content key wrapped
		// to the certificate's RSA key, to feed the decrypt-side jobs.
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
		final byte[] enveloped = gen.generate(new CMSProcessableByteArray(CONTENT),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(BC).build()).getEncoded();
		final PKCS7Manager pm = new PKCS7Manager();
		// Each call must fail with an NPE whose top frame is the very method the test called.
		assertStopsAtHiddenString("envelop_encrypt", () -> pm.envelop_encrypt(CONTENT, cert, null, null));
		assertStopsAtHiddenString("envelop_decrypt",
				() -> pm.envelop_decrypt(enveloped, cert, keys.getPrivate(), "1.2.3.4"));
		assertStopsAtHiddenString("signedAndEnveloped_encrypt",
				() -> pm.signedAndEnveloped_encrypt("1.2.840.113549.1.7.4", enveloped, cert));
	}

	@Test
	public void setPropertyStopsAtItsSeparator() {
		final PKCS7Manager pm = new PKCS7Manager();
		// Even this setter, which takes only two strings, must throw the NPE from inside
		// setProperty.
		assertStopsAtHiddenString("setProperty", () -> pm.setProperty("name", "value"));
	}
}
