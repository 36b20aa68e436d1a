/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.Sealer (library not available here):
 * one recipient of an EnvelopedData, its certificate and key-encryption algorithm.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.useful.AlgorithmID;

import java.security.cert.X509Certificate;

public class Sealer {

	AlgorithmID keyEncryptionAlgorithm;
	X509Certificate certificate;

	public void setKeyEncryptionAlgorithm(AlgorithmID alg) {
		keyEncryptionAlgorithm = alg;
	}

	public void setCertificate(X509Certificate cert) {
		certificate = cert;
	}
}
