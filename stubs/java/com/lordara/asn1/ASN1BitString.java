// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1BitString, written from its
// callers' use: the bytes of a BIT STRING and its count of unused bits.
package com.lordara.asn1;

public class ASN1BitString
{
	private byte[] bytes = new byte[0];
	private int unusedBits;

	public ASN1BitString()
	{
	}

	public ASN1BitString(byte[] bytes, int unusedBits)
	{
		this.bytes = bytes;
		this.unusedBits = unusedBits;
	}

	/** Sets whole bytes (no unused bits). */
	public void setByteArray(byte[] b)
	{
		bytes = b;
		unusedBits = 0;
	}

	public byte[] getAsByteArray()
	{
		return bytes;
	}

	public int getUnusedBits()
	{
		return unusedBits;
	}
}
