/*
 * Replacement for the maker's com.lordara.x509.extensions.BasicConstraints (library not
 * available here): the basic constraints extension (RFC 5280 4.2.1.9).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

public class BasicConstraints extends Extension {

	private boolean ca;
	private int pathLen;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public BasicConstraints(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.basicConstraints.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	public boolean isCA() {
		return ca;
	}

	/** The pathLenConstraint; Integer.MAX_VALUE when absent (no limit). */
	public int getPathLen() {
		return pathLen;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			org.bouncycastle.asn1.x509.BasicConstraints bc =
					org.bouncycastle.asn1.x509.BasicConstraints.getInstance(Values.parse(extVal));
			ca = bc.isCA();
			BigInteger len = bc.getPathLenConstraint();
			pathLen = len == null ? Integer.MAX_VALUE : len.intValue();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
