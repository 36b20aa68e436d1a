package com.lordara.license.crypto.asn1;

/**
 * A structure that can be read from and turned into an ASN.1 object.
 */
public interface ASN1Structure {
	void decode( ASN1 asn1 ) throws ASN1Exception;
	ASN1 toASN1() throws ASN1Exception;
}
