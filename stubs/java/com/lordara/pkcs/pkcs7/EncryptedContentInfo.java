/*
 * Part of the replacement for the maker's com.lordara.pkcs.pkcs7 package (library not available here):
 * the EncryptedContentInfo of an EnvelopedData; callers read its content-encryption algorithm.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class EncryptedContentInfo {

	private final AlgorithmIdentifier algorithm;

	EncryptedContentInfo(AlgorithmIdentifier algorithm) {
		this.algorithm = algorithm;
	}

	/** The content-encryption algorithm; its parameter is the DER OCTET STRING of the IV. */
	public AlgorithmID getContentEncryptionAlgorithm() throws ASN1Exception {
		return PKCS7Util.fromBC(algorithm);
	}
}
