/*
 * Replacement for the maker's com.lordara.x509.extensions.SubjectAltName (library not available
 * here): the subject alternative name extension (RFC 5280 4.2.1.6).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.util.Enumeration;
import java.util.Vector;

public class SubjectAltName extends Extension {

	private Vector<GeneralName> names = new Vector<GeneralName>();

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public SubjectAltName(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.subjectAlternativeName.getId());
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
		StringBuffer sb = new StringBuffer();
		for (GeneralName gn : names) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(gn);
		}
		return sb.toString();
	}
}
