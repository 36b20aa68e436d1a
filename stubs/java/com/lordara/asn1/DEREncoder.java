// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.DEREncoder, written from its callers'
// use: the ASN1Encoder collecting its output in memory.
package com.lordara.asn1;

import java.util.Arrays;

public class DEREncoder extends ASN1Encoder
{
	public DEREncoder()
	{
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(buf, size);
	}

	/** Frees the buffer. */
	public void finish()
	{
		buf = new byte[0];
		size = 0;
	}
}
