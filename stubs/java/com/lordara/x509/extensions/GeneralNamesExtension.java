/*
 * Part of the replacements in com.lordara.x509.extensions (the maker's library is not available
 * here): the common body of the extensions whose value is a GeneralNames (SubjectAltName,
 * CertificateIssuer).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;

abstract class GeneralNamesExtension extends Extension {

	private Vector<GeneralName> names = new Vector<GeneralName>();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	GeneralNamesExtension(String oid, byte[] extensionValue) throws ASN1Exception {
		setExtensionID(oid);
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

	public String toString() {
		return names.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
