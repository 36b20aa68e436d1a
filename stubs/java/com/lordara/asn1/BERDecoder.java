// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.BERDecoder, written from its callers'
// use: the ASN1Decoder cursor over BER data (indefinite lengths, constructed strings).
package com.lordara.asn1;

import java.io.InputStream;

public class BERDecoder extends ASN1Decoder
{
	public BERDecoder(byte[] data)
	{
		super(data);
	}

	/** Reads exactly one element from in. */
	public BERDecoder(InputStream in) throws ASN1Exception
	{
		super(in);
	}
}
