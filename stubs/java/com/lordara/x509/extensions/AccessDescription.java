/*
 * Replacement for the maker's com.lordara.x509.extensions.AccessDescription (library not
 * available here): one AccessDescription of an authority information access extension.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;

public class AccessDescription {

	private final ASN1OID method;
	private final GeneralName name;

	AccessDescription(ASN1OID method, GeneralName name) {
		this.method = method;
		this.name = name;
	}

	/** The access method (accessMethod). */
	public ASN1OID getMethod() {
		return method;
	}

	/** The access location (accessLocation). */
	public GeneralName getName() {
		return name;
	}

	public String toString() {
		return method + ": " + name;
	}
}
