/*
 * Replacement for the maker's com.lordara.x509.extensions.ExtKeyUsage (library not available
 * here): the extended key usage extension (RFC 5280 4.2.1.12).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class ExtKeyUsage extends Extension {

	private KeyPurposeId[] purposes;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public ExtKeyUsage(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.extendedKeyUsage.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** True when the extension holds the key purpose with this dotted OID. */
	public boolean isProperUsage(String oid) {
		for (KeyPurposeId p : purposes) {
			if (p.getId().equals(oid)) {
				return true;
			}
		}
		return false;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			purposes = ExtendedKeyUsage.getInstance(Values.parse(extVal)).getUsages();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
