/*
 * Replacement for the maker's com.lordara.x509.extensions.AuthorityInfoAccess (library not
 * available here): the authority information access extension (RFC 5280 4.2.2.1), a SEQUENCE OF
 * AccessDescription. extVal holds the raw value; subclasses (the OCSP ServiceLocator) reuse the
 * decode/encode hooks.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;

public class AuthorityInfoAccess extends Extension {

	private final Vector<AccessDescription> descriptions = new Vector<AccessDescription>();

	public AuthorityInfoAccess() {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.authorityInfoAccess.getId());
	}

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public AuthorityInfoAccess(byte[] extensionValue) throws ASN1Exception {
		this();
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The AccessDescription objects. */
	public Enumeration elements() {
		return descriptions.elements();
	}

	/** The locations of the given access method; empty when there is none. */
	public GeneralName[] get(ASN1OID method) {
		Vector<GeneralName> v = new Vector<GeneralName>();
		for (AccessDescription ad : descriptions) {
			if (ad.getMethod().equals(method)) {
				v.addElement(ad.getName());
			}
		}
		return v.toArray(new GeneralName[v.size()]);
	}

	/** Parses extVal, a SEQUENCE OF AccessDescription. */
	protected void decodeExtValue() throws ASN1Exception {
		descriptions.removeAllElements();
		try {
			AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(Values.parse(extVal));
			for (org.bouncycastle.asn1.x509.AccessDescription ad : aia.getAccessDescriptions()) {
				descriptions.addElement(new AccessDescription(new ASN1OID(ad.getAccessMethod().getId()),
						Values.name(ad.getAccessLocation())));
			}
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** Writes the access descriptions into extVal. */
	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder e = new DEREncoder();
		int seq = e.encodeSequenceOf();
		for (AccessDescription ad : descriptions) {
			int s = e.encodeSequence();
			e.encodeObjectIdentifier(ad.getMethod());
			ad.getName().encode(e);
			e.endOf(s);
		}
		e.endOf(seq);
		extVal = e.toByteArray();
	}

	/** True when there is no access description to write. */
	protected boolean shouldOmitted() {
		return descriptions.isEmpty();
	}

	public String toString() {
		return descriptions.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
