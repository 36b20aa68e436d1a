/*
 * Replacement for the maker's com.lordara.x509.extensions.CertificateIssuer (library not
 * available here): the certificate issuer CRL entry extension (RFC 5280 5.3.3).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

public class CertificateIssuer extends GeneralNamesExtension {

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public CertificateIssuer(byte[] extensionValue) throws ASN1Exception {
		super(org.bouncycastle.asn1.x509.Extension.certificateIssuer.getId(), extensionValue);
	}
}
