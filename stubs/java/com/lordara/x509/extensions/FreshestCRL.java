/*
 * Replacement for the maker's com.lordara.x509.extensions.FreshestCRL (library not available
 * here): the freshest CRL extension (RFC 5280 4.2.1.15), same syntax as CRL distribution points.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

public class FreshestCRL extends CRLDistPoints {

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public FreshestCRL(byte[] extensionValue) throws ASN1Exception {
		super(extensionValue);
		setExtensionID(org.bouncycastle.asn1.x509.Extension.freshestCRL.getId());
	}
}
