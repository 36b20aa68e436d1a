/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.PKCS7Factory (library not available here):
 * only the content-type OID the callers compare with.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;

public class PKCS7Factory {

	/** id-data (PKCS#7). */
	public static final ASN1OID data = new ASN1OID("1.2.840.113549.1.7.1");
}
