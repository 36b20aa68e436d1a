// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.DERDecoder, written from its callers'
// use: the ASN1Decoder cursor over DER data (it reads BER too).
package com.lordara.asn1;

import java.io.InputStream;

public class DERDecoder extends ASN1Decoder
{
	public DERDecoder(byte[] data)
	{
		super(data);
	}

	/** Reads exactly one element from in. */
	public DERDecoder(InputStream in) throws ASN1Exception
	{
		super(in);
	}
}
