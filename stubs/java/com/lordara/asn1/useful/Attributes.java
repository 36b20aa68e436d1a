// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Attributes, written from its
// callers' use: SET OF Attribute (also read under an implicit tag such as the [0] of signed attributes).
package com.lordara.asn1.useful;

import java.util.Enumeration;
import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;

public class Attributes extends ASN1Object
{
	private final Vector<Attribute> list = new Vector<>();

	public Attributes()
	{
	}

	public Enumeration<Attribute> elements()
	{
		return list.elements();
	}

	/** Reads a SET OF Attribute, whatever its tag. */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int tag = dec.peekTag();
		if (tag != ASN1Tag.SET && tag >= 0) dec.nextIsImplicit(tag);
		list.clear();
		int set = dec.decodeSetOf();
		while (!dec.endOf(set))
		{
			Attribute a = new Attribute();
			a.decode(dec);
			list.add(a);
		}
		modified = true;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int set = enc.encodeSetOf();
		for (Attribute a : list)
			a.encode(enc);
		enc.endOf(set);
	}
}
