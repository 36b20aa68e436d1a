/*
 * Reads the first PEM object in the text and decrypts it with the password if it is an
 * OpenSSL-encrypted key pair or encrypted PKCS#8. It then turns the resulting key pair or
 * PrivateKeyInfo into a JCA PrivateKey.
 */
package com.lordara.core.util;

import java.io.IOException;
import java.io.StringReader;
import java.security.PrivateKey;

import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Reads a private key from OpenSSL PEM text: an OpenSSL-encrypted key ("Proc-Type: 4,ENCRYPTED"
 * with "DEK-Info"), an encrypted PKCS#8 key, or an unencrypted one.
 */
public class OpenSSLPEM {

	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec spec) throws Exception {
		PEMParser parser = new PEMParser(new StringReader(pem));
		Object obj;
		try {
			// Only the first object is read, so any later blocks in the text are ignored, and the
			// parser is closed even when reading fails.
			obj = parser.readObject();
		} finally {
			parser.close();
		}
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		// The password is taken from spec even for an unencrypted key, so spec must not be null.
		char[] password = spec.getPassword();
		if (obj instanceof PEMEncryptedKeyPair) {
			obj = ((PEMEncryptedKeyPair) obj).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password));
		} else if (obj instanceof PKCS8EncryptedPrivateKeyInfo) {
			obj = ((PKCS8EncryptedPrivateKeyInfo) obj).decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password));
		}
		// This is checked after decryption, so an OpenSSL-encrypted pair reaches here as a
		// PEMKeyPair and encrypted PKCS#8 as a PrivateKeyInfo.
		if (obj instanceof PEMKeyPair) {
			return converter.getPrivateKey(((PEMKeyPair) obj).getPrivateKeyInfo());
		}
		if (obj instanceof PrivateKeyInfo) {
			return converter.getPrivateKey((PrivateKeyInfo) obj);
		}
		throw new IOException("no private key in PEM text");
	}
}
