/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.PKCS7RSAKey (library not available here):
 * the key material handed to SignedData.verify and EnvelopedData.open.
 * () verifies with the certificates inside the SignedData; (PrivateKey, X509Certificate) opens an
 * EnvelopedData with that key; (password, keyAlg, mac) opens it with the encrypted PKCS#8 key file
 * whose path is given to open. No caller shows a use of keyAlg and mac; they are kept only.
 */
package com.lordara.pkcs.pkcs7;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class PKCS7RSAKey {

	PrivateKey privateKey;
	X509Certificate certificate;
	String password;
	String keyAlg;
	String mac;

	public PKCS7RSAKey() {
	}

	public PKCS7RSAKey(String keyPass, String keyAlg, String mac) {
		this.password = keyPass;
		this.keyAlg = keyAlg;
		this.mac = mac;
	}

	public PKCS7RSAKey(PrivateKey key, X509Certificate cert) {
		this.privateKey = key;
		this.certificate = cert;
	}
}
