/*
 * Replacement for the maker's com.lordara.x509.extensions.KeyUsage (library not available here):
 * the key usage extension (RFC 5280 4.2.1.3). Usages are masks with bit i of the BIT STRING at
 * 0x8000 >>> i (digitalSignature 0x8000, keyCertSign 0x0400, cRLSign 0x0200, decipherOnly 0x0080).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1BitString;

public class KeyUsage extends Extension {

	private int usage;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public KeyUsage(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.keyUsage.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** True when every usage bit of mask is set. */
	public boolean isProperUsage(int mask) {
		return (usage & mask) == mask;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			byte[] b = ASN1BitString.getInstance(Values.parse(extVal)).getBytes();
			usage = ((b.length > 0 ? b[0] & 0xff : 0) << 8) | (b.length > 1 ? b[1] & 0xff : 0);
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
