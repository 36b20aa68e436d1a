/*
 * Replacement for the maker's com.lordara.x509.extensions.CertificateIssuer (library not
 * available here): the certificate issuer CRL entry extension (RFC 5280 5.3.3).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.util.Enumeration;
import java.util.Vector;

public class CertificateIssuer extends Extension {

	private Vector<GeneralName> names = new Vector<GeneralName>();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public CertificateIssuer(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.certificateIssuer.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The GeneralName objects. */
	public Enumeration elements() {
		return names.elements();
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			names = Values.names(org.bouncycastle.asn1.x509.GeneralNames.getInstance(Values.parse(extVal)));
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
