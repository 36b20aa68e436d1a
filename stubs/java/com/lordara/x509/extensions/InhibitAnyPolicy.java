/*
 * Replacement for the maker's com.lordara.x509.extensions.InhibitAnyPolicy (library not
 * available here): the inhibit anyPolicy extension (RFC 5280 4.2.1.14).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1Integer;

public class InhibitAnyPolicy extends Extension {

	private int skipCerts;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public InhibitAnyPolicy(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.inhibitAnyPolicy.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	public int getSkipCerts() {
		return skipCerts;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			skipCerts = ASN1Integer.getInstance(Values.parse(extVal)).intValueExact();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
