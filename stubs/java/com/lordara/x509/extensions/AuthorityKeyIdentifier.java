/*
 * Replacement for the maker's com.lordara.x509.extensions.AuthorityKeyIdentifier (library not
 * available here): the authority key identifier extension (RFC 5280 4.2.1.1).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.util.encoders.Hex;

public class AuthorityKeyIdentifier extends Extension {

	private byte[] kid;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public AuthorityKeyIdentifier(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.authorityKeyIdentifier.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The keyIdentifier, or null when the extension names the issuer by name and serial only. */
	public byte[] getKID() {
		return kid;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki =
					org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(Values.parse(extVal));
			kid = aki.getKeyIdentifier();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public String toString() {
		return kid != null ? Hex.toHexString(kid) : "";
	}
}
