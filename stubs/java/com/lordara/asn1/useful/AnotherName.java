// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.AnotherName, written from its
// callers' use: the otherName form of a GeneralName, SEQUENCE { type-id OID, value [0] EXPLICIT ANY }.
package com.lordara.asn1.useful;

import java.util.Arrays;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;

public class AnotherName extends ASN1Object implements GeneralNameInterface
{
	private ASN1OID oid;
	private byte[] value;

	public AnotherName()
	{
	}

	public ASN1OID getOID()
	{
		return oid;
	}

	/** The DER of the value inside the [0] EXPLICIT wrapper. */
	public byte[] getBytes()
	{
		return value;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		oid = dec.decodeObjectIdentifier();
		int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
		value = dec.decodeAnyAsByteArray();
		dec.endOf(exp);
		dec.endOf(seq);
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(oid);
		int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		enc.encodeAny(value);
		enc.endOf(exp);
		enc.endOf(seq);
	}

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public int constrains(GeneralNameInterface other)
	{
		if (!(other instanceof AnotherName)) return -1;
		return equals(other) ? 0 : 3;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof AnotherName && ((AnotherName) o).oid.equals(oid)
			&& Arrays.equals(((AnotherName) o).value, value);
	}

	@Override
	public int hashCode()
	{
		return oid.hashCode() ^ Arrays.hashCode(value);
	}

	@Override
	public String toString()
	{
		return "otherName " + oid;
	}
}
