/*
 * Replacement for the maker's com.lordara.x509.extensions.CRLReason (library not available
 * here): the reason code CRL entry extension (RFC 5280 5.3.1).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class CRLReason extends Extension {

	private int reason;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public CRLReason(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.reasonCode.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The ENUMERATED reason value (1 keyCompromise ... 8 removeFromCRL ...). */
	public int getCRLReason() {
		return reason;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			reason = org.bouncycastle.asn1.x509.CRLReason.getInstance(Values.parse(extVal)).getValue().intValue();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
