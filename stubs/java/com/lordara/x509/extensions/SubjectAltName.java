/*
 * Replacement for the maker's com.lordara.x509.extensions.SubjectAltName (library not available
 * here): the subject alternative name extension (RFC 5280 4.2.1.6).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

public class SubjectAltName extends GeneralNamesExtension {

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public SubjectAltName(byte[] extensionValue) throws ASN1Exception {
		super(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName.getId(), extensionValue);
	}
}
