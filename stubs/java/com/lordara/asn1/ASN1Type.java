// Stand-in replacement for the maker's ASN.1 library interface com.lordara.asn1.ASN1Type, written from its
// callers' use: a value that reads and writes itself through the cursor coders.
package com.lordara.asn1;

public interface ASN1Type
{
	void decode(ASN1Decoder dec) throws ASN1Exception;

	void encode(ASN1Encoder enc) throws ASN1Exception;
}
