// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1Exception, written from its
// callers' use: the checked error of every ASN.1 decode/encode (deliberately not an IOException).
package com.lordara.asn1;

public class ASN1Exception extends Exception
{
	public ASN1Exception(String message)
	{
		super(message);
	}
}
