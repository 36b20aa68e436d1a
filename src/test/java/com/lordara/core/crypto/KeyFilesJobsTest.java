/*
 * Checks INIHandlerKeyPair on RSA keys. It covers generating a pair, opening password-encrypted
 * PKCS#8 from bytes and from a file, changing that password, PEM public keys, raw PKCS#1 private
 * keys and OpenSSL-style encrypted PEM. The encrypted inputs are made with Bouncy Castle or
 * TestPki, so the handler is tested as a reader of what other tools write. Calls whose path needs
 * a provider absent from the test are expected to fail, and TestPki.stoppedAtHiddenProvider tells
 * that failure apart from any other.
 */
package com.lordara.core.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.OutputEncryptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.util.Base64Util;

/** Key pairs, key files and PKCS#12. */
public class KeyFilesJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Two RSA private keys count as the same when their private exponent and modulus agree,
	 * whatever key class or provider produced them.
	 */
	private static void assertSameKey(PrivateKey expected, PrivateKey actual) {
		assertEquals(((RSAPrivateCrtKey) expected).getPrivateExponent(), ((RSAPrivateCrtKey) actual).getPrivateExponent());
		assertEquals(((RSAPrivateCrtKey) expected).getModulus(), ((RSAPrivateCrtKey) actual).getModulus());
	}

	@Test
	public void keyPairsEncryptedPkcs8PemAndPkcs1AndPasswordChange() throws Exception {
		Object[] pair = INIHandlerKeyPair.generate(1024);
		PublicKey pub = (PublicKey) pair[0];
		PrivateKey priv = (PrivateKey) pair[1];
		// generate(1024) must give a modulus of exactly 1024 bits; pair[0] is the public key and
		// pair[1] the private key.
		assertEquals(1024, ((RSAPublicKey) pub).getModulus().bitLength());
		try {
			INIHandlerKeyPair.getEncryptedPrivateKey(priv, "old-pw");
			fail("the salt comes from a SecureRandom of a hidden provider");
		} catch (Exception expected) {
			assertTrue(TestPki.stoppedAtHiddenProvider(expected));
		}

		// TestPki makes the encrypted PKCS#8 instead, because the handler's own encryption stops
		// as shown above.
		byte[] encrypted = TestPki.pkcs8(priv, "old-pw");
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(encrypted, "old-pw".toCharArray()));
		File keyFile = TestFiles.write(tmp.getRoot(), "signPri.key", encrypted);
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(keyFile.getPath(), "old-pw"));

		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(encrypted, "old-pw".toCharArray(), "new-pw".toCharArray());
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(changed, "new-pw".toCharArray()));
		try {
			INIHandlerKeyPair.loadPrivateKey(changed, "old-pw".toCharArray());
			fail("the old password must no longer open the key");
		} catch (INICoreException expected) {
		}

		// The bytes from encodePemPubKey, read as a string, must parse back to the same modulus.
		RSAPublicKey decodedPub = INIHandlerKeyPair.decodePemPubKey(new String(INIHandlerKeyPair.encodePemPubKey((RSAPublicKey) pub)));
		assertEquals(((RSAPublicKey) pub).getModulus(), decodedPub.getModulus());

		// PrivateKeyInfo unwraps the PKCS#8 encoding to its inner RSAPrivateKey structure, which
		// is the PKCS#1 form decodeRSAPrivateKey reads.
		byte[] pkcs1 = PrivateKeyInfo.getInstance(priv.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		assertSameKey(priv, INIHandlerKeyPair.decodeRSAPrivateKey(pkcs1));

		StringWriter openssl = new StringWriter();
		JcaPEMWriter w = new JcaPEMWriter(openssl);
		// Writes a traditional OpenSSL PEM encrypted with AES-128-CBC, which is passed to
		// loadUserPrivateKey as text.
		w.writeObject(priv, new JcePEMEncryptorBuilder("AES-128-CBC").build("pem-pw".toCharArray()));
		w.close();
		assertSameKey(priv, INIHandlerKeyPair.loadUserPrivateKey(openssl.toString(), "pem-pw".toCharArray()));
		StringWriter p8 = new StringWriter();
		// Writes PKCS#8 encrypted with PBE SHA1 and 3DES as PEM text and then as a file, so the
		// path-based loaders get a PEM file.
		OutputEncryptor enc = new JceOpenSSLPKCS8EncryptorBuilder(JcaPKCS8Generator.PBE_SHA1_3DES).setPassword("pem-pw".toCharArray()).build();
		w = new JcaPEMWriter(p8);
		w.writeObject(new JcaPKCS8Generator(priv, enc));
		w.close();
		File pemFile = TestFiles.write(tmp.getRoot(), "key.pem", p8.toString().getBytes("US-ASCII"));
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKeyOfPEM(pemFile.getPath(), "pem-pw"));
		// the path form reads the PEM file as common tools write it, with one 1024-byte read
		assertSameKey(priv, INIHandlerKeyPair.loadPrivateKey(pemFile.getPath(), "pem-pw".toCharArray()));
	}

	/** A wrong password does not open a PKCS#12; saving one stores the key through a hidden provider. */
	@Test
	public void pkcs12WrongPasswordFailsAndSaveStopsAtTheHiddenProvider() throws Exception {
		// UserCerts holds a user key pair and the user and CA certificates; the JDK PKCS12 store
		// builds the base64 input that loadsPKCS12 takes.
		TestPki.UserCerts certs = new TestPki.UserCerts(null, null);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("user", certs.userKeys.getPrivate(), "p12-pw".toCharArray(), new Certificate[] { certs.user, certs.ca });
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		ks.store(bytes, "p12-pw".toCharArray());
		String base64 = new String(Base64Util.encode(bytes.toByteArray()), "US-ASCII");

		try {
			INIHandlerKeyPair.loadsPKCS12(base64, "wrong-pw");
			fail("a wrong password must not open the PKCS#12");
		} catch (Exception expected) {
			// The wrong password must fail for its own reason and not because a provider is
			// missing, hence the check that stoppedAtHiddenProvider is false.
			assertFalse(TestPki.stoppedAtHiddenProvider(expected));
		}
		try {
			INIHandlerKeyPair.savePKCS12(new Certificate[] { certs.user, certs.ca }, certs.userKeys.getPrivate(), "save-pw");
			fail("savePKCS12 asks for a key store of a hidden type and provider");
		} catch (Exception expected) {
			assertTrue(TestPki.stoppedAtHiddenProvider(expected));
		}
	}
}
