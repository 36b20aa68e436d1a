// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Attribute, written from its
// callers' use: Attribute SEQUENCE { type OID, values SET OF ANY }, each value kept as its DER.
package com.lordara.asn1.useful;

import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

public class Attribute extends ASN1Object
{
	private ASN1OID type;
	private final Vector<byte[]> values = new Vector<>();

	public Attribute()
	{
	}

	public int size()
	{
		return values.size();
	}

	/** The DER of value i. */
	public byte[] attributeAt(int i)
	{
		return values.elementAt(i);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		type = dec.decodeObjectIdentifier();
		values.clear();
		int set = dec.decodeSetOf();
		while (!dec.endOf(set))
			values.add(dec.decodeAnyAsByteArray());
		dec.endOf(seq);
		modified = true;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(type);
		int set = enc.encodeSetOf();
		for (byte[] v : values)
			enc.encodeAny(v);
		enc.endOf(set);
		enc.endOf(seq);
	}
}
