/*
 * Builds a key store entry from an RSA key and a two-certificate chain. It checks that the key
 * comes back only with the store password and that the chain is returned leaf first, though it was
 * given CA first. It also checks that encoding, decoding and re-encoding keep chain and key and
 * give identical bytes.
 */
package com.lordara.keystore;

import static org.junit.Assert.*;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.junit.Test;

import com.lordara.TestPki;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.keystore.lordaraKeyStore.PublicKeyEntry;

/**
 * A key store entry as PublicKeyEntry builds it (nothing in the code creates a
 * concrete EnhancedKeyStoreSpi): encrypted key, sorted chain, identifiers kept through encoding.
 */
public class PublicKeyEntryTest {

	@Test
	public void entryEncryptsTheKeySortsTheChainAndSurvivesEncoding() throws Exception {
		TestPki.UserCerts certs = new TestPki.UserCerts(null, null);
		// PKCS#12 PBE with SHA-1 and three-key Triple DES; its parameters are an 8-byte salt and
		// 2048 iterations.
		AlgorithmID pbe = new AlgorithmID("1.2.840.113549.1.12.1.3");
		pbe.setParameter(new PKCS12PBEParams(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 2048).getEncoded());
		PrivateKey key = certs.userKeys.getPrivate();
		PublicKeyEntry entry = new PublicKeyEntry(key, new Certificate[] { certs.ca, certs.user }, pbe, "ks-pw".toCharArray());
		assertEquals(certs.user, entry.getCertChain()[0]);
		assertEquals(certs.ca, entry.getCertChain()[1]);
		// Keys are compared by private exponent rather than by object equality.
		assertEquals(((RSAPrivateCrtKey) key).getPrivateExponent(),
				((RSAPrivateCrtKey) entry.getPrivateKey("ks-pw".toCharArray())).getPrivateExponent());
		try {
			entry.getPrivateKey("wrong".toCharArray());
			fail("a wrong password must raise EnhancedKeyStoreException");
		} catch (EnhancedKeyStoreException expected) {
		}

		DEREncoder enc = new DEREncoder();
		entry.encode(enc);
		PublicKeyEntry decoded = new PublicKeyEntry();
		decoded.decode(new DERDecoder(enc.toByteArray()));
		assertArrayEquals(certs.user.getEncoded(), decoded.getCertChain()[0].getEncoded());
		assertEquals(((RSAPrivateCrtKey) key).getPrivateExponent(),
				((RSAPrivateCrtKey) decoded.getPrivateKey("ks-pw".toCharArray())).getPrivateExponent());
		DEREncoder again = new DEREncoder();
		decoded.encode(again);
		// Byte equality shows that decode loses nothing that encode writes.
		assertArrayEquals(enc.toByteArray(), again.toByteArray());
	}
}
